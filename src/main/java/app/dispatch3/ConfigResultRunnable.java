package app.dispatch3;

import ads.AdConfiguration;
import ads.Resolution;
import app.ads.SchedulerCallback;

/**
 * Hands an ad config load's outcome to its callback on the main thread: the config applied, where
 * it came from, whether the given JSON was applied ("loaded") or not ("failed"), and the reason.
 */
public final class ConfigResultRunnable implements Runnable {
    public final SchedulerCallback callback;
    public final AdConfiguration config;
    public final String source;
    public final AdConfiguration provided;
    public final AdConfiguration lastGood;
    public final String reason;

    public ConfigResultRunnable(SchedulerCallback callback, AdConfiguration config, String source, AdConfiguration provided,
            AdConfiguration lastGood, String reason) {
        this.callback = callback;
        this.config = config;
        this.source = source;
        this.provided = provided;
        this.lastGood = lastGood;
        this.reason = reason;
    }

    @Override
    public void run() {
        callback.invoke(new Resolution(config, source, provided != null ? "loaded" : "failed", reason));
    }
}
