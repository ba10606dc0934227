/*
 * Holds what is needed to parse ad configuration off the main thread: an application Context, a
 * parser, one background thread and a Handler on the main looper. load queues the JSON and
 * callback as one task on that thread, so loads run one at a time in the order they were
 * submitted.
 */
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.SchedulerCallback;
import app.dispatch2.MultiTaskRunnable;
import app.dispatch3.NamedThreadFactory;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.SetsKt;

public final class AdTracker {
    /**
     * Seven event names kept in a read-only set built by Kotlin's setOf.
     */
    public static final Set<String> trackedEvents = SetsKt.setOf(new String[]{"disconnect-success", "route_switch_success", "route_view", "launch", "backstage", "pre-connect", "post-connect"});
    public final boolean debug;
    public boolean enabled;
    public final ExecutorService executor;
    public final Handler mainHandler;
    public String lastEvent;
    public final AdConfigParser settings;
    public final Context context;

    public AdTracker(Context context, AdConfigParser settings, boolean debug) {
        this.settings = settings;
        this.debug = debug;
        // Keeping the application context avoids holding on to a shorter-lived Context such as an
        // Activity.
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // A single worker thread, so queued parses never overlap.
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0, "ad-config", true));
    }

    /**
     * Parses json on the executor, falling back to the last good config, and posts the result to
     * callback on the main thread (MultiTaskRunnable 18).
     */
    public final void load(String json, SchedulerCallback callback) {
        executor.execute(new MultiTaskRunnable(18, this, json, callback));
    }
}
