/*
 * Supplier that maps kinds 0 to 21 each onto a different static qx2 method taking the stored
 * target, and returns its result. With the default, the 23 methods a through w are each used
 * exactly once, in no alphabetical order by kind.
 */
package app.dispatch3;

import functions.Action;
import yads.qx2;

public final class ValueSupplier2 implements Action {
    public final int kind;
    public final qx2 target;

    public ValueSupplier2(qx2 valueSource2, int i) {
        this.kind = i;
        this.target = valueSource2;
    }

    @Override // functions.Action
    public final Object invoke() {
        // invoke keeps no result, so every call runs the qx2 method again.
        switch (this.kind) {
            case 0:
                return qx2.e(this.target);
            case 1:
                return qx2.m(this.target);
            case 2:
                return qx2.n(this.target);
            case 3:
                return qx2.p(this.target);
            case 4:
                return qx2.v(this.target);
            case 5:
                return qx2.u(this.target);
            case 6:
                return qx2.b(this.target);
            case 7:
                return qx2.q(this.target);
            case 8:
                return qx2.r(this.target);
            case 9:
                return qx2.a(this.target);
            case 10:
                return qx2.f(this.target);
            case 11:
                return qx2.o(this.target);
            case 12:
                return qx2.s(this.target);
            case 13:
                return qx2.c(this.target);
            case 14:
                return qx2.d(this.target);
            case 15:
                return qx2.t(this.target);
            case 16:
                return qx2.w(this.target);
            case 17:
                return qx2.h(this.target);
            case 18:
                return qx2.g(this.target);
            case 19:
                return qx2.i(this.target);
            case 20:
                return qx2.j(this.target);
            case 21:
                return qx2.k(this.target);
            // Any kind outside 0 to 21 lands here. For example, 22 or -1 both call qx2.l.
            default:
                return qx2.l(this.target);
        }
    }
}
