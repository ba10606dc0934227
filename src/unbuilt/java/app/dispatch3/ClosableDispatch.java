/*
 * pw0 close action that picks one of three static calls by selector: 0 and 1 go to two bv5.a
 * overloads, and any other value goes to e82.a. The first constructor takes the selector from the
 * caller with a String payload. The second fixes selector 1 with a List payload.
 */
package app.dispatch3;

import java.util.List;

import bb.a_2;
import bb.l_2;
import na.c_2;
import yads.bv5;
import yads.e82;
import yads.pw0;

public final class ClosableDispatch implements pw0 {
    public final c_2 callback;
    public final Object target;
    public final Object payload;
    public final int selector;

    public ClosableDispatch(Object target, String payload, c_2 callback, int selector) {
        this.selector = selector;
        this.target = target;
        this.payload = payload;
        this.callback = callback;
    }
    /**
     * Fixed to selector 1, so case 1 in close can cast the payload back to List.
     */
    public ClosableDispatch(List payload, bv5 target, l_2 callback) {
        this.selector = 1;
        this.payload = payload;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void close() {
        switch (selector) {
            // callback is stored as c_2 but cast per branch to l_2 or a_2, so the caller must
            // supply the kind the chosen branch expects, or close throws ClassCastException.
            case 0: bv5.a((bv5) target, (String) payload, (l_2) callback); return;
            case 1: bv5.a((List)payload, (bv5) target, (l_2) callback); return;
            default: e82.a((e82) target, (String) payload, (a_2) callback); return;
        }
    }
}
