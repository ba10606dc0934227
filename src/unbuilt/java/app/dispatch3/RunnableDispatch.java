/*
 * Runnable that calls task.b() when selector is 0 and task.a() for any other value; it adds no
 * threading of its own and runs on whatever thread executes it.
 */
package app.dispatch3;

import yads.bv4;

public final class RunnableDispatch implements Runnable {
    public final bv4 task;
    public final int selector;
    public RunnableDispatch(bv4 task, int selector) {
        this.selector = selector;
        this.task = task;
    }

    @Override
    public final void run() {
        switch(selector) {
            case 0:
                task.b();
                return;
            default:
                task.a();
                return;
        }
    }
}
