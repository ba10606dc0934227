package app.tasks2;

import com.zero.ping.vpn.vpn.ZeroPingVpnService;

import kotlin.jvm.functions.Function0;

/**
 * Runs a zero-argument task. Selector 1 hands the task to the VPN service; 0 and every value from 5
 * up invoke it directly.
 */
public final class TaskRunner2 implements Runnable {
    public final int selector;
    public final Function0 task;

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                task.invoke();
                break;
            case 1:
                ZeroPingVpnService.invokeCallback(task);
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

    public TaskRunner2(int selector, Function0 task) {
        this.selector = selector;
        this.task = task;
    }
}
