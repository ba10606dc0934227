/*
 * Serves several callback interfaces from one object, with the mode set at construction picking
 * the static helper each call forwards to. a(List) chooses r31 or rd1, a(Bundle) builds an iy
 * through one of four factories, a(Object) casts to dk3 and returns an int from rk3, and a_5 tests
 * a Long or Double and returns a boolean. The five-int a(...) ignores mode and always calls qs2.b.
 */
package app.dispatch3;

import android.os.Bundle;

import java.io.IOException;
import java.util.List;

import yads.dk3;
import yads.h14;
import yads.hy;
import yads.iy;
import yads.lu5;
import yads.os2;
import yads.q61;
import yads.q6_2;
import yads.qa1;
import yads.qk1;
import yads.qk3;
import yads.qp5;
import yads.qs2;
import yads.qt1;
import yads.r31;
import yads.r6_2;
import yads.rd1;
import yads.rk3;
import yads.rl3;
import yads.ru1;
import yads.te3;
import yads.uk5;

// Implements several callback interfaces at once; each call is delegated according to mode.
public final class MultiTypeHandler implements hy,lu5, qa1, os2, te3, h14, uk5,qk3 {

    public MultiTypeHandler(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public boolean a(List list) {

      // Mode 16 uses r31; any other mode uses rd1.
      switch (mode){
          case 16 -> {
              return r31.a(list);
          }
          default -> {
              return rd1.a(list);
          }
      }


}

    @Override
    public iy a(Bundle bundle){
        int currentMode = this.mode;
        // Modes 0, 7 and 18 pick q6_2, qp5 and r6_2; every other mode falls through to rl3.a.
        if(currentMode==0){
           return q6_2.a(bundle);

        }if(currentMode==7){
           return qp5.a(bundle);

        }if(currentMode==18){

           return r6_2.a(bundle);

        }
        return rl3.a(bundle);

    }

    @Override
    public boolean a(int component1, int component2, int component3, int component4, int component5) {
        return qs2.b(component1, component2, component3, component4, component5);
    }

    @Override
     public int a(Object p0) {
        {

            dk3 input;
            // The cast runs before the mode is read, so a non-dk3 argument throws
            // ClassCastException in every mode.
            input = (dk3) p0;
            int currentMode;
                currentMode =    this.mode;
                        // Mode 25 uses rk3.a; all other modes use rk3.b.
                        if(currentMode == 25) {

                           return rk3.a(input);
                        }

                        return rk3.b(input);


        }
    }


    @Override
    public boolean a_5(Object obj) {
        int opcode = this. mode;

        // Cases 1, 4, 5 and 6 pass the boxed value without unboxing, so a null reaches the helper
        // there, while the other cases throw NullPointerException on null. Unlisted modes,
        // including 0, 2, 7, 8, 14 to 18 and 23 to 27, go to ru1.a and need a Long.
        switch (opcode) {
            case 1 -> {
                return q61.a(((Long)obj));
            }
            case 3 -> {
                return qk1.a(((Double)obj).doubleValue());
            }
            case 4 -> {
                return qk1.b(((Double)obj));
            }
            case 5 -> {
                return qk1.c(((Double)obj));
            }
            case 6 -> {
                return qk1.d(((Double)obj));
            }
            case 9 -> {
                return qt1.a(((Long)obj).longValue());
            }
            case 10 -> {
                return qt1.b(((Long)obj).longValue());
            }
            case 11 -> {
                return qt1.c(((Long)obj).longValue());
            }
            case 12 -> {
                return qt1.d(((Long)obj).longValue());
            }
            case 13 -> {
                return qt1.e(((Long)obj).longValue());
            }
            case 19 -> {
                return rd1.a(((Double)obj).doubleValue());
            }
            case 20 -> {
                return rd1.a(((Long)obj).longValue());
            }
            case 21 -> {
                return rd1.b(((Long)obj).longValue());
            }
            case 22 -> {
                return rd1.c(((Long)obj).longValue());
            }
            case 28 -> {
                return ru1.a(((Double)obj).doubleValue());
            }
            default -> {
                return ru1.a(((Long)obj).longValue());
            }
        }
    }

    // Always throws: reports that the declared content length and the stream length differ.
    public static void expectToEqual(int streamLength, long contentLength) throws IOException {
        // Puts the content length first, so streamLength 10 with contentLength 12 yields
        // "Content-Length (12) and stream length (10) disagree".
        throw new IOException("Content-Length (" + contentLength + ") and stream length (" + streamLength + ") disagree");
    }

    /**
     * Always throws IllegalStateException with the given message, whatever the mode.
     */
    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public final int mode;
}
