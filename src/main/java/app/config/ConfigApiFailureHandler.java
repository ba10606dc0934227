/*
 * Deferred failure step for a node refresh: when invoked it logs the reason, stamps the attempt
 * time in the config_api_refresh preferences, reports the elapsed time to analytics and wraps the
 * request's reason and message in a ProbeFailure.
 */
package app.config;

import kotlin.jvm.functions.Function0;

import app.analytics.AnalyticsTracker;
import android.content.Context;
import android.util.Log;

import java.util.Locale;

/**
 * Records a failed Config API refresh, reports it and returns the failure result.
 */
public final class ConfigApiFailureHandler implements Function0 {
    public final ProbeFailure2 request;
    public final Context context;
    public final long startTimeMs;
    public final String tag;

    public ConfigApiFailureHandler(ProbeFailure2 request, Context context, long startTimeMs, String tag) {
        this.request = request;
        this.context = context;
        this.startTimeMs = startTimeMs;
        this.tag = tag;
    }

    @Override
    public Object invoke() {
        VerificationError reason = request.reason;
        Log.w("NodeRefreshManager", "refreshNodes: Config API failed, reason=" + reason);
        // apply() writes asynchronously, so the stamp may not yet be on disk when invoke returns.
        long attemptTime = System.currentTimeMillis();
        context.getSharedPreferences("config_api_refresh", Context.MODE_PRIVATE).edit()
                .putLong("last_attempt_time", attemptTime).apply();
        Log.w("ConfigApiRefreshMgr", "markFailure");
        // Elapsed milliseconds since startTimeMs; for example a start of 1000 and a clock of 1450
        // give 450.
        long duration = System.currentTimeMillis() - startTimeMs;
        // Locale.ROOT keeps the lowercased reason name identical whatever the device locale is.
        AnalyticsTracker.logNodeRefresh(tag, false, false, 0, null, null, duration, reason.name().toLowerCase(Locale.ROOT), 48);
        return new ProbeFailure(reason, request.message);
    }
}
