package app.dispatch3;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory
        implements ThreadFactory {

    public final int kind;
    public final String name;
    public final boolean daemon;

    public NamedThreadFactory(int kind,
                       String name, boolean daemon) {
        this.kind = kind;
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(
            Runnable runnable) {
        // Every kind builds a plain thread here. All threads from one factory share the same name.
        switch (this.kind) {
            default:
                Thread t = new Thread(runnable, this.name);
                // setDaemon is allowed only before start. The thread is returned unstarted, so the
                // caller starts it.
                t.setDaemon(this.daemon);
                return t;
        }
    }
}
