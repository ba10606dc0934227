/*
 * Supplier that returns the result of a static az2 method applied to its stored target: az2.l for
 * kind 0 and az2.D for any other kind.
 */
package app.dispatch3;

import functions.Action;
import yads.az2;

public final class ContextSupplier implements Action {
    public final int kind;
    public final az2 target;

    public ContextSupplier(az2 responseHandler, int i) {
        this.kind = i;
        this.target = responseHandler;
    }

    @Override // functions.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return az2.l(this.target);
            default:
                return az2.D(this.target);
        }
    }
}
