/*
 * Guards work with one coroutine Mutex and hands out increasing ids from an atomic counter.
 * Callers can either suspend until they hold the lock or just try it, and the adapter built at
 * construction is returned as the flow delegate.
 */
package ads.core

import com.google.android.gms.internal.ads.ex0
import counters.KindHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicInteger

class LockedCounter(key: String) : ProcessCoordinator {
    val mutex = Mutex()
    val counter = KindHolder(29)
    val delegate = TaskAdapter(ex0(2, null, 1))

    /**
     * The action runs whether or not the lock was free and is told which case applies by its flag;
     * the unlock runs only if the lock was taken, even when the action throws.
     */
    override suspend fun <T> tryWithLock(action: suspend (Boolean) -> T): T {
        val locked = mutex.tryLock()
        try {
            return action(locked)
        } finally {
            if (locked) {
                mutex.unlock()
            }
        }
    }

    override suspend fun <T> withLock(action: suspend () -> T): T = mutex.withLock { action() }

    override suspend fun nextId(): Int = (counter.payload as AtomicInteger).incrementAndGet()

    override suspend fun currentCount(): Int = (counter.payload as AtomicInteger).get()

    override fun getDelegate(): Flow<Any?> = delegate
}
