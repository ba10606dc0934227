/*
 * Holds a fixed InterstitialAdManager reference as a ResultCallback; it adds no methods of its
 * own.
 */
package app.ads;

import base.ResultCallback;

public final class CallbackBridge implements ResultCallback {
    public final InterstitialAdManager manager;

    public CallbackBridge(InterstitialAdManager adManager) {
        this.manager = adManager;
    }
}
