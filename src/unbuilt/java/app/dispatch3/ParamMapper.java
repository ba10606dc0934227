/*
 * Function that hands the stored qx2 target and its argument to an overload of qx2.a, casting the
 * argument to s9_2 for kind 0 and to t9 for any other kind.
 */
package app.dispatch3;

import functions.Function;
import yads.qx2;
import yads.s9_2;
import yads.t9;

public final class ParamMapper implements Function {
    public final int kind;
    public final qx2 target;

    public ParamMapper(qx2 valueSource2, int i) {
        this.kind = i;
        this.target = valueSource2;
    }

    @Override // functions.Function
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return qx2.a(this.target, (s9_2) obj);
            default:
                return qx2.a(this.target, (t9) obj);
        }
    }
}
