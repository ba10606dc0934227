/*
 * Handler.Callback that passes each Message to the delegate's a method, treating the delegate as
 * xe3 for selector 0 and as z02 otherwise; the returned boolean tells Handler whether the message
 * was handled.
 */
package app.dispatch3;

import android.os.Handler;
import android.os.Message;

import yads.xe3;
import yads.z02;

public final class HandlerDispatch implements Handler.Callback {
    public final Object delegate;
    public final int selector;
    public HandlerDispatch(int selector, Object delegate) {
        this.selector = selector;
        this.delegate = delegate;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (selector) {
            case 0: return ((xe3)delegate).a(msg);
            default: return ((z02)delegate).a(msg);
        }
    }
}
