/*
 * ThreadFactory that names each new thread after the stored prefix: selector 0 hands creation to
 * ut5.a, and any other selector builds the Thread directly.
 */
package app.dispatch3;

import java.util.concurrent.ThreadFactory;

import yads.ut5;

public final class ThreadFactoryImpl implements ThreadFactory {
    public final int selector;
    public final String prefix;
    public ThreadFactoryImpl(String prefix, int selector) {
        this.selector = selector;
        this.prefix = prefix;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        switch (selector) {
            case 0: return ut5.a(prefix,runnable);
            // Priority 10 is Thread.MAX_PRIORITY. Every thread from this branch gets the bare
            // prefix as its name, with no counter appended.
            default: var x = new Thread(runnable, prefix); x.setPriority(10); return x;
        }
    }
}
