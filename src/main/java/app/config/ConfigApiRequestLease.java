/*
 * Ties one Config API request to the refresher's in-flight lease: markAttemptStarted records a
 * start time only while this lease is still the active one, and close releases it, both under the
 * refresher's monitor.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import app.lease.RefreshLease;

public final class ConfigApiRequestLease implements AutoCloseable {
    public final Context context;
    public final RefreshLease lease;

    public ConfigApiRequestLease(Context context, RefreshLease lease) {
        this.context = context;
        this.lease = lease;
    }

    public void markAttemptStarted() {
        ConfigApiRefresher refresher = ConfigApiRefresher.instance;
        synchronized (refresher) {
            if (ConfigApiRefresher.inFlightRequest != lease) {
                throw new IllegalStateException("Config API request lease is no longer active");
            }
            SharedPreferences preferences = context.getSharedPreferences(
                    "config_api_refresh",
                    Context.MODE_PRIVATE
            );
            long now = System.currentTimeMillis();
            // commit() writes synchronously and reports success, so a failed write throws instead
            // of being silently lost.
            if (!preferences.edit().putLong("last_api_request_started", now).commit()) {
                throw new IllegalStateException("Cannot persist Config API attempt");
            }
        }
    }

    @Override public void close() {
        ConfigApiRefresher refresher = ConfigApiRefresher.instance;
        synchronized (refresher) {
            // Only the current holder clears inFlightRequest and counts down its latch, so a
            // second close or a stale lease does nothing.
            if (ConfigApiRefresher.inFlightRequest == lease) {
                ConfigApiRefresher.inFlightRequest = null;
                lease.latch.countDown();
            }
        }
    }
}
