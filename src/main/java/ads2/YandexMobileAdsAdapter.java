/*
 * Adapter for one ad SDK whose load and show requests run on the main thread as CapturedTask and
 * TaskRunner work, while completeInit collects the result of initialisation. completeInit ends the
 * current attempt: it bumps attemptCount so queued timeout or success actions for that attempt no
 * longer match, cancels the scheduled pendingInit and records whether init succeeded. It then
 * hands one result to every queued callback.
 */
package ads2;

import android.content.Context;

import app.dispatch3.ResultMapper;
import app.tasks2.CapturedTask;
import app.tasks2.TaskRunner;
import app.tasks2.TaskRunner2;
import ads.SessionProvider;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class YandexMobileAdsAdapter implements AdSdkAdapter {
    public final SessionProvider permissionCheck;
    public final boolean enabled;
    public final ArrayList pendingCallbacks;
    public boolean initializing;
    public int attemptCount;
    public TaskRunner2 pendingInit;
    public boolean initSuccess;
    public final LinkedHashSet listeners;

    public YandexMobileAdsAdapter(SessionProvider sessionProvider, boolean enabled) {
        this.permissionCheck = sessionProvider;
        this.enabled = enabled;
        this.pendingCallbacks = new ArrayList();
        this.listeners = new LinkedHashSet();
    }

    @Override
    public final String getName() {
        return "YandexMobileAdsManip";
    }
    @Override
    public final boolean isBlank(String adUnitId) {
        return adUnitId.length() == 0;
    }

    @Override
    public final void loadAd(Context context, ResultMapper resultMapper) {
        MainThread.runOnMainThread(new CapturedTask(20, this, resultMapper, context));
    }

    @Override
    public void showAd(Context context, String adUnitId, Function1<? super AdResult, ?> callback) {
        MainThread.runOnMainThread(new TaskRunner(this, callback, adUnitId, context, 3));
    }

    public final void completeInit(InitResult callback) {
        this.attemptCount++;
        MainThread.removeCallbacks(this.pendingInit);
        this.pendingInit = null;
        this.initializing = false;
        this.initSuccess = callback.equals(InitSuccess.INSTANCE);
        // The permission check overrides even a success: when it returns false every waiter gets
        // "request_not_allowed", while initSuccess still records the SDK's real outcome.
        if (!(Boolean) this.permissionCheck.invoke()) {
            callback = new InitFailure("request_not_allowed");
        }

        // The queue is copied and cleared before any callback runs, so a callback that queues a
        // new request adds it for the next completion rather than to this loop.
        List list = CollectionsKt.toList(this.pendingCallbacks);
        this.pendingCallbacks.clear();
        Iterator it = list.iterator();

        while (it.hasNext()) {
            ((Function1) it.next()).invoke(callback);
        }

    }
}
