/*
 * Keeps per-key ping success and failure counters in memory, saves them to shared preferences, and
 * reports them as ping_result analytics events once per reporting window. start() stores the
 * application context, reloads the saved rows and window start, then has a single-thread scheduler
 * run tick() every minute. tick() compares the elapsed time with the remotely configured interval
 * and calls flush(), which logs the events, clears the map, starts a new window and persists. The
 * static fields are shared state; start and tick change them while holding lock, and flush and
 * persist are reached here only from those locked paths.
 */
package app.analytics;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.collections.MapsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.NodeTelemetryContext;
import app.config.RemotePolicyProvider;
import app.dispatch3.NamedThreadFactory;

public abstract class PingResultAggregator {
    public static Context context;
    /**
     * Epoch milliseconds at which the current window began; 0 or less means no start is known yet.
     */
    public static long windowStartedAt;
    /**
     * Set once by start so that a second call returns before scheduling a second periodic task.
     */
    public static boolean initialized;

    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(1, "ping-result-aggregator", true));
    public static final Object lock = new Object();

    /**
     * Raw map from PingKey to PingCounters, as the casts in persist and flush expect; insertion
     * order decides the order of saved rows and logged events.
     */
    public static final LinkedHashMap counters = new LinkedHashMap();

    /*
     * Initializes the aggregator once and schedules a task every minute.
     */
    public static void start(ContextWrapper context) {
        synchronized (lock) {
            if (initialized) {
                return;
            }
            // Keeps the application context rather than the given wrapper, so static state does
            // not hold on to a shorter-lived context.
            PingResultAggregator.context = context.getApplicationContext();
            // Restore runs before the default below, so a saved window start survives a process
            // restart instead of being reset to now.
            restore();
            // With nothing saved (a first run, for example) the window starts now.
            if (windowStartedAt <= 0) {
                windowStartedAt = System.currentTimeMillis();
            }
            initialized = true;
        }
        // The check interval is fixed at one minute, while the window length comes from remote
        // config, so a report can go out up to about a minute after its window ends.
        long intervalMs = 60000L;
        long initialDelayMs = intervalMs;

        // This is scheduled outside the lock; because initialized is already true, a concurrent
        // start returns early and only one task is ever scheduled.
        scheduler.scheduleAtFixedRate(
                PingResultAggregator::tick,
                initialDelayMs,
                intervalMs,
                TimeUnit.MILLISECONDS);
    }

    /*
     * Restores the counters and the window start saved by persist().
     */
    public static void restore() {
        Object restoreResult;
        try {
            Context context = PingResultAggregator.context;
            if (context == null) {
                return;
            }

            SharedPreferences preferences = context.getSharedPreferences("ping_result_aggregator", Context.MODE_PRIVATE);
            if (preferences == null) {
                return;
            }

            // With no saved rows the method returns and windowStartedAt is left as it was.
            String rawSnapshot = preferences.getString("rows", null);
            if (rawSnapshot == null) {
                return;
            }

            JSONArray rows = new JSONArray(rawSnapshot);
            Context contextHolder = PingResultAggregator.context;
            long storedWindowStartedAt = 0;
            if (contextHolder != null) {
                SharedPreferences localPreferences =
                        contextHolder.getSharedPreferences("ping_result_aggregator", Context.MODE_PRIVATE);
                if (localPreferences != null) {
                    storedWindowStartedAt = localPreferences.getLong("window_started_at", 0);
                }
            }
            // The window start is only restored when a rows snapshot exists; an absent key gives
            // 0, which start then replaces with the current time.
            windowStartedAt = storedWindowStartedAt;
            int index = 0;
            int count = rows.length();
            while (index < count) {
                JSONObject row = rows.getJSONObject(index);
                // getString throws on a row without node_id; the catch below then keeps every row
                // already added before it.
                String nodeId = row.getString("node_id");
                long nodeConfigVersionValue = row.optLong("node_config_version");
                // optLong gives 0 for a missing field, so 0 or less maps back to null; this
                // mirrors persist writing JSONObject.NULL for a null version.
                Long nodeConfigVersion = nodeConfigVersionValue > 0L ? nodeConfigVersionValue : null;
                String configSource = row.optString("config_source", "unknown");
                long inventoryRevisionValue = row.optLong("inventory_revision");
                Long inventoryRevision = inventoryRevisionValue > 0L ? inventoryRevisionValue : null;
                NodeTelemetryContext telemetry =
                        new NodeTelemetryContext(nodeConfigVersion, configSource, inventoryRevision);
                String pingTrigger = row.optString("ping_trigger", "unknown");
                // Rates are capped at 1.0 and default to 1.0, e.g. 1.5 becomes 1.0.
                double sampleRate = Math.min(row.optDouble("sample_rate", 1.0), 1.0);
                String networkOperator = AnalyticsTracker.sanitizeOperator(row.optString("network_operator", ""));
                // Rows with equal keys replace one another, and existing map entries with the same
                // key are overwritten rather than added to.
                counters.put(
                        new PingKey(nodeId, telemetry, pingTrigger, sampleRate, networkOperator),
                        new PingCounters(
                                row.optLong("success"),
                                row.optLong("failure"),
                                Math.min(row.optDouble("sample_rate", 1.0), 1.0)));
                index++;
            }
            restoreResult = null;
        } catch (Throwable error) {
            restoreResult = error;
        }

        Throwable errorValue = (Throwable) restoreResult;
        if (errorValue != null) {
            Log.w("PingResultAggregator", "Failed to load aggregate counters", errorValue);
        }
    }

    /*
     * Saves the counters and the window start to shared preferences.
     */
    public static void persist() {
        Object persistResult;
        try {
            JSONArray rows = new JSONArray();
            Set entries = counters.entrySet();
            for (Object entryObj : entries) {
                Map.Entry entry = (Map.Entry) entryObj;
                PingKey key = (PingKey) entry.getKey();
                PingCounters value = (PingCounters) entry.getValue();
                JSONObject row = new JSONObject();
                row.put("node_id", key.nodeId);
                java.lang.Object nodeConfigVersion = key.telemetry != null ? key.telemetry.nodeConfigVersion : null;
                // A null value becomes JSONObject.NULL, so the key is still written and restore
                // reads it back as null.
                row.put("node_config_version", nodeConfigVersion != null ? nodeConfigVersion : JSONObject.NULL);
                String configSource = key.telemetry != null ? key.telemetry.configSource : "unknown";
                // Falls back to "unknown", the same default restore uses for a missing
                // config_source.
                if (configSource == null) configSource = "unknown";
                row.put("config_source", configSource);
                java.lang.Object inventoryRevision = key.telemetry != null ? key.telemetry.inventoryRevision : null;
                row.put("inventory_revision", inventoryRevision != null ? inventoryRevision : JSONObject.NULL);
                row.put("ping_trigger", key.pingTrigger);
                row.put("network_operator", key.networkOperator);
                row.put("success", value.successes);
                row.put("failure", value.failures);
                row.put("sample_rate", value.sampleRate);
                rows.put(row);
            }
            Context context = PingResultAggregator.context;
            if (context == null) {
                persistResult = null;
            } else {
                SharedPreferences preferences = context.getSharedPreferences("ping_result_aggregator",
                        Context.MODE_PRIVATE);
                if (preferences == null) {
                    persistResult = null;
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    if (editor == null) {
                        persistResult = null;
                    } else {
                        SharedPreferences.Editor rowsEditor = editor.putString("rows", rows.toString());
                        if (rowsEditor == null) {
                            persistResult = null;
                        } else {
                            SharedPreferences.Editor windowEditor =
                                    rowsEditor.putLong("window_started_at", windowStartedAt);
                            // commit() writes synchronously and returns a Boolean, which is not a
                            // Throwable and so is never logged below.
                            persistResult = windowEditor != null ? (Object) windowEditor.commit() : null;
                        }
                    }
                }
            }
        } catch (Throwable error) {
            persistResult = error;
        }

        // Only a thrown exception is logged; a false result from commit() passes silently.
        Throwable errorValue = persistResult instanceof Throwable ? (Throwable) persistResult : null;
        if (errorValue != null) {
            Log.w("PingResultAggregator", "Failed to persist aggregate counters", errorValue);
        }
    }

    /*
     * Logs a ping_result event for every key that counted pings, then clears the counters
     * and starts a new window at windowStartedAt.
     */
    public static void flush(long windowStartedAt, long windowElapsedMs) {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
        // Iterates over a copy, so the loop is not tied to the live map that is cleared
        // afterwards.
        Map map = MapsKt.toMap((Map) counters);

        Set entries = map.entrySet();
        for (Object entryObj : entries) {
            Map.Entry entry = (Map.Entry) entryObj;

            PingKey key = (PingKey) entry.getKey();
            PingCounters value = (PingCounters) entry.getValue();

            String nodeId = key.nodeId;
            long successCount = value.successes;
            long failureCount = value.failures;
            NodeTelemetryContext telemetry = key.telemetry;
            String pingTrigger = key.pingTrigger;
            double sampleRate = value.sampleRate;
            // Integer division truncates, e.g. 90500 ms gives 90 seconds.
            long windowSeconds = windowElapsedMs / 1000L;
            String networkOperator = key.networkOperator;

            long total = successCount + failureCount;
            // Keys with no pings log nothing, but they are still dropped by the clear below.
            if (total > 0L) {
                Map builder = new LinkedHashMap();
                builder.put("node_id", nodeId);
                builder.put("ping_success_count", String.valueOf(successCount));
                builder.put("ping_failure_count", String.valueOf(failureCount));
                builder.put("ping_total", String.valueOf(total));
                builder.put("sample_rate", String.valueOf(sampleRate));
                builder.put("aggregation_window_seconds", String.valueOf(windowSeconds));
                builder.put("ping_trigger", pingTrigger);
                String operatorValue = AnalyticsTracker.sanitizeOperator(networkOperator);
                // An operator that is empty after sanitizing is left out of the event entirely
                // rather than sent as an empty value.
                if (operatorValue.length() <= 0) operatorValue = null;
                if (operatorValue != null) builder.put("network_operator", operatorValue);
                Map configParams = EventFieldRules.buildTelemetryParams(telemetry);
                // Telemetry params are added last, so any key they share with the fields above
                // replaces that field.
                builder.putAll(configParams);
                analyticsTracker.logEvent("ping_result", builder);
            }
        }
        counters.clear();
        // The new window starts at the caller's time; tick passes the same now it measured
        // against.
        PingResultAggregator.windowStartedAt = windowStartedAt;
        // Saves the empty map and the new start, so a restart does not report the same counts
        // again.
        persist();
    }

    /**
     * The periodic check: a window that has run its length is sent even when no new result
     * arrives.
     */
    public static void tick() {
        synchronized (lock) {
            Context context = PingResultAggregator.context;
            // Does nothing before start has run or while no context is set.
            if (!initialized || context == null) {
                return;
            }
            long now = System.currentTimeMillis();
            // Converts minutes to milliseconds, e.g. 15 gives 900000.
            long windowMillis = RemotePolicyProvider.getSystemConfig(context).pingResultReportIntervalMinutes * 60000;
            // E.g. a start of 1000000 and now at 1900000 with a 15-minute window gives 900000 ≥
            // 900000, so it flushes with 900000 ms, reported as 900 seconds.
            if (now - windowStartedAt >= windowMillis) {
                flush(now, now - windowStartedAt);
            }
        }
    }
}
