/*
 * Two-argument function that passes the stored gz2 helper and both arguments to an overload of
 * gz2.a. Kind 0 casts the first argument to g44 and any other kind to vz3; the second is always
 * cast to u24.
 */
package app.dispatch3;

import functions.SelectionPredicate;
import yads.g44;
import yads.gz2;
import yads.u24;
import yads.vz3;

public final class PairMapper implements SelectionPredicate {
    public final int kind;
    public final gz2 helper;

    public PairMapper(gz2 configHelper, int i) {
        this.kind = i;
        this.helper = configHelper;
    }

    @Override // functions.SelectionPredicate
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return gz2.a(this.helper, (g44) obj, (u24) obj2);
            default:
                return gz2.a(this.helper, (vz3) obj, (u24) obj2);
        }
    }
}
