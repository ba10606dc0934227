/*
 * Adapts a two-argument interface to mz1. The first argument is cast to View and the second to
 * vx0, and both go with the stored source and nw to mz1.b for selector 0, or to mz1.a otherwise.
 */
package app.dispatch3;

import android.view.View;

import yads.mz1;
import yads.nw;
import yads.vx0;

public final class MzBiFunction
        implements functions.SelectionPredicate {

    public final int selector;
    public final mz1 source;
    public final nw nw;

    public MzBiFunction(mz1 source, nw nw, int selector) {
        this.selector = selector;
        this.source = source;
        this.nw = nw;
    }

    @Override
    public final Object invoke(
            Object family, Object position) {
        int sel = this.selector;
        View v = (View) family;
        vx0 tag = (vx0) position;
        switch (sel) {
            case 0:
                return mz1.b(this.source, this.nw, v, tag);
            default:
                return mz1.a(this.source, this.nw, v, tag);
        }
    }
}
