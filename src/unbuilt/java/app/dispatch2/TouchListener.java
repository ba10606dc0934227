/*
 * Touch listener that passes the view and event to one of four static handlers chosen by opcode,
 * with target cast to the type that handler takes; the handler's return value tells the platform
 * whether the touch was consumed.
 */
package app.dispatch2;

import android.view.MotionEvent;
import android.view.View;

import functions.SelectionPredicate;

import com.vungle.ads.internal.n1_2;
import com.vungle.ads.internal.ui.view.j_2;

import java.util.ArrayList;

import yads.fp1;
import yads.zy0;

public final class TouchListener implements View.OnTouchListener {
    public final int opcode;
    public final Object target;

    /**
     * Opcode and target must agree, because a mismatched target type is found only when a touch
     * arrives.
     */
    public TouchListener(int opcode, Object target) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.opcode) {
            case 0:
                return n1_2.a((n1_2) this.target, view, motionEvent);
            case 1:
                return fp1.a((SelectionPredicate) this.target, view, motionEvent);
            case 2:
                return zy0.a((ArrayList) this.target, view, motionEvent);
            // Every opcode above 2 lands here, so target must be a j_2 or the cast throws
            // ClassCastException.
            default:
                return j_2.a((j_2) this.target, view, motionEvent);
        }
    }
}
