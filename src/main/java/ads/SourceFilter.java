package ads;

import app.ads.AdActionConfig;

import kotlin.jvm.functions.Function2;

/**
 * Captures the config, timeout, placement and action so evaluateSkipReason can run where only a
 * source and a flag are passed.
 */
public final class SourceFilter implements Function2<AdSourceConfig, Boolean, String> {
    public final AdConfiguration config;
    public final AdActionConfig source;
    public final InterstitialController manager;
    public final long timeoutMs;
    public final String placement;

    public SourceFilter(AdActionConfig source, InterstitialController manager, AdConfiguration config, long timeoutMs, String placement) {
        this.source = source;
        this.manager = manager;
        this.config = config;
        this.timeoutMs = timeoutMs;
        this.placement = placement;
    }

    @Override
    public final String invoke(AdSourceConfig p0, Boolean p1) {
        AdSourceConfig current = p0;
        // p1 must be a non-null Boolean, and p0 must be an AdSourceConfig.
        boolean hasPending = p1.booleanValue();
        return this.manager.evaluateSkipReason(this.config, this.timeoutMs, this.placement, this.source, current, hasPending);
    }
}
