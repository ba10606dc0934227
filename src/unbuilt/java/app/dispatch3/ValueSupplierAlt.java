/*
 * Supplier that maps kinds 0 to 21 each onto a different static ty2 method taking the stored
 * target, and returns its result. With the default, the 23 methods a through w are each used
 * exactly once. Letters do not follow kind order; for example, kind 4 calls ty2.a.
 */
package app.dispatch3;

import functions.Action;
import yads.ty2;

public final class ValueSupplierAlt implements Action {
    public final int kind;
    public final ty2 target;

    public ValueSupplierAlt(ty2 valueSourceAlt, int i) {
        this.kind = i;
        this.target = valueSourceAlt;
    }

    @Override // functions.Action
    public final Object invoke() {
        // invoke keeps no result, so every call runs the chosen ty2 method again.
        switch (this.kind) {
            case 0:
                return ty2.e(this.target);
            case 1:
                return ty2.m(this.target);
            case 2:
                return ty2.n(this.target);
            case 3:
                return ty2.p(this.target);
            case 4:
                return ty2.a(this.target);
            case 5:
                return ty2.q(this.target);
            case 6:
                return ty2.r(this.target);
            case 7:
                return ty2.c(this.target);
            case 8:
                return ty2.b(this.target);
            case 9:
                return ty2.v(this.target);
            case 10:
                return ty2.f(this.target);
            case 11:
                return ty2.t(this.target);
            case 12:
                return ty2.s(this.target);
            case 13:
                return ty2.u(this.target);
            case 14:
                return ty2.d(this.target);
            case 15:
                return ty2.o(this.target);
            case 16:
                return ty2.w(this.target);
            case 17:
                return ty2.h(this.target);
            case 18:
                return ty2.g(this.target);
            case 19:
                return ty2.i(this.target);
            case 20:
                return ty2.j(this.target);
            case 21:
                return ty2.k(this.target);
            // Any kind outside 0 to 21, negative values included, calls ty2.l.
            default:
                return ty2.l(this.target);
        }
    }
}
