/*
 * Implements eight callback interfaces in one class; the mode given at construction picks which
 * static helper some callbacks forward to. a_5 reads its argument as a Long (a Double for mode 10)
 * and returns a helper's boolean, and a(List) and a(Bundle) also switch on mode. b_4, c and
 * applyWindowInsets call the same helper whatever the mode. Three static helpers throw
 * IllegalStateException, SSLPeerUnverifiedException or AssertionError.
 */
package app.dispatch3;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import yads.hy;
import yads.iy;
import yads.lt1;
import yads.lu5;
import yads.ma1;
import yads.md1;
import yads.md2;
import yads.mk5;
import yads.mw2;
import yads.n51;
import yads.nc_2;
import yads.nl3;
import yads.ob1;
import yads.om1;
import yads.oy0;
import yads.oz4;
import yads.p90;
import yads.pq1;
import yads.pu1;
import yads.pz4;
import yads.q10;
import yads.qn1;
import yads.te3;
import yads.u82;
import yads.z82;

public final class MultiDispatcher
implements lu5,
te3,
q10,
z82,
hy,
viewcompat.InsetsListener,
qn1,
p90 {
    public final int mode;

    public MultiDispatcher(int mode) {
        this.mode = mode;
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    public static void throwPeerUnverified(Object value, String message) {
        try {
            // The message is the given text followed by the value's string form, e.g. "peer: " and
            // 42 give "peer: 42". sneakyThrow then rethrows this checked exception without a
            // throws clause.
            throw new SSLPeerUnverifiedException(new StringBuilder(message).append(value).toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void throwAssertion(String message, Throwable cause) {
        throw new AssertionError(message, cause);
    }

    @Override
    public boolean a_5(Object object) {
        switch (this.mode) {
            case 27: {
                // Modes 27, 25, 24, 12, 11, 3, 2 and 0 unbox to a primitive long, so a null
                // argument throws NullPointerException. Modes 21, 17, 16, 9, 8 and 7 pass the
                // boxed Long on.
                return pq1.a(((Long)object).longValue());
            }
            case 25: {
                return oy0.b(((Long)object).longValue());
            }
            case 24: {
                return oy0.a(((Long)object).longValue());
            }
            case 21: {
                return ob1.a((Long)object);
            }
            case 17: {
                return n51.a((Long)object);
            }
            case 16: {
                return mw2.a((Long)object);
            }
            case 12: {
                return md1.b(((Long)object).longValue());
            }
            case 11: {
                return md1.a(((Long)object).longValue());
            }
            case 10: {
                // Mode 10 is the only mode that takes a Double; a Long here throws
                // ClassCastException.
                return md1.a(((Double)object).doubleValue());
            }
            case 9: {
                return ma1.c((Long)object);
            }
            case 8: {
                return ma1.b((Long)object);
            }
            case 7: {
                return ma1.a((Long)object);
            }
            case 3: {
                return lt1.c(((Long)object).longValue());
            }
            case 2: {
                return lt1.b(((Long)object).longValue());
            }
            case 0: {
                return lt1.a(((Long)object).longValue());
            }
        }
        // Any other mode, such as 1 or 26, unboxes a Long for pu1.a.
        return pu1.a(((Long)object).longValue());
    }

    @Override
    public u82[] b_4() {
        return md2.a();
    }

    public void c(Object object) {
        pz4.a((oz4)object);
    }

    @Override
    public viewcompat.ViewInsets applyWindowInsets(View view, viewcompat.ViewInsets insets) {
        return nc_2.a(view, insets);
    }

    @Override
    public iy a(Bundle bundle) {
        switch (this.mode) {
            default: {
                // Only mode 15 uses mk5.b; every other mode uses nl3.a.
                return nl3.a(bundle);
            }
            case 15: 
        }
        return mk5.b(bundle);
    }

    @Override
    public boolean a(List list) {
        switch (this.mode) {
            default: {
                // Mode 13 goes to md1.a, mode 4 to lt1.b, mode 1 to lt1.a, and every other mode to
                // om1.a.
                return om1.a(list);
            }
            case 13: {
                return md1.a(list);
            }
            case 4: {
                return lt1.b(list);
            }
            case 1: 
        }
        return lt1.a(list);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
