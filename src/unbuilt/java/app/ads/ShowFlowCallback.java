/*
 * Adapts a two-argument callback into InterstitialAdManager.evaluateStartBlock, adding the
 * captured action config, manager, ad config, timeout and placement. invoke casts its first
 * argument to AdSource and unboxes the second as a Boolean, so a null flag throws a
 * NullPointerException, and any other argument type fails the cast.
 */
package app.ads;

import functions.TouchDelegate;

public final class ShowFlowCallback implements TouchDelegate {
    public final AdActionConfig config;
    public final InterstitialAdManager manager;
    public final AdConfig2 source;
    public final long timeoutMillis;
    public final String placement;

    public ShowFlowCallback(AdActionConfig config, InterstitialAdManager adManager, AdConfig2 adConfig, long timeoutMillis, String placement) {
        this.config = config;
        this.manager = adManager;
        source = adConfig;
        this.timeoutMillis = timeoutMillis;
        this.placement = placement;
    }

    @Override
    public final Object invoke(Object value, Object flag) {
        AdSource adSource = (AdSource) value;
        boolean booleanValue = (Boolean) flag;
        return InterstitialAdManager.evaluateStartBlock(this.manager, this.source, this.timeoutMillis, this.placement, this.config, adSource, booleanValue);
    }
}
