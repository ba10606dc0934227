package app.lease

import java.util.concurrent.CountDownLatch

/**
 * The slot of the Config API request in flight; its latch opens when the request ends, which
 * wakes the callers waiting to start their own.
 */
class RefreshLease(count: Int) {
    @JvmField
    val latch = CountDownLatch(count)
}
