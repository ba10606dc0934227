package app.config;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * Runs a probe, then drops its registry entry if that entry still belongs to this task.
 */
public final class ProbeTask implements Callable {
    public final ed.c1_2 loader;
    public final Object argument;
    public final PendingTask entry;
    public final Object key;

    public ProbeTask(
            ed.c1_2 loader,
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
        synchronized (ProbeExecutor.probeLock) {
            // Zero retryCount means no consumers remain, so the probe is cancelled before loading
            // anything.
            if (entry.retryCount == 0) {
                throw new CancellationException("No probe consumers");
            }
            entry.cancelled = true;
        }
        try {
            return loader.invoke(argument, entry.resultHolder);
        } finally {
            synchronized (ProbeExecutor.probeLock) {
                // Removes only when the key still maps to this entry, so a newer entry under the
                // same key is kept.
                if (ProbeExecutor.probeRegistry.get(key) == entry) {
                    ProbeExecutor.probeRegistry.remove(key);
                }
            }
        }
    }
}
