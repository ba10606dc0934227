/*
 * Returns one value from the stored kz2 source per invoke, picking among 16 static kz2 accessors
 * by the mode fixed at construction. Modes 0 to 14 each name one accessor, and any other mode
 * falls back to kz2.p. Nothing is cached, so repeated calls reach kz2 again.
 */
package app.dispatch3;

import yads.kz2;

public final class ValueSupplier3
implements functions.Action {
    public final kz2 source;
    public final int mode;

    public ValueSupplier3(kz2 source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            // Accessor letters are not in mode order, e.g. mode 0 calls kz2.d and mode 6 calls
            // kz2.a, so read the whole table before adding a mode.
            case 0: {
                return kz2.d(this.source);
            }
            case 1: {
                return kz2.o(this.source);
            }
            case 2: {
                return kz2.b(this.source);
            }
            case 3: {
                return kz2.f(this.source);
            }
            case 4: {
                return kz2.g(this.source);
            }
            case 5: {
                return kz2.i(this.source);
            }
            case 6: {
                return kz2.a(this.source);
            }
            case 7: {
                return kz2.c(this.source);
            }
            case 8: {
                return kz2.e(this.source);
            }
            case 9: {
                return kz2.h(this.source);
            }
            case 10: {
                return kz2.j(this.source);
            }
            case 11: {
                return kz2.k(this.source);
            }
            case 12: {
                return kz2.l(this.source);
            }
            case 13: {
                return kz2.m(this.source);
            }
            case 14: {
                return kz2.n(this.source);
            }
        }
        // For example, mode 15 or -1 ends here.
        return kz2.p(this.source);
    }
}
