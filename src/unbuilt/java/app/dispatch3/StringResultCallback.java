/*
 * WebView value callback that casts the received value to String and forwards it with the stored
 * holder. Kind 0 calls db3.a; any other kind first casts the holder to Listener, throwing
 * ClassCastException if it is not one, then calls fb3.a.
 */
package app.dispatch3;

import android.webkit.ValueCallback;

import listeners.Holder;
import listeners.Listener;

import yads.db3;
import yads.fb3;

public final class StringResultCallback implements ValueCallback {
    public final int kind;
    public final Holder target;

    public StringResultCallback(Holder holder, int i) {
        this.kind = i;
        this.target = holder;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        switch (this.kind) {
            case 0:
                db3.a(this.target, (String) obj);
                return;
            default:
                fb3.a((Listener) this.target, (String) obj);
                return;
        }
    }
}
