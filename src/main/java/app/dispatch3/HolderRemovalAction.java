/*
 * Kotlin no-argument callback that, when invoked, drops the entry for the stored long key from a
 * DisplayCounters holder's counts; the selector is stored, but every value takes the same single
 * branch.
 */
package app.dispatch3;

import ads.DisplayCounters;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HolderRemovalAction implements Function0 {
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
            // Removes a load waiting at a provider's init gate (DisplayCounters).
            default:
                ((DisplayCounters)holder).counts.remove(Long.valueOf(key));
                // Function0 must return an object, so Unit.INSTANCE marks the call as producing no
                // result.
                return Unit.INSTANCE;
        }
    }
}
