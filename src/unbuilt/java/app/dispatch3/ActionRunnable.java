/*
 * Runnable that, each time it runs, passes its stored target to one of three static wo4 methods
 * picked by kind: 0 calls c, 1 calls b, and any other value calls a.
 */
package app.dispatch3;

import yads.wo4;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final wo4 target;

    public ActionRunnable(wo4 actionHolder, int i) {
        this.kind = i;
        this.target = actionHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                wo4.c(this.target);
                return;
            case 1:
                wo4.b(this.target);
                return;
            default:
                wo4.a(this.target);
                return;
        }
    }
}
