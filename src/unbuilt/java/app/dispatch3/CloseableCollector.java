/*
 * pw0 close action that holds two lists, a bv5 sink and an l_2 action, and hands all four to bv5.a
 * on close.
 */
package app.dispatch3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bb.l_2;
import yads.bv5;
import yads.pw0;

public final class CloseableCollector implements pw0 {
    public final List entries;
    public final l_2 action;
    public final bv5 sink;
    public final ArrayList buffer;

    public CloseableCollector(
            ArrayList buffer,
            ArrayList entries,
            bv5 sink,
            l_2 action) {
        // The first list goes into entries and the second into buffer, and close passes entries
        // then buffer, so bv5.a receives them in constructor order.
        this.entries = buffer;
        this.buffer = entries;
        this.sink = sink;
        this.action = action;
    }

    @Override
    public final void close() throws IOException {
        bv5.a(entries, buffer, sink, action);
    }
}
