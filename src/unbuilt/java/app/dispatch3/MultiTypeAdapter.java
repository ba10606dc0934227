/*
 * Serves several callback interfaces from one object, with the int mode fixed at construction
 * picking which static helper each callback forwards to. a_5 unboxes its argument by mode and
 * returns a boolean test, b(View, ...) forwards insets to one of three jf2 methods, b_4 returns an
 * array from j86 or l0_2, and a(List) picks j81 or jl1. A mode matters only to the callbacks whose
 * switch lists it, and the no-argument b() ignores mode entirely.
 */
package app.dispatch3;

import android.view.View;

import java.util.List;
import java.util.NoSuchElementException;

import yads.is1;
import yads.j81;
import yads.j86;
import yads.jf2;
import yads.jk3;
import yads.jl1;
import yads.jy2;
import yads.jz1;
import yads.kv1;
import yads.kx0;
import yads.lc1;
import yads.lt1;
import yads.lu5;
import yads.te3;
import yads.u82;
import yads.z82;

// Implements several callback interfaces at once; each call is delegated according to mode.
public final class MultiTypeAdapter implements lu5, te3, z82, d0.p_2, jk3, yads.d3_2, kx0 {
    public MultiTypeAdapter(int mode) {
        super();
        this.mode = mode;

    }
  public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    /**
     * Appends i to prefix, so prefix "index " with 3 gives the message "index 3"; like the other
     * static helpers it always throws and ignores mode.
     */
    public static void throwIllegalState(int i, String prefix) {
        throw new IllegalStateException(prefix + i);
    }

    /**
     * Joins prefix, a and b in that order; concatenation renders a null a or b as "null".
     */
    public static void throwIllegalState(Object a,Object b, String prefix) {
        throw new IllegalStateException(prefix+a + b);
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Unlisted modes such as 1, 7 to 12, 14, 18 and 23 to 26 reach the default and need a Double
     * for lt1.a. A wrong boxed type throws ClassCastException; cases that call doubleValue or
     * longValue throw NullPointerException on null, while cases 19 to 22 pass the cast object
     * without unboxing.
     */
    @Override
    public boolean a_5(Object value) {
        switch (mode) {
            case 0 -> {
                return is1.a(((Double)value).doubleValue());
            }
            case 2 -> {
                return j81.a(((Double)value).doubleValue());
            }
            case 3 -> {
                return j81.a(((Long)value).longValue());
            }
            case 4 -> {
                return j81.b(((Long)value).longValue());
            }
            case 5 -> {
                return j81.c(((Long)value).longValue());
            }
            case 6 -> {
                return j81.d(((Long)value).longValue());
            }
            case 13 -> {
                return jl1.c(((Long)value).longValue());
            }
            case 15 -> {
                return jl1.a(((Double)value).doubleValue());
            }
            case 16 -> {
                return jl1.a(((Long)value).longValue());
            }
            case 17 -> {
                return jl1.b(((Long)value).longValue());
            }
            case 19 -> {
                return jz1.a((Long)value);
            }
            case 20 -> {
                return jz1.b((Long)value);
            }
            case 21 -> {
                return jz1.c((Long)value);
            }
            case 22 -> {
                return kv1.a((Double)value);
            }
            case 27 -> {
                return lc1.a((String)value);
            }
            default -> {
                return lt1.a(((Double)value).doubleValue());
            }
        }
    }

    @Override
    public d0.n1_2 b(View view, d0.n1_2 insets) {
        // Only modes 9 and 10 are named; every other mode uses jf2.c.
        switch(this.mode) {
            case 9: {
                return jf2.a(view, insets);
            }
            case 10: {
                return jf2.b(view, insets);
            }
        }

        return jf2.c(view, insets);
    }

    @Override
    public u82[] b_4() {
        // Mode 8 selects j86.a; all other modes return l0_2.a.
        if(this.mode == 8) {
            return j86.a();
        }

        return yads.l0_2.a();
    }

    @Override
    public void b() {
        jy2.b();
    }

    @Override
    public boolean a(List list) {

        int opcode = mode;
        switch (opcode){
            // Mode 7 routes the list to j81; every other mode to jl1.
            case 7 ->{ return    j81.a(list);}
            default ->{ return  jl1.a(list);}
        }


    }

    public final int mode;
}
