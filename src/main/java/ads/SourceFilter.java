package ads;

import app.ads.AdActionConfig;

import kotlin.jvm.functions.Function2;

/**
 * Captures the config, the controller's session generation, the lifecycle token and the action so
 * evaluateSkipReason can run where only a source and a flag are passed.
 */
public final class SourceFilter implements Function2<AdSourceConfig, Boolean, String> {
    public final AdConfiguration config;
    public final AdActionConfig action;
    public final InterstitialController manager;
    public final long generation;
    public final String token;

    public SourceFilter(AdActionConfig action, InterstitialController manager, AdConfiguration config, long generation, String token) {
        this.action = action;
        this.manager = manager;
        this.config = config;
        this.generation = generation;
        this.token = token;
    }

    @Override
    public final String invoke(AdSourceConfig source, Boolean manual) {
        // manual must be a non-null Boolean.
        return this.manager.evaluateSkipReason(this.config, this.generation, this.token, this.action, source, manual);
    }
}
