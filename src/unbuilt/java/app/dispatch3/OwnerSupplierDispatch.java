/*
 * Supplier bound to a bl0 owner whose selector picks one of 30 static bl0 accessors. Selectors 0
 * to 28 are listed, and 29 or any value outside that range yields bl0.G.
 */
package app.dispatch3;

import bb.a_2;
import yads.bl0;

public final class OwnerSupplierDispatch implements a_2 {
    public final bl0 owner;
    public final int selector;
    public OwnerSupplierDispatch(bl0 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Numbers do not follow the target names: selector 3 reaches bl0.p, not bl0.d. Reordering
        // cases changes what every existing creator gets. None of these accessors appears in
        // FlagSupplierDispatch, so the two classes' selectors never overlap in target.
        switch (selector) {
            case 0:  return bl0.E(owner);
            case 1:  return bl0.h(owner);
            case 2:  return bl0.A(owner);
            case 3:  return bl0.p(owner);
            case 4:  return bl0.q(owner);
            case 5:  return bl0.L(owner);
            case 6:  return bl0.u(owner);
            case 7:  return bl0.I(owner);
            case 8:  return bl0.D(owner);
            case 9:  return bl0.r(owner);
            case 10: return bl0.t(owner);
            case 11: return bl0.s(owner);
            case 12: return bl0.d(owner);
            case 13: return bl0.f(owner);
            case 14: return bl0.F(owner);
            case 15: return bl0.B(owner);
            case 16: return bl0.e(owner);
            case 17: return bl0.z(owner);
            case 18: return bl0.m(owner);
            case 19: return bl0.K(owner);
            case 20: return bl0.l(owner);
            case 21: return bl0.k(owner);
            case 22: return bl0.j(owner);
            case 23: return bl0.n(owner);
            case 24: return bl0.o(owner);
            case 25: return bl0.b(owner);
            case 26: return bl0.H(owner);
            case 27: return bl0.i(owner);
            case 28: return bl0.g(owner);
            default: return bl0.G(owner);
        }
    }
}
