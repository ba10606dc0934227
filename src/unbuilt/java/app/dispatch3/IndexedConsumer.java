/*
 * Consumer that passes its stored target, a fixed index and the argument cast to ui4 to f62.a for
 * kind 0, or to f62.b for any other kind.
 */
package app.dispatch3;

import yads.f62;
import yads.ki4;
import yads.ue3;
import yads.ui4;

public final class IndexedConsumer implements ue3 {
    public final int kind;
    public final ki4 target;
    public final int index;

    /**
     * Index comes before kind here: (t, 3, 1) stores index 3 and kind 1.
     */
    public IndexedConsumer(ki4 indexedTarget, int i, int i2) {
        this.kind = i2;
        this.target = indexedTarget;
        this.index = i;
    }

    @Override // yads.ue3
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 0:
                f62.a(this.target, this.index, (ui4) obj);
                return;
            default:
                f62.b(this.target, this.index, (ui4) obj);
                return;
        }
    }
}
