/*
 * Returns the result of one of thirty static tb3 routines applied to the stored source, with the
 * selector as the index. The table is fixed rather than rule-based: most entries follow the run r0
 * to S0, but 6 goes to k1, 11 to h, 17 to l1, 23 to i and 28 to m1.
 */
package app.dispatch3;

import yads.tb3;

public final class Tb3ResultSupplier implements functions.Action {

    public final int selector;
    public final tb3 source;

    public Tb3ResultSupplier(tb3 source, int selector) {
        this.selector = selector;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0: return tb3.r0(this.source);
            case 1: return tb3.t0(this.source);
            case 2: return tb3.u0(this.source);
            case 3: return tb3.v0(this.source);
            case 4: return tb3.w0(this.source);
            case 5: return tb3.x0(this.source);
            case 6: return tb3.k1(this.source);
            case 7: return tb3.y0(this.source);
            case 8: return tb3.z0(this.source);
            case 9: return tb3.A0(this.source);
            case 10: return tb3.B0(this.source);
            case 11: return tb3.h(this.source);
            case 12: return tb3.C0(this.source);
            case 13: return tb3.D0(this.source);
            case 14: return tb3.E0(this.source);
            case 15: return tb3.F0(this.source);
            case 16: return tb3.G0(this.source);
            case 17: return tb3.l1(this.source);
            case 18: return tb3.H0(this.source);
            case 19: return tb3.I0(this.source);
            case 20: return tb3.J0(this.source);
            // Here 21 maps to L0 and 22 to K0, the reverse of their name order, so a changed
            // number must stay paired with its routine.
            case 21: return tb3.L0(this.source);
            case 22: return tb3.K0(this.source);
            case 23: return tb3.i(this.source);
            case 24: return tb3.N0(this.source);
            case 25: return tb3.P0(this.source);
            case 26: return tb3.Q0(this.source);
            case 27: return tb3.S0(this.source);
            case 28: return tb3.m1(this.source);
            // Any selector outside 0 to 28, including negatives, reaches R0, which by name sits
            // between P0 and S0.
            default: return tb3.R0(this.source);
        }
    }
}
