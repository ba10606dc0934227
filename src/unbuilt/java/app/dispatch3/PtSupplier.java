/*
 * Returns a pt2 result for the stored source: selector 0 passes it to pt2.b as it is, and any
 * other selector casts it to BaseSource and calls pt2.a.
 */
package app.dispatch3;

import yads.pt2;

public final class PtSupplier implements functions.Action {

    public final int selector;
    public final sources.Source source;

    public PtSupplier(sources.Source source, int selector) {
        this.selector = selector;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0: return pt2.b(this.source);
            default: return pt2.a((sources.BaseSource) this.source);
        }
    }
}
