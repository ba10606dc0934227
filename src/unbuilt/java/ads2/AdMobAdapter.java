package ads2;

import android.content.Context;

import app.dispatch3.CaseDispatcher;
import app.dispatch3.DispatchTask;
import app.dispatch3.ResultMapper;
import ads.SessionProvider;
import callbacks.ShowCallback;
import kb.k_2;
import threading.PriorityThreadFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdMobAdapter implements AdSdkAdapter {

    public static final ExecutorService executor;

    static {
        new k_2("ca-app-pub-[0-9]{16}/[0-9]{10}");
        // A single worker thread runs this executor's tasks one at a time, in submission order.
        executor = Executors.newSingleThreadExecutor(new PriorityThreadFactory(5));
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
        // Only the empty string counts as blank. Whitespace passes, and a null id throws.
        return adUnitId.length() == 0;
    }

    @Override
    public final void loadAd(Context context, ResultMapper resultMapper) {
        // Loading is posted to the main thread, so this returns before any load starts.
        MainThread.runOnMainThread(new DispatchTask(this, resultMapper, context));
    }

    @Override
    public void showAd(Context context, String adUnitId, ShowCallback callback) {
        MainThread.runOnMainThread(new CaseDispatcher(this, callback, adUnitId, context));
    }

}
