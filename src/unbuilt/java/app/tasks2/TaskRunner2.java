package app.tasks2;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

import yads.is5;
import yads.y56;

/**
 * Runs a zero-argument task. Selectors 1 to 4 hand the task to a helper; 0 and every value from 5
 * up invoke it directly.
 */
public final class TaskRunner2 implements Runnable {
    public final int selector;
    public final bb.a_2 task;

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                task.invoke();
                break;
            case 1:
                ZeroPingVpnService.invokeCallback(task);
                break;
            case 2:
                is5.b(task);
                break;
            case 3:
                y56.a(task);
                break;
            case 4:
                com.vungle.ads.internal.util.y_2.b(task);
                break;
            case 5:
                task.invoke();
                break;
            case 6:
                task.invoke();
                break;
            case 7:
                task.invoke();
                break;
            default:
                task.invoke();
                break;
        }
    }

    public TaskRunner2(int selector, bb.a_2 task) {
        this.selector = selector;
        this.task = task;
    }
}
