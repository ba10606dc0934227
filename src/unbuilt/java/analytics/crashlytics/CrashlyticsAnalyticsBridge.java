/*
 * Routes analytics log records and bundles through a shared AnalyticsState whose sink and listener
 * are replaced once an analytics listener registers. Until then, onAnalyticsEvent stores each
 * record as well as forwarding it. registerListener replays those records into a new EventQueue
 * and then installs that queue and a MultiRoleHolder. Both methods hold the state's lock, so no
 * record can arrive between the replay and the swap.
 */
package analytics.crashlytics;

import android.os.Bundle;
import android.util.Log;

import app.bundles.BundleListener;
import app.components.ComponentProvider;
import app.components.ListenerRegistrar;
import app.connector.AnalyticsConnector;
import app.connector.AnalyticsSource;
import app.diagnostics.CrashlyticsLogSink;
import app.diagnostics.LogSink;
import app.dispatch.AnalyticsProxy;
import app.events.MultiHandler;
import app.holder.MultiRoleHolder;
import app.queue.EventQueue;
import app.records.LogRecord;
import app.session.Schema;
import app.state.AnalyticsState;

import java.util.ArrayList;

public final class CrashlyticsAnalyticsBridge implements LogSink, BundleListener, ListenerRegistrar {

    public final AnalyticsState state;

    public CrashlyticsAnalyticsBridge(AnalyticsState state) {
        this.state = state;
    }

    @Override
    public void onBundle(Bundle bundle) {
        // Forwards to whatever listener the state holds at call time, which after a successful
        // registerListener is the MultiRoleHolder.
        BundleListener listener = (BundleListener)this.state.listener;
        listener.onBundle(bundle);
    }

    @Override
    public void onAnalyticsEvent(LogRecord event) {
        AnalyticsState state = this.state;
        synchronized (state) {
            // Records are kept while the sink is still the deferring one, so they can be replayed later
            if ((LogSink)state.logSink instanceof CrashlyticsLogSink) {
                ((ArrayList)state.records).add(event);
            }

            ((LogSink)state.logSink).onAnalyticsEvent(event);
        }
    }

    @Override
    public void registerListener(ComponentProvider provider) {
        AnalyticsState state = this.state;
        Log.isLoggable("FirebaseCrashlytics", 3);
        AnalyticsSource analytics = (AnalyticsSource)provider.get();
        AnalyticsProxy proxy = new AnalyticsProxy(20, analytics);
        MultiHandler source = new MultiHandler();
        // Tries the "clx" schema name first and falls back to "crash", warning only when the
        // fallback succeeds.
        Schema schema = ((AnalyticsConnector)analytics).createSchema("clx", source);
        if (schema == null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            schema = ((AnalyticsConnector)analytics).createSchema("crash", source);
            if (schema != null) {
                Log.w(
                    "FirebaseCrashlytics",
                    "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.",
                    null
                );
            }
        }

        // When both attempts return null, nothing is swapped, records keep going to the current
        // sink, and a warning is logged.
        if (schema != null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            EventQueue eventQueue = new EventQueue(18);
            MultiRoleHolder holder = new MultiRoleHolder(proxy);
            synchronized (state) {
                ArrayList records = (ArrayList)state.records;
                int index = 0;
                int size = records.size();

                // Replay the records collected before registration
                while (index < size) {
                    eventQueue.onAnalyticsEvent((LogRecord)records.get(index));
                    index++;
                }

                // The MultiHandler passed to createSchema and the state get the same queue and
                // holder, so events on either path reach one place.
                source.logSink = eventQueue;
                source.listener = holder;
                state.logSink = eventQueue;
                state.listener = holder;
            }

            return;
        }

        Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", null);
    }
}
