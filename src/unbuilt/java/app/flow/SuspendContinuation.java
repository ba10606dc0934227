/*
 * Continuation frame for ServiceCallback.processEntries. It keeps that method's locals in the L$
 * fields and the resumed value in result across suspension points.
 */
package app.flow;

import java.util.Iterator;
import java.util.Map;

public final class SuspendContinuation extends ta.c_2 {
    public final ServiceCallback this$0;

    public Map L$0;
    public Iterator L$1;
    public EntryState L$2;
    public Map L$3;
    public Object L$4;
    public int label;
    public Object result;
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before re-entering processEntries with this same frame. This
        // lets processEntries tell a resumption apart from a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.processEntries(this);
    }

    public SuspendContinuation(ServiceCallback serviceCallback, ta.c_2 continuation) {
        super(continuation);
        this.this$0 = serviceCallback;
    }

}
