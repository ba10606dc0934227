/*
 * Runnable that performs one of six unrelated actions on target, chosen by kind: destroy a
 * WebView, queue a state-clearing task, expire a stored app set ID, fail an action, reset and
 * repopulate a pv4, or start a refresh. The no-argument constructor selects kind 0 with a null
 * target, so target must be assigned before run. Each case casts target to its own type, so a
 * mismatched kind and target throws ClassCastException.
 */
package app.tasks;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import app.task.CallbackTask;
import app.task.ClearStateTask;

import appset.AppSetIdStore;

import async.PendingTask;

import callbacks.ResultCallback;

import continuations.TaskContinuation;

import failing.FailingAction;

import java.util.ArrayDeque;
import java.util.Date;

import listeners.CompletionListener;

import loading.TaskSource;

import owner.SessionOwner;

import refresh.RefreshController;
import refresh.RefreshState;

import session.SessionState;

import taskutil.TaskUtils;

import yads.pv4;

public final class DispatchTask implements Runnable {
    public final int kind;
    public Object target;

    public DispatchTask() {
        this.kind = 0;
    }

    public DispatchTask(int kind, Object target) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                ((WebView) obj).destroy();
                return;
            case 1:
                SessionState sessionState = ((SessionOwner) obj).sessionState;
                ResultCallback resultCallback = (ResultCallback) sessionState.resultCallback;
                // The task gets resultCallback as its listener and is appended to the queue.
                // startNext runs only when nothing is active; otherwise the new task waits behind
                // the running one.
                CallbackTask clearStateTask = new ClearStateTask(sessionState);
                clearStateTask.listener = resultCallback;
                ((ArrayDeque) resultCallback.queue).add(clearStateTask);
                if (((CallbackTask) resultCallback.activeTask) == null) {
                    resultCallback.startNext();
                    return;
                }
                return;
            case 2:
                Context context = (Context) ((AppSetIdStore) obj).context;
                // -1 is the default when no use time is stored, so such an ID never expires here.
                // A last use at 1,000 ms gives an expiry of 33,696,001,000 ms.
                long lastUsedTime = AppSetIdStore.getPreferences(context).getLong("app_set_id_last_used_time", -1);
                // The app set ID expires 390 days after its last use.
                long expiryTime = lastUsedTime != -1 ? 33696000000L + lastUsedTime : -1;
                if (expiryTime != -1 && System.currentTimeMillis() > expiryTime) {
                    // A failed commit is only logged. The two removals are independent, so the ID
                    // can be cleared while its timestamp stays, or the reverse.
                    if (!AppSetIdStore.getPreferences(context).edit().remove("app_set_id").commit()) {
                        Log.e("AppSet", new StringBuilder(String.valueOf(context.getPackageName()).length() + 53).append("Failed to clear app set ID generated for App ").append(context.getPackageName()).toString());
                    }
                    if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
                        Log.e("AppSet", new StringBuilder(String.valueOf(context.getPackageName()).length() + 60).append("Failed to clear app set ID last used time for App ").append(context.getPackageName()).toString());
                    }
                }
                return;
            case 3:
                ((FailingAction) obj).fail();
                // If fail() returns normally, throw null raises a NullPointerException, so this
                // case never completes normally.
                throw null;
            case 4:
                pv4 pager = (pv4) obj;
                pager.setScrollState(0);
                pager.populate();
                return;
            default:
                RefreshController controller = (RefreshController) obj;
                boolean canStart;
                // Checking canStart and setting started inside one lock keeps two concurrent runs
                // from both starting. The inner lock on the same object is reentrant.
                synchronized (controller) {
                    canStart = controller.canStart();
                    if (canStart) {
                        synchronized (controller) {
                            controller.started = true;
                        }
                    }
                }
                if (canStart) {
                    RefreshState state = controller.stateProvider.currentState();
                    controller.clock.getClass();
                    // While the current time is before backoffUntil, nothing is loaded and
                    // retryLater is called instead.
                    if (new Date(System.currentTimeMillis()).before(state.backoffUntil)) {
                        controller.retryLater();
                        return;
                    }
                    TaskSource source = (TaskSource) controller.source;
                    // Both loads start before any waiting. whenAll joins them, and
                    // TaskContinuation kind 7 runs on controller.executor with both tasks. A
                    // CompletionListener is then attached to the combined task on the same
                    // executor.
                    PendingTask primaryTask = source.loadPrimary();
                    PendingTask secondaryTask = source.loadSecondary();
                    PendingTask combinedTask = TaskUtils.whenAll(primaryTask, secondaryTask).continueWith(controller.executor, new TaskContinuation(7, controller, primaryTask, secondaryTask));
                    TaskUtils.whenAll(combinedTask).addOnComplete(controller.executor, new CompletionListener(controller, 26, combinedTask));
                    return;
                }
                return;
        }
    }
}
