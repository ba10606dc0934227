/*
 * Runs one of four cleanup calls when closed: b42.a for mode 0, gq5.a for mode 1, y32.a for mode 2
 * and y75.a for any other mode. Each call gets the stored target and argument cast to the types it
 * expects. A wrong type therefore fails with ClassCastException only at close time, not at
 * construction.
 */
package app.dispatch3;

import android.view.View;

import yads.b42;
import yads.fq5;
import yads.gq5;
import yads.pw0;
import yads.px0;
import yads.y32;
import yads.y75;

public final class CloseAction
implements pw0 {
    public final Object target;
    public final Object argument;
    public final int mode;

    public CloseAction(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void close() {
        switch (this.mode) {
            default: {
                y75.a((y75)this.target, (View)this.argument);
                return;
            }
            case 2: {
                y32.a((y32)this.target, (functions.SelectionPredicate)this.argument);
                return;
            }
            case 1: {
                gq5.a((px0)this.target, (fq5)this.argument);
                return;
            }
            case 0: 
        }
        b42.a((b42)this.target, (functions.Function)this.argument);
    }
}
