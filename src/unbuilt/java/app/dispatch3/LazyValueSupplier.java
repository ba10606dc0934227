/*
 * Supplier that maps kinds 0 to 28 each onto a different static gz2 method taking the stored
 * target, and returns that method's result. The default calls a thirtieth method, gz2.n. Method
 * letters follow no order by kind, so renumbering or inserting a kind means checking the whole
 * table, not just neighbouring cases.
 */
package app.dispatch3;

import functions.Action;
import yads.gz2;

public final class LazyValueSupplier implements Action {
    public final int kind;
    public final gz2 target;

    public LazyValueSupplier(gz2 configHelper, int i) {
        this.kind = i;
        this.target = configHelper;
    }

    @Override // functions.Action
    public final Object invoke() {
        // invoke itself keeps no result, so every call runs the chosen gz2 method again.
        switch (this.kind) {
            case 0:
                return gz2.d(this.target);
            case 1:
                return gz2.m(this.target);
            case 2:
                return gz2.o(this.target);
            case 3:
                return gz2.w(this.target);
            case 4:
                return gz2.D(this.target);
            case 5:
                return gz2.x(this.target);
            case 6:
                return gz2.h(this.target);
            case 7:
                return gz2.t(this.target);
            case 8:
                return gz2.p(this.target);
            case 9:
                return gz2.E(this.target);
            case 10:
                return gz2.e(this.target);
            case 11:
                return gz2.u(this.target);
            case 12:
                return gz2.j(this.target);
            case 13:
                return gz2.l(this.target);
            case 14:
                return gz2.q(this.target);
            case 15:
                return gz2.r(this.target);
            case 16:
                return gz2.s(this.target);
            case 17:
                return gz2.b(this.target);
            case 18:
                return gz2.g(this.target);
            case 19:
                return gz2.c(this.target);
            case 20:
                return gz2.k(this.target);
            case 21:
                return gz2.f(this.target);
            case 22:
                return gz2.a(this.target);
            case 23:
                return gz2.B(this.target);
            case 24:
                return gz2.i(this.target);
            case 25:
                return gz2.A(this.target);
            case 26:
                return gz2.C(this.target);
            case 27:
                return gz2.z(this.target);
            case 28:
                return gz2.F(this.target);
            // Any kind outside 0 to 28 lands here. For example, 29 or -1 both call gz2.n.
            default:
                return gz2.n(this.target);
        }
    }
}
