/*
 * Bundles a gl1 instance, three callbacks, a SparseArray and an al1 so that invoke can pass them
 * all, together with one entry, to a static gl1.a overload. Selector 0 passes the entry as an
 * Object, and any other selector unboxes it and calls the int overload.
 */
package app.dispatch3;

import android.util.SparseArray;

import yads.al1;
import yads.d82;
import yads.gl1;
import yads.yk1;
import yads.zl1;

public final class GlFunction implements functions.Function {

    public final int selector;
    public final gl1 factory;
    public final zl1 zeroCallback;
    public final yk1 ykCallback;
    public final d82 d1Callback;
    public final SparseArray sparseValues;
    public final al1 alCallback;

    public GlFunction(gl1 factory, zl1 zl,
               yk1 yk, d82 d1,
               SparseArray sparse, al1 al, int i) {
        this.selector = i;
        this.factory = factory;
        this.zeroCallback = zl;
        this.ykCallback = yk;
        this.d1Callback = d1;
        this.sparseValues = sparse;
        this.alCallback = al;
    }

    @Override
    public final Object invoke(Object entry) {
        switch (this.selector) {
            case 0:
                return gl1.a(
                        this.factory, this.zeroCallback,
                        this.ykCallback, this.d1Callback,
                        this.sparseValues, this.alCallback,
                        entry);
            default:
                return gl1.a(
                        this.factory, this.zeroCallback,
                        this.ykCallback, this.d1Callback,
                        this.sparseValues, this.alCallback,
                        ((Integer) entry).intValue());
        }
    }
}
