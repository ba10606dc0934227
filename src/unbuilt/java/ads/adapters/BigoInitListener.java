/*
 * Listener for Bigo SDK initialization. On success it posts InitTimeoutTask kind 1 with the saved
 * token, which reports success to the BigoManager only if that manager's counter still matches the
 * token.
 */
package ads.adapters;

import android.os.Handler;

import sg.bigo.ads.BigoAdSdk;

public final class BigoInitListener implements BigoAdSdk.InitListener {
    public final BigoManager manager;
    public final int token;

    public BigoInitListener(BigoManager manager, int token) {
        this.manager = manager;
        this.token = token;
    }

    @Override
    public final void onInitialized() {
        Handler handler = MainThread.handler;
        MainThread.post(new InitTimeoutTask(this.manager, this.token, 1));
    }
}
