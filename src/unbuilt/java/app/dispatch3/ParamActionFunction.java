/*
 * Function holding an a_2 supplier that casts its argument to cm4 and passes both to lz2.a, lz2.b
 * or lz2.c for selector 0, 1 or any other value.
 */
package app.dispatch3;

import bb.a_2;
import bb.l_2;
import yads.cm4;
import yads.lz2;

public final class ParamActionFunction implements l_2 {
    public final a_2 supplier;
    public final int selector;
    /**
     * Unlike most sibling classes, this constructor takes the selector first.
     */
    public ParamActionFunction(int selector, a_2 supplier) {
        this.selector = selector;
        this.supplier = supplier;
    }

    @Override
    public final Object invoke(final Object arg) {
        switch (selector) {
            case 0: return lz2.a(supplier, (cm4) arg);
            case 1: return lz2.b(supplier, (cm4) arg);
            default: return lz2.c(supplier, (cm4) arg);
        }
    }
}
