/*
 * Function bound to a view and two collaborators that forwards them, with its argument, to one of
 * four h51 functions: selectors 0, 1 and 2 pick h51.c, h51.a and h51.b, and any other value picks
 * h51.d.
 */
package app.dispatch3;

import android.view.View;

import bb.l_2;
import yads.b51;
import yads.d82;
import yads.h51;

public final class ViewActionFunction implements l_2 {
    public final b51 primary;
    public final d82 secondary;
    public final View view;
    public final int selector;
    /**
     * All references are captured once, so every invoke reuses the same view and collaborators.
     */
    public ViewActionFunction(View view, b51 primary, d82 secondary, int selector) {
        this.selector = selector;
        this.view = view;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke(final Object arg) {
        switch (selector) {
            case 0: return h51.c(view, primary, secondary, arg);
            case 1: return h51.a(view, primary, secondary, arg);
            case 2: return h51.b(view, primary, secondary, arg);
            default: return h51.d(view, primary, secondary, arg);
        }
    }
}
