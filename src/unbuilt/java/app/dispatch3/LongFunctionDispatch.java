/*
 * Function bound to a jr1 source and a dr1 converter that casts its argument to Long and returns
 * dr1.a for selector 0 and dr1.b otherwise.
 */
package app.dispatch3;

import bb.l_2;
import yads.dr1;
import yads.jr1;

public final class LongFunctionDispatch implements l_2 {
    public final int selector;
    public final dr1 converter;
    public final jr1 source;

    public LongFunctionDispatch(
            jr1 source,
            dr1 converter,
            int selector) {
        this.selector = selector;
        this.source = source;
        this.converter = converter;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (selector) {
            // A null argument passes the boxed cast and reaches dr1 unchanged.
            case 0: return dr1.a(source, converter, (Long)arg);
            default: return dr1.b(source, converter, (Long)arg);
        }
    }
}
