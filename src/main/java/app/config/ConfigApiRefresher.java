/*
 * Gates refreshes from a remote config API. tryStart gives out a lease only while the static
 * inFlightRequest slot is empty. For the "connection_failure" flow it also waits until a
 * configured interval has passed since the last recorded request start. getLastRequestStart reads
 * that start time from SharedPreferences, seeding it from older attempt and success keys when it
 * is missing. getNextAllowedTime and getMinutesUntilRefresh report when a flow may run next; flows
 * other than "connection_failure" use separate rules based on the last attempt and last success
 * times.
 */
package app.config;

import kotlin.collections.SetsKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import app.lease.RefreshLease;

import java.util.Objects;
import java.util.Set;

public final class ConfigApiRefresher {
    public static final ConfigApiRefresher instance = new ConfigApiRefresher();
    /**
     * Shared by every caller: tryStart sets it, and while it is non-null every tryStart returns
     * null. Nothing in this class sets it back to null.
     */
    public static RefreshLease inFlightRequest;
    /**
     * In getNextAllowedTime, these flows also wait for the scheduled interval after the last
     * success, not just the minimum interval after the last attempt.
     */
    public static final Set<String> immediateReasons = SetsKt.setOf(
            "cold_start", "resume", "route_switch"
    );

    /**
     * Clamps the configured minutes to between 1 and 153722867280912, then converts them to
     * milliseconds. The upper bound is Long.MAX_VALUE / 60000 rounded down, so the product cannot
     * overflow. A value of 0 minutes becomes 60000 ms.
     */
    public static long getIntervalMillis(Context context) {
        return Math.max(1L, Math.min(RemotePolicyProvider.getSystemConfig(context).configApiConnectionFailureRefreshMinutes,
                153722867280912L)) * DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * Synchronized, so that checking and setting inFlightRequest is one step for callers that
     * share this instance. Returns null when a request is already in flight or the interval is
     * still running.
     */
    public synchronized ConfigApiRequestLease tryStart(Context context, String flow) {
        // Throws NullPointerException at once if context is null.
        context.getClass();
        if (inFlightRequest != null) {
            return null;
        }
        if (flow.equals("connection_failure")) {
            long lastStarted = getLastRequestStart(context);
            long now = System.currentTimeMillis();
            long interval = getIntervalMillis(context);
            // A start time in the future also counts as still throttled.
            boolean intervalElapsed = lastStarted <= 0 || (now > lastStarted && now - lastStarted > interval);
            if (!intervalElapsed) {
                return null;
            }
        }
        // The slot is filled before the lease is returned, so a later tryStart sees it and
        // refuses.
        RefreshLease requestLease = (inFlightRequest = new RefreshLease(1));
        // The lease holds the application context rather than the caller's context.
        return new ConfigApiRequestLease(Objects.requireNonNull(context.getApplicationContext()), requestLease);
    }

    public synchronized long getLastRequestStart(Context context) {
        context.getClass();
        SharedPreferences prefs = context.getSharedPreferences("config_api_refresh", Context.MODE_PRIVATE);
        // The first read seeds the new key with the later of the two older timestamps; both
        // default to 0 when absent.
        if (!prefs.contains("last_api_request_started")) {
            long lastAttempt = Math.max(
                    prefs.getLong("last_attempt_time", 0),
                    prefs.getLong("last_success_time", 0)
            );
            // commit() writes synchronously. If it fails, the method throws instead of returning a
            // value that was never stored.
            if (!prefs.edit().putLong("last_api_request_started", lastAttempt).commit()) {
                throw new IllegalStateException("Cannot migrate Config API attempt");
            }
        }
        return prefs.getLong("last_api_request_started", 0);
    }

    public long getNextAllowedTime(Context context, String flow) {
        context.getClass();
        if (flow.equals("connection_failure")) {
            long lastRequestStart = getLastRequestStart(context);
            // No recorded start means the flow may run at any time.
            if (lastRequestStart <= 0) {
                return 0;
            }
            long interval = getIntervalMillis(context);
            // Adds 1 because tryStart needs the elapsed time to be strictly greater than the
            // interval: a start of 1000 with an interval of 60000 gives 61001. Saturates at
            // Long.MAX_VALUE instead of overflowing.
            return lastRequestStart >= Long.MAX_VALUE - interval ? Long.MAX_VALUE : lastRequestStart + interval + 1;
        }
        SharedPreferences prefs = context.getSharedPreferences("config_api_refresh", Context.MODE_PRIVATE);
        long lastSuccessTime = prefs.getLong("last_success_time", 0);
        long lastAttemptTime = prefs.getLong("last_attempt_time", 0);
        RemoteSystemConfig config = RemotePolicyProvider.getSystemConfig(context);
        // Config values are in minutes; they are multiplied as longs so large values do not
        // overflow int arithmetic.
        long minRefreshInterval = config.configApiMinRefreshMinutes * 60L * 1000;
        long scheduledRefreshInterval = config.configApiIntervalRefreshMinutes * 60L * 1000;
        boolean backgroundFlow = immediateReasons.contains(flow);
        // Uses the longer wait only when the last attempt did not come after the last success.
        // Example: both at 1000, min 300000 and scheduled 3600000, giving max(301000, 3601000) =
        // 3601000. After a failed attempt that is newer than the last success, only the minimum
        // interval applies.
        if (backgroundFlow && lastAttemptTime <= lastSuccessTime) {
            return Math.max(lastAttemptTime + minRefreshInterval, lastSuccessTime + scheduledRefreshInterval);
        }
        return lastAttemptTime + minRefreshInterval;
    }

    public long getMinutesUntilRefresh(Context context, String flow) {
        context.getClass();
        long nextTime = getNextAllowedTime(context, flow);
        long refreshTime = System.currentTimeMillis();
        // Whole minutes, rounded down; times in the past give 0. For example, 150000 ms ahead
        // gives 2.
        return Math.max(0, (nextTime - refreshTime) / 60 / 1000);
    }
}
