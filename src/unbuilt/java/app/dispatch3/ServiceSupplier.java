/*
 * Returns one value from the stored wx2 source per invoke, choosing among 23 static wx2 accessors
 * by the mode fixed at construction. Modes 0 to 21 each name one accessor, and any other mode uses
 * wx2.n. Nothing is cached, so each call reaches wx2 again.
 */
package app.dispatch3;

import yads.wx2;

public final class ServiceSupplier
implements functions.Action {
    public final wx2 source;
    public final int mode;

    public ServiceSupplier(wx2 source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            // Accessor letters do not follow mode order, e.g. mode 0 calls wx2.w and mode 7 calls
            // wx2.a, so check this table before adding or renumbering a mode.
            case 21: {
                return wx2.m(this.source);
            }
            case 20: {
                return wx2.l(this.source);
            }
            case 19: {
                return wx2.i(this.source);
            }
            case 18: {
                return wx2.k(this.source);
            }
            case 17: {
                return wx2.j(this.source);
            }
            case 16: {
                return wx2.h(this.source);
            }
            case 15: {
                return wx2.u(this.source);
            }
            case 14: {
                return wx2.d(this.source);
            }
            case 13: {
                return wx2.v(this.source);
            }
            case 12: {
                return wx2.f(this.source);
            }
            case 11: {
                return wx2.e(this.source);
            }
            case 10: {
                return wx2.g(this.source);
            }
            case 9: {
                return wx2.t(this.source);
            }
            case 8: {
                return wx2.r(this.source);
            }
            case 7: {
                return wx2.a(this.source);
            }
            case 6: {
                return wx2.b(this.source);
            }
            case 5: {
                return wx2.c(this.source);
            }
            case 4: {
                return wx2.s(this.source);
            }
            case 3: {
                return wx2.q(this.source);
            }
            case 2: {
                return wx2.p(this.source);
            }
            case 1: {
                return wx2.o(this.source);
            }
            case 0: {
                return wx2.w(this.source);
            }
        }
        // For example, mode 22 or a negative mode returns wx2.n.
        return wx2.n(this.source);
    }
}
