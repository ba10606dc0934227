/*
 * Pre-draw listener that forwards to one of three static handlers chosen by opcode, casting target
 * to the type that handler takes; the handler's boolean is returned unchanged and decides whether
 * the frame draws.
 */
package app.dispatch2;

import android.view.ViewTreeObserver;

import com.vungle.ads.internal.b1_2;

import functions.Action;

import yads.lc4;
import yads.w35;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int opcode;
    public final Object target;

    public PreDrawListener(int opcode, Object target) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final boolean onPreDraw() {
        switch (this.opcode) {
            case 0:
                return b1_2.a((b1_2) this.target);
            case 1:
                return lc4.a((Action) this.target);
            // Any opcode other than 0 or 1 casts target to w35.
            default:
                return w35.a((w35) this.target);
        }
    }
}
