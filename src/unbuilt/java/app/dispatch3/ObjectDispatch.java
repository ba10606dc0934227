/*
 * Stateless one-argument function that routes its argument to one of 30 static calls chosen by
 * selector, with no bound owner. Selectors 0 to 28 each name one call, and 29 or any value outside
 * 0 to 28 reaches j32.a. Selectors 5, 11, 17 and 18 cast to String and the default casts to h_2,
 * so a wrong argument type fails with ClassCastException before the target runs.
 */
package app.dispatch3;

import bb.l_2;
import kb.h_2;
import yads.fe1;
import yads.ff1;
import yads.fk1;
import yads.fr1;
import yads.fz1;
import yads.g71;
import yads.g91;
import yads.gw1;
import yads.hf1;
import yads.hp1;
import yads.hy0;
import yads.ir1;
import yads.is1;
import yads.j32;
import yads.j_2;

public final class ObjectDispatch implements l_2 {
    public final int selector;
    public ObjectDispatch(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(final Object arg) {
        switch(selector) {
            case 0:  return fe1.c(arg);
            case 1:  return fe1.d(arg);
            case 2:  return fe1.e(arg);
            case 3:  return fe1.f(arg);
            case 4:  return fe1.g(arg);
            case 5:  return ff1.a((String)arg);
            case 6:  return fk1.a(arg);
            case 7:  return fk1.b(arg);
            case 8:  return fr1.a(arg);
            case 9:  return fr1.b(arg);
            case 10: return fr1.c(arg);
            case 11: return fz1.a((String) arg);
            case 12: return g71.a(arg);
            case 13: return g71.b(arg);
            case 14: return g91.a(arg);
            case 15: return g91.b(arg);
            case 16: return g91.c(arg);
            case 17: return gw1.a((String)arg);
            case 18: return hf1.a((String)arg);
            case 19: return hp1.a(arg);
            case 20: return hp1.b(arg);
            case 21: return hp1.c(arg);
            case 22: return hp1.d(arg);
            case 23: return hp1.e(arg);
            case 24: return hy0.a(arg);
            case 25: return ir1.a(arg);
            case 26: return ir1.b(arg);
            case 27: return is1.a(arg);
            case 28: return j_2.a(arg);
            // Being the default, this branch also catches any mistyped selector, which then needs
            // an h_2 argument.
            default: return j32.a((h_2) arg);
        }
    }
}
