/*
 * Supplier that passes the stored wt4 source to a static a method on one of six classes picked by
 * kind and returns its result: 0 az5, 1 s64, 2 u15, 3 ud3, 4 z44, and any other kind the mediation
 * banner class e_2.
 */
package app.dispatch3;

import functions.Action;
import yads.az5;
import yads.s64;
import yads.u15;
import yads.ud3;
import yads.wt4;
import yads.z44;

public final class SourceSupplier implements Action {
    public final int kind;
    public final wt4 source;

    public SourceSupplier(wt4 sourceHolder, int i) {
        this.kind = i;
        this.source = sourceHolder;
    }

    @Override // functions.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return az5.a(this.source);
            case 1:
                return s64.a(this.source);
            case 2:
                return u15.a(this.source);
            case 3:
                return ud3.a(this.source);
            case 4:
                return z44.a(this.source);
            default:
                return com.monetization.ads.mediation.banner.e_2.a(this.source);
        }
    }
}
