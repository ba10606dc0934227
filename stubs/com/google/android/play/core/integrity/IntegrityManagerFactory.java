// Stand-in for Play Integrity: the host has no Play Store, so every token request fails with
// "Integrity API not available".
package com.google.android.play.core.integrity;

import android.content.Context;

public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return new IntegrityManager();
    }
}
