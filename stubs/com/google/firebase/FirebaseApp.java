// Stand-in for Firebase core (com.google.firebase.FirebaseApp): the default app, as the init
// provider would have set it up at process start.
package com.google.firebase;

import android.content.Context;
import java.util.Collections;
import java.util.List;

public final class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static List<FirebaseApp> getApps(Context context) {
        return Collections.singletonList(DEFAULT);
    }
}
