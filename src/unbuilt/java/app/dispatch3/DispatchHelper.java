/*
 * Implements seven interfaces in one class, and an integer selector fixed at construction decides
 * which static routine each interface method forwards to. Each method checks its own set of
 * selector values and has a default branch, so a selector that means nothing to a method still
 * reaches that method's default routine. Three static helpers throw exceptions whose message is
 * built from a string and a number.
 */
package app.dispatch3;

import android.os.Bundle;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

import yads.ao2;
import yads.g91;
import yads.ge2;
import yads.go1;
import yads.gp4;
import yads.he5;
import yads.hp1;
import yads.hy;
import yads.i0_2;
import yads.ic_2;
import yads.io2;
import yads.iq4;
import yads.ir1;
import yads.iy;
import yads.jo2;
import yads.k56;
import yads.lu5;
import yads.m00;
import yads.te3;
import yads.u22;
import yads.u82;
import yads.yn2;
import yads.z82;
import yads.ze4;
import yads.zi3;
import yads.zn2;

public final class DispatchHelper
        implements lu5, te3, m00, hy,
        z82, ao2, jo2 {

    public final int selector;

    public DispatchHelper(int selector) {
        this.selector = selector;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // The generic cast is erased at runtime, so the original throwable passes through
        // unchanged. The RuntimeException return type only lets callers write throw
        // rethrowUnchecked(...).
        throw (T) th;
    }

    public static void throwWithSuffix(int i, String str) throws ze4 {
        // The number is appended to the string, so throwWithSuffix(3, "code ") gives the message
        // "code 3".
        throw new ze4(str + i, null, true, 1);
    }

    public static void throwNullPointer(String str) {
        throw new NullPointerException(str);
    }

    public static void throwIoException(int i, String str) {
        // The checked IOException is thrown and caught here so that it can leave through
        // rethrowUnchecked, even though this method declares no checked exception.
        try {
            throw new IOException(str + i);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public boolean a_5(Object d) {
        switch (selector) {
            // The cast follows the selector: 0 and 20 expect a Double and every other selector
            // expects a Long, so a mismatch throws ClassCastException.
            case 0: return g91.a(((Double) d).doubleValue());
            case 1: return g91.a(((Long) d).longValue());
            case 2: return g91.b(((Long) d).longValue());
            case 14: return hp1.b(((Long) d).longValue());
            case 15: return hp1.c(((Long) d).longValue());
            case 16: return hp1.d(((Long) d).longValue());
            case 18: return hp1.e(((Long) d).longValue());
            case 20: return hp1.a(((Double) d).doubleValue());
            case 21: return hp1.a(((Long) d).longValue());
            case 28: return ir1.a(((Long) d).longValue());
            default: return ir1.b(((Long) d).longValue());
        }
    }

    @Override
    public boolean a(List list) {
        switch (selector) {
            case 3: return g91.a(list);
            case 6: return go1.a(list);
            case 7: return go1.b(list);
            case 17: return hp1.a(list);
            default: return hp1.b(list);
        }
    }

    @Override
    public boolean a(String defaultValue) {
        switch (selector) {
            case 24: return io2.b(defaultValue);
            default: return io2.a(defaultValue);
        }
    }

    @Override
    public iy a(Bundle param) {
        switch (selector) {
            case 5: return ge2.a(param);
            case 11: return he5.b(param);
            default: return iq4.a(param);
        }
    }

    @Override
    public u82[] b_4() {
        switch (selector) {
            case 8: return gp4.a();
            case 22: return i0_2.a();
            default: return ic_2.a();
        }
    }

    @Override
    public k56 a(ViewGroup group, zn2 zn, yn2 yn) {
        switch (selector) {
            // Selector 9 builds a u22 and any other selector builds a zi3, both from the same
            // three arguments.
            case 9: return new u22(group, zn, yn);
            default: return new zi3(group, zn, yn);
        }
    }

}
