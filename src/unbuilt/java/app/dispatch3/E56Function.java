/*
 * Forwards the input, with the stored source, to a static e56 routine, casting the input to the
 * type that routine takes. Because the selector picks the routine, it also fixes the input type,
 * and an input of any other type throws ClassCastException.
 */
package app.dispatch3;

import yads.e56;
import yads.fo0;
import yads.ko0;
import yads.lo0;
import yads.oo0;

public final class E56Function implements functions.Function {

    public final int selector;
    public final e56 source;

    public E56Function(e56 source, int selector) {
        this.selector = selector;
        this.source = source;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.selector) {
            case 0:
                return e56.a(this.source, (fo0) input);
            case 1:
                return e56.a(this.source, (ko0) input);
            case 2:
                return e56.a(this.source, (String) input);
            case 3:
                return e56.a(this.source, (lo0) input);
            case 4:
                return e56.b(this.source, (String) input);
            default:
                return e56.a(this.source, (oo0) input);
        }
    }
}
