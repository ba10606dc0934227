/*
 * Function bound to a wx2 owner that calls one of two wx2.a overloads: selector 0 casts the
 * argument to t9 and any other selector casts it to s9_2.
 */
package app.dispatch3;

import bb.l_2;
import yads.s9_2;
import yads.t9;
import yads.wx2;

public final class OwnerDispatchFunction implements l_2 {
    public final wx2 owner;
    public final int selector;
    public OwnerDispatchFunction(wx2 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object arg) {
        switch (selector) {
            // The overload is fixed at compile time by the cast type, so both cases share the name
            // a but reach different methods.
            case 0:  return wx2.a(owner, (t9) arg);
            default: return wx2.a(owner, (s9_2) arg);
        }
    }
}
