/*
 * Adapts one f62 delegate to three interfaces. The two-argument a and the one-argument invoke cast
 * their object to ui4 before forwarding, while b passes the listener through unchanged.
 */
package app.dispatch3;

import yads.f62;
import yads.j62;
import yads.k62;
import yads.ue3;
import yads.ui4;
import yads.ve3;
import yads.wd2;

public final class DelegatingListener
implements ve3,
k62,
ue3 {
    public final f62 delegate;

    public DelegatingListener(f62 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void a(Object object, wd2 info) {
        this.delegate.a((ui4)object, info);
    }

    public void b(j62 listener) {
        this.delegate.b(listener);
    }

    @Override
    public void invoke(Object object) {
        this.delegate.b((ui4)object);
    }
}
