/*
 * Returns a View from a captured argument whose expected type depends on the opcode: opcodes 0 to
 * 16 cast it to ey1 and call one ey1 method each, while every other opcode casts it to gt1 and
 * calls gt1.a. The argument is held as Object, so a mismatch between opcode and argument type
 * shows up only when a() runs, as a ClassCastException.
 */
package app.dispatch3;

import android.view.View;

import yads.c56;
import yads.ey1;
import yads.gt1;

// Supplies a View from the captured ey1 (modes 0-16) or gt1 (other modes).
public final class ViewSupplier implements c56 {
    /**
     * Takes the opcode first and the argument second; nothing here checks that the two fit
     * together.
     */
    public ViewSupplier(int opcode, Object argument) {
        super();
        this.opcode= opcode;
        this.argument = argument;
    }
  @Override
    public View a() {
        switch(this.opcode) {
            case 0: {
              return ey1.a(((ey1)this.argument));
            }
            case 1: {
              return ey1.k(((ey1)this.argument));
            }
            case 2: {
              return ey1.l(((ey1)this.argument));
            }
            case 3: {
              return ey1.m(((ey1)this.argument));
            }
            case 4: {
              return ey1.n(((ey1)this.argument));
                }
            case 5: {
                return ey1.o(((ey1)this.argument));
            }
            case 6: {
                return ey1.p(((ey1)this.argument));
            }
            case 7: {
                return ey1.q(((ey1)this.argument));
            }
            case 8: {
                return ey1.c(((ey1)this.argument));
            }
            case 9: {
                return ey1.d(((ey1)this.argument));
            }
            case 10: {
                return ey1.e(((ey1)this.argument));
            }
            case 11: {
                return ey1.f(((ey1)this.argument));
            }
            // Listing 13 before 12 is harmless because labels match by value: 12 calls ey1.g and
            // 13 calls ey1.h.
            case 13: {
                return ey1.h(((ey1)this.argument));
            }
            case 12: {
                return ey1.g(((ey1)this.argument));
            }
            case 14: {
                return ey1.i(((ey1)this.argument));
            }
            case 15: {
                return ey1.b(((ey1)this.argument));
            }
            case 16: {
                return ey1.j(((ey1)this.argument));
            }
        }

        return gt1.a((gt1)this.argument);

    }

    public final Object argument;
    public final int opcode;
}
