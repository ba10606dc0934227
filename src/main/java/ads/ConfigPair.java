package ads;

import app.ads.AdController;

/**
 * Pairs the ad environment (AdController) with its InterstitialController. Neither reference is null-checked.
 */
public final class ConfigPair {
    public final AdController config;
    public final InterstitialController policy;

    public ConfigPair(AdController config, InterstitialController policy) {
        this.config = config;
        this.policy = policy;
    }
}
