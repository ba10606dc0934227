/*
 * Converts one input to one output by forwarding it to a static converter chosen by the mode fixed
 * at construction. Most branches first cast the input to the type that converter takes, such as
 * String, Rect, DisplayMetrics, WeakReference or model.Item. Modes 0 to 28 each name a converter,
 * and any other mode treats the input as DisplayMetrics for y56.a. Pairing a mode with the wrong
 * input type throws ClassCastException when invoke runs.
 */
package app.dispatch3;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;

import yads.f76;
import yads.g63;
import yads.o50;
import yads.u42;
import yads.ub3;
import yads.uo5;
import yads.uq1;
import yads.uz0;
import yads.va1;
import yads.vk1;
import yads.vs1;
import yads.w01;
import yads.w21;
import yads.wt1;
import yads.x63;
import yads.xa1;
import yads.xb1;
import yads.xb3;
import yads.xh4;
import yads.xk1;
import yads.xz0;
import yads.y01;
import yads.y21;
import yads.y50;
import yads.y56;

public final class ConverterFunction
implements functions.Function {
    /**
     * Fixed for the instance's lifetime, so one instance always converts the same way.
     */
    public final int mode;

    public ConverterFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.mode) {
            // Modes 26 to 28 and the fallback all use y56.a or y56.b; each of these has one
            // overload for Rect and one for DisplayMetrics, and the cast picks which overload
            // runs.
            case 28: {
                return y56.a((Rect)object);
            }
            case 27: {
                return y56.b((DisplayMetrics)object);
            }
            case 26: {
                return y56.b((Rect)object);
            }
            case 25: {
                return y50.a((o50)object);
            }
            case 24: {
                return y21.a((String)object);
            }
            case 23: {
                // Modes 22 and 23 pass the WeakReference itself, not its referent, so the
                // converter handles the case where the reference has been cleared.
                return yads.y1_2.b((WeakReference)object);
            }
            case 22: {
                return yads.y1_2.a((WeakReference)object);
            }
            case 21: {
                return y01.a((String)object);
            }
            case 20: {
                // Modes 20, 16, 11, 10, 9, 8, 6, 4, 3, 1 and 0 pass the input on uncast, leaving
                // any type check to the converter.
                return xz0.a(object);
            }
            case 19: {
                return xk1.a((String)object);
            }
            case 18: {
                return xh4.a((model.Item)object);
            }
            case 17: {
                return xb3.a((model.Item)object);
            }
            case 16: {
                return xb1.a(object);
            }
            case 15: {
                return xa1.a((String)object);
            }
            case 14: {
                return x63.a((g63)object);
            }
            case 13: {
                return wt1.a((String)object);
            }
            case 12: {
                return w21.a((String)object);
            }
            case 11: {
                return w01.a(object);
            }
            case 10: {
                return vs1.c(object);
            }
            case 9: {
                return vs1.b(object);
            }
            case 8: {
                return vs1.a(object);
            }
            case 7: {
                return vk1.a((String)object);
            }
            case 6: {
                return va1.a(object);
            }
            case 5: {
                return uz0.a((String)object);
            }
            case 4: {
                return uq1.b(object);
            }
            case 3: {
                return uq1.a(object);
            }
            case 2: {
                return uo5.a((f76)object);
            }
            case 1: {
                return ub3.b(object);
            }
            case 0: {
                return u42.c(object);
            }
        }
        // Reached by any mode outside 0 to 28, e.g. 29 or -1.
        return y56.a((DisplayMetrics)object);
    }
}
