package app.dispatch3;

import functions.Function;
import yads.s9_2;
import yads.t9;
import yads.ty2;

/**
 * ParamMapperAlt hands the stored ty2 target and its argument to an overload of ty2.a. Kind 0
 * casts to t9 and any other kind to s9_2, so a mismatched argument throws ClassCastException.
 */
public final class ParamMapperAlt implements Function {
    public final int kind;
    public final ty2 target;

    public ParamMapperAlt(ty2 valueSourceAlt, int i) {
        this.kind = i;
        this.target = valueSourceAlt;
    }

    @Override // functions.Function
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return ty2.a(this.target, (t9) obj);
            default:
                return ty2.a(this.target, (s9_2) obj);
        }
    }
}
