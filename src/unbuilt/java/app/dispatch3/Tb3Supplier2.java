/*
 * Returns the result of one of thirty static tb3 routines, a different set from the other tb3
 * supplier, applied to the stored source. The selector indexes a fixed table that mostly runs U,
 * V, W, X, Y, Z and then a0 through s0.
 */
package app.dispatch3;

import yads.tb3;

public final class Tb3Supplier2 implements functions.Action {

    public final int selector;
    public final tb3 source;

    public Tb3Supplier2(tb3 source, int selector) {
        this.selector = selector;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0: return tb3.U(this.source);
            case 1: return tb3.V(this.source);
            case 2: return tb3.W(this.source);
            // Entries 3, 5, 14, 17 and 25 leave the run for g1, e, j1, f and i1. The selector
            // alone decides the routine, so each number must stay on its routine when the table is
            // edited.
            case 3: return tb3.g1(this.source);
            case 4: return tb3.X(this.source);
            case 5: return tb3.e(this.source);
            case 6: return tb3.Y(this.source);
            case 7: return tb3.Z(this.source);
            case 8: return tb3.a0(this.source);
            case 9: return tb3.b0(this.source);
            case 10: return tb3.c0(this.source);
            case 11: return tb3.d0(this.source);
            case 12: return tb3.e0(this.source);
            case 13: return tb3.f0(this.source);
            case 14: return tb3.j1(this.source);
            case 15: return tb3.g0(this.source);
            case 16: return tb3.h0(this.source);
            case 17: return tb3.f(this.source);
            case 18: return tb3.i0(this.source);
            case 19: return tb3.j0(this.source);
            case 20: return tb3.k0(this.source);
            case 21: return tb3.l0(this.source);
            case 22: return tb3.m0(this.source);
            case 23: return tb3.n0(this.source);
            case 24: return tb3.o0(this.source);
            case 25: return tb3.i1(this.source);
            case 26: return tb3.p0(this.source);
            case 27: return tb3.q0(this.source);
            case 28: return tb3.s0(this.source);
            // Selectors above 28 or below 0 all land on g.
            default: return tb3.g(this.source);
        }
    }
}
