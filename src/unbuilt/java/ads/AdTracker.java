package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import threads.NamedThreadFactory;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdTracker {
    /**
     * Shared by every instance because it is static. The set of names is fixed when the class
     * loads.
     */
    public static final Set<String> trackedEvents = oa.k_2.k0(new String[]{"disconnect-success", "route_switch_success", "route_view", "launch", "backstage", "pre-connect", "post-connect"});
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
        // Holds the application context rather than the caller's, so an Activity is not kept
        // alive.
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The single-thread executor runs submitted work one task at a time, in submission order.
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));
    }
}
