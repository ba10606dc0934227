/*
 * Wraps two static ce1 routines as a function. The source, pe, wd and d1 captured at construction
 * are passed unchanged, with the item given to invoke, and the selector picks which routine runs.
 */
package app.dispatch3;

import yads.ce1;
import yads.d82;
import yads.pe1;
import yads.wd1;

public final class CeFunction implements functions.Function {

    public final int selector;
    public final ce1 source;
    public final pe1 pe;
    public final wd1 wd;
    public final d82 d1;

    public CeFunction(ce1 source, pe1 pe,
               wd1 wd, d82 d1, int selector) {
        this.selector = selector;
        this.source = source;
        this.pe = pe;
        this.wd = wd;
        this.d1 = d1;
    }

    @Override
    public final Object invoke(Object item) {
        // Selector 0 calls ce1.a. Every other value, including negatives, falls through to ce1.b.
        switch (this.selector) {
            case 0:
                return ce1.a(
                        this.source, this.pe,
                        this.wd, this.d1,
                        item);
            default:
                return ce1.b(
                        this.source, this.pe,
                        this.wd, this.d1,
                        item);
        }
    }
}
