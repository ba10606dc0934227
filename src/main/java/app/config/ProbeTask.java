package app.config;

import kotlin.jvm.functions.Function2;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * Runs a probe, then drops its registry entry if that entry still belongs to this task.
 */
public final class ProbeTask implements Callable {
    public final Function2 loader;
    public final Object argument;
    public final PendingTask entry;
    public final Object key;

    public ProbeTask(
            Function2 loader,
            Object argument,
            PendingTask entry,
            Object key
    ) {
        this.loader = loader;
        this.argument = argument;
        this.entry = entry;
        this.key = key;
    }

    @Override
    public Object call() {
        synchronized (ProbeExecutor.lock) {
            // Zero refCount means no consumers remain, so the probe is cancelled before loading
            // anything.
            if (entry.refCount == 0) {
                throw new CancellationException("No probe consumers");
            }
            entry.done = true;
        }
        try {
            return loader.invoke(argument, entry.completion);
        } finally {
            synchronized (ProbeExecutor.lock) {
                // Removes only when the key still maps to this entry, so a newer entry under the
                // same key is kept.
                if (ProbeExecutor.pending.get(key) == entry) {
                    ProbeExecutor.pending.remove(key);
                }
            }
        }
    }
}
