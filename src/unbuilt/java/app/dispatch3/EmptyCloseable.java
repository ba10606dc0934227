/*
 * close delegates to the static pw0.d and holds no state of its own.
 */
package app.dispatch3;

import yads.pw0;

public final class EmptyCloseable implements pw0 {

    @Override
    public final void close() {
        pw0.d();
    }
}
