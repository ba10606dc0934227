// Stand-in for Play Integrity's IntegrityManager: answers "not available".
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

public final class IntegrityManager {
    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        return Task.forException(new IllegalStateException("Integrity API not available"));
    }
}
