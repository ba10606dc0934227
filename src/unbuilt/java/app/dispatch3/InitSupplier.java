/*
 * Returns the result of one argument-free static routine chosen by the selector and holds no other
 * state. Selectors 0 to 28 each map to one routine across several classes, and any other value,
 * including negatives, falls to ok5.h.
 */
package app.dispatch3;

import yads.hx0;
import yads.ie1;
import yads.it3;
import yads.iw3;
import yads.iz2;
import yads.jh4;
import yads.jz2;
import yads.kj0;
import yads.kz2;
import yads.l10;
import yads.l12;
import yads.lw3;
import yads.m15;
import yads.mb4;
import yads.mh1;
import yads.n25;
import yads.of1;
import yads.ok5;

public final class InitSupplier implements functions.Action {

    public final int selector;

    public InitSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return hx0.a();
            case 1: return hx0.b();
            // Numbers are grouped by called class, not by routine name: hx0 takes 0 to 2, with
            // routine i at 2, and iz2 takes 6 to 13 in the order i, d, e, a, h, c, b, g.
            case 2: return hx0.i();
            case 3: return ie1.a();
            case 4: return it3.c();
            case 5: return iw3.a();
            case 6: return iz2.i();
            case 7: return iz2.d();
            case 8: return iz2.e();
            case 9: return iz2.a();
            case 10: return iz2.h();
            case 11: return iz2.c();
            case 12: return iz2.b();
            case 13: return iz2.g();
            case 14: return jh4.a();
            case 15: return jz2.q();
            case 16: return jz2.p();
            case 17: return kj0.a();
            case 18: return kz2.a();
            case 19: return l10.a();
            // This is the only branch that passes an argument: l12.a receives a literal null.
            case 20: return l12.a(null);
            case 21: return lw3.a();
            case 22: return m15.a();
            case 23: return mb4.a();
            case 24: return mh1.a();
            case 25: return n25.m();
            case 26: return of1.c();
            case 27: return of1.a();
            case 28: return of1.b();
            default: return ok5.h();
        }
    }
}
