/*
 * Forwards each received object, cast to ui4, with the stored ki4 target to one of nine f62 static
 * handlers chosen by mode. Modes 0 to 6 map in order to f62.c through f62.i, mode 7 goes to f62.a,
 * and every other value goes to f62.b. An argument that is not a ui4 fails with
 * ClassCastException.
 */
package app.dispatch3;

import yads.f62;
import yads.ki4;
import yads.ue3;
import yads.ui4;

public final class EventConsumer
implements ue3 {
    public final ki4 target;
    public final int mode;

    public EventConsumer(ki4 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void invoke(Object object) {
        switch (this.mode) {
            case 0: {
                f62.c(this.target, (ui4)object);
                return;
            }
            case 1: {
                f62.d(this.target, (ui4)object);
                return;
            }
            case 2: {
                f62.e(this.target, (ui4)object);
                return;
            }
            case 3: {
                f62.f(this.target, (ui4)object);
                return;
            }
            case 4: {
                f62.g(this.target, (ui4)object);
                return;
            }
            case 5: {
                f62.h(this.target, (ui4)object);
                return;
            }
            case 6: {
                f62.i(this.target, (ui4)object);
                return;
            }
            case 7: {
                f62.a(this.target, (ui4)object);
                return;
            }
            // For example, mode 8 or -1 ends here.
            default: {
                f62.b(this.target, (ui4)object);
                return;
            }
        }
    }
}
