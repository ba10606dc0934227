/*
 * Returns a value built from the stored Context by one of four y52 routines: selectors 0 to 2 pick
 * a, b and c, and any other value picks d.
 */
package app.dispatch3;

import android.content.Context;

import yads.sg5;
import yads.y52;

public final class ContextSupplier2 implements sg5 {

    public final int selector;
    public final Context context;

    public ContextSupplier2(Context context, int selector) {
        this.selector = selector;
        this.context = context;
    }

    @Override
    public final Object get() {
        switch (this.selector) {
            case 0: return y52.a(this.context);
            case 1: return y52.b(this.context);
            case 2: return y52.c(this.context);
            default: return y52.d(this.context);
        }
    }
}
