/*
 * One-argument function that casts its argument to Boolean and passes it with the owner to hb5.a
 * when selector is 0, otherwise to hb5.b, returning that result.
 */
package app.dispatch3;

import bb.l_2;
import yads.hb5;

public final class BooleanFunctionDispatch implements l_2 {
    public final int selector;
    public final hb5 owner;
    public BooleanFunctionDispatch(hb5 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object arg) {
        switch (selector) {
            case 0: return hb5.a(owner, (Boolean)arg);
            default: return hb5.b(owner, (Boolean)arg);
        }
    }
}
