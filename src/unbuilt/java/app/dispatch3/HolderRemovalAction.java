package app.dispatch3;

import ads.DisplayCounters;
import bb.a_2;
import na.v_2;
import yads.ok5;

public final class HolderRemovalAction implements a_2 {
    public final Object holder;
    public final long key;
    public final int selector;
    public HolderRemovalAction(Object holder, long key, int selector) {
        this.selector = selector;
        this.holder = holder;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        switch(selector) {
            // Selector 0 needs an ok5 holder and any other value needs a DisplayCounters.
            case 0:
                return ok5.a((ok5) holder, key);
            default:
                ((DisplayCounters)holder).entries.remove(Long.valueOf(key));
                return v_2.a;
        }
    }
}
