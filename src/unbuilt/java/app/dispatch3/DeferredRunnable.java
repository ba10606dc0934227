/*
 * Runnable that, each time it runs, passes its stored target to d74.a when kind is 0, and to d74.b
 * for any other kind.
 */
package app.dispatch3;

import yads.d74;
import yads.f74;

public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final f74 target;

    public DeferredRunnable(f74 taskHandle, int i) {
        this.kind = i;
        this.target = taskHandle;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                d74.a(this.target);
                return;
            default:
                d74.b(this.target);
                return;
        }
    }
}
