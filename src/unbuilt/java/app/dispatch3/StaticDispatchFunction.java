/*
 * Stateless one-argument function that routes its argument to one of 30 static calls by selector;
 * 29 and any value outside 0 to 28 reach u42.a. Selectors 2, 19, 27 and 28 cast to String, 14
 * casts to o50 and 20 casts to vg2; the rest pass the raw Object.
 */
package app.dispatch3;

import bb.l_2;
import yads.o50;
import yads.ro1;
import yads.ro4;
import yads.rq1;
import yads.ru1;
import yads.rz0;
import yads.s50;
import yads.sp1;
import yads.sw1;
import yads.tc1;
import yads.tg2;
import yads.tk1;
import yads.to0;
import yads.tr1;
import yads.tt1;
import yads.u21;
import yads.u42;
import yads.vg2;

public final class StaticDispatchFunction implements l_2 {
    public final int selector;
    public StaticDispatchFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(final Object arg) {
        switch (selector) {
            case 0:  return ro1.a(arg);
            case 1:  return ro4.a(arg);
            case 2:  return rq1.a((String) arg);
            // Selectors 3 through 12 all reach ru1, one method each, from ru1.a to ru1.j.
            case 3:  return ru1.a(arg);
            case 4:  return ru1.b(arg);
            case 5:  return ru1.c(arg);
            case 6:  return ru1.d(arg);
            case 7:  return ru1.e(arg);
            case 8:  return ru1.f(arg);
            case 9:  return ru1.g(arg);
            case 10: return ru1.h(arg);
            case 11: return ru1.i(arg);
            case 12: return ru1.j(arg);
            case 13: return rz0.a(arg);
            case 14: return s50.a((o50) arg);
            case 15: return sp1.a(arg);
            case 16: return sp1.b(arg);
            case 17: return sp1.c(arg);
            case 18: return sw1.a(arg);
            case 19: return tc1.a((String) arg);
            case 20: return tg2.a((vg2) arg);
            case 21: return tk1.a(arg);
            // Selector 22 is the only branch that inspects its argument: null goes to to0.a(null),
            // while any non-null value calls Tracer.trace and returns null without reaching to0.
            case 22: {
                if (arg == null)
                    return to0.a(null);
                else {
                    Tracer.trace();
                    return null;
                }
            }
            case 23: return tr1.a(arg);
            case 24: return tr1.b(arg);
            case 25: return tr1.c(arg);
            case 26: return tr1.d(arg);
            case 27: return tt1.a((String) arg);
            case 28: return u21.a((String) arg);
            default: return u42.a(arg);
        }
    }
}
