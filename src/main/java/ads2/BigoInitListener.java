/*
 * Bridges the Bigo SDK's init callback to the main thread by posting an InitCallbackAction in
 * success mode 1, which completes init only if the owner's generation still equals initId.
 */
package ads2;

import sg.bigo.ads.BigoAdSdk;

public final class BigoInitListener implements BigoAdSdk.InitListener {

    public final AppIdValidatingAdSdk owner;
    public final int initId;

    public BigoInitListener(AppIdValidatingAdSdk owner, int initId) {
        this.owner = owner;
        this.initId = initId;
    }

    @Override
    public final void onInitialized() {
        MainThread.runOnMainThread(new InitCallbackAction(owner, initId, 1));
    }
}
