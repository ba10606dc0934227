/*
 * Implements the ad adapter contract for one provider whose load step runs as a DispatchTask
 * posted to the main thread and whose show step always reports a LoadFailure with code
 * "not_initialized_or_permitted" to the caller's callback. A single-thread executor is built once
 * in the static initializer and shared by every instance. Both loadAd and showAd post their work
 * to the main thread, so neither produces a result before it returns.
 */
package ads2;

import android.content.Context;

import app.dispatch3.DispatchTask;
import app.dispatch3.ResultMapper;
import ads.SessionProvider;
import app.dispatch3.NamedThreadFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public final class AdMobAdapter implements AdSdkAdapter {

    public static final ExecutorService executor;

    static {
        new Regex("ca-app-pub-[0-9]{16}/[0-9]{10}");
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0, "admob", true));
    }

    public final SessionProvider permissionCheck;

    public AdMobAdapter(SessionProvider sessionProvider, boolean enabled) {
        permissionCheck = sessionProvider;
        new ArrayList();
    }

    @Override
    public final String getName() {
        return "AdMobManip";
    }

    @Override
    public final boolean isBlank(String adUnitId) {
        // A null id throws NullPointerException, and only the empty string counts as blank, so an
        // id of " " is not blank.
        return adUnitId.length() == 0;
    }

    @Override
    public final void loadAd(Context context, ResultMapper resultMapper) {
        // The task receives this adapter, the mapper and the context, so loadAd returns before any
        // load result exists.
        MainThread.runOnMainThread(new DispatchTask(this, resultMapper, context));
    }

    @Override
    public void showAd(Context context, String adUnitId, Function1<? super AdResult, ?> callback) {
        // AdMob never loads here: the request is refused on the main thread.
        MainThread.runOnMainThread(() -> callback.invoke(new LoadFailure("not_initialized_or_permitted")));
    }

}
