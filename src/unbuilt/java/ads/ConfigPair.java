package ads;

/**
 * Pairs an AdManager with its InterstitialController. Neither reference is null-checked.
 */
public final class ConfigPair {
    public final AdManager config;
    public final InterstitialController policy;

    public ConfigPair(AdManager config, InterstitialController policy) {
        this.config = config;
        this.policy = policy;
    }
}
