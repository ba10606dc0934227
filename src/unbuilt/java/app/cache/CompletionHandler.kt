/*
 * Runs a one-argument callback whose behaviour is chosen by the branch index fixed at
 * construction, casting target and extra to the types that branch expects. Branch 0 handles a
 * completion. On cancellation it sets a flag and tries to cancel the held future, on any other
 * error it passes the error on, and on no error it hands the probe outcome's value to the target.
 * Branch 1 calls extra while holding the target's lock, and branch 2 acts only when the argument
 * equals the target file's name. Any other index forwards the error, then receives queued elements
 * one by one and resumes each continuation with the error.
 */
package app.cache

import app.browser.CustomTabsBuilder
import app.bundle.store.BundlePrefsStore
import app.dispatch3.MultiTypeHandler
import app.webview.ProbeOutcome
import com.google.android.gms.internal.ads.jx0
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import nb.a0_2
import nb.t_2
import nb.z1_2
import o0.p0
import pb.c_2
import pb.e_2
import pb.j_2
import pb.k_2
import pb.p_2

/**
 * Any branch value outside 0..2 falls to the last case. If target or extra has a type other than
 * the one the chosen case casts to, invoke throws ClassCastException.
 */
class CompletionHandler(
    @JvmField val target: Any?,
    @JvmField val branch: Int,
    @JvmField val extra: Any?,
) : Lambda<Unit>(1),
    Function1<Any?, Unit> {
    override fun invoke(p: Any?) {
        when (branch) {
            0 -> {
                // A null argument means the work finished without error.
                val e = p as Throwable?
                this.target as r.h_2
                if (e != null) {
                    if (e is CancellationException) {
                        this.target.d = true
                        val future = this.target.b
                        // The three fields are cleared only when cancel(true) returns true;
                        // otherwise they stay set.
                        if (future != null && future.d.cancel(true)) {
                            this.target.a = null
                            this.target.b = null
                            this.target.c = null
                        }
                    } else {
                        this.target.b(e)
                    }
                } else {
                    val binder = (this.extra as ProbeOutcome).u()
                    this.target.a(binder)
                }
            }

            1 -> {
                p as IOException
                this.target as hc.i
                this.extra as CustomTabsBuilder
                // The call on extra runs under the target's monitor, so it cannot interleave with
                // other code synchronized on the same target; the IOException itself is not used.
                synchronized(this.target) { this.extra.e() }
            }

            2 -> {
                // File.name is never null, so a null argument never matches.
                if ((p as String?) == (this.target as File).name) {
                    this.extra as p_2
                    val runnable = this.extra.f.d(Unit)
                    // A result that is not a pb.i must be Unit, or the cast throws.
                    if (runnable !is pb.i) {
                        runnable as Unit
                    } else {
                        (a0_2.u(jx0(this.extra, null, 11)) as j_2).a
                    }
                }
            }

            else -> {
                val e = p as Throwable?
                (this.target as hc.h_2).invoke(e)
                // The store's cache must be a c_2, and it receives the error through h before any
                // element is taken.
                val chan = (this.extra as BundlePrefsStore).cache as c_2
                chan.h(e, false)
                // Fail every message still queued in the channel.
                do {
                    var obj: Any? = j_2.b
                    val read: Long = c_2.e.get(chan)
                    val write: Long = c_2.d.get(chan)
                    // If r reports the channel closed at the current write counter, the attempt's
                    // result wraps the exception from m().
                    if (chan.r(write, true)) {
                        val receiveException: Throwable = chan.m()
                        val closedResult = pb.h_2(receiveException)

                        obj = closedResult
                    } else if (read < (0x0fffffffffffffffL and write)) {
                        val k = e_2.k
                        var segment = c_2.i[chan] as k_2
                        while (true) {
                            if (chan.r(c_2.d.get(chan), true)) {
                                val receiveException: Throwable = chan.m()

                                val closedResult = pb.h_2(receiveException)

                                obj = closedResult
                                break
                            }
                            val index = c_2.e.getAndIncrement(chan)
                            val l = e_2.b
                            // The claimed index is split into a segment id and a slot; if l were
                            // 32, index 70 would give segment 2, slot 6.
                            val segmentId = index / l
                            val c = (index % l).toInt()
                            // When the cached segment does not hold this index, l looks it up, and
                            // a null result retries with the next claimed index.
                            if (segment.c != segmentId) {
                                val found = chan.l(segmentId, segment)
                                if (found == null) {
                                    continue
                                } else {
                                    segment = found
                                }
                            }
                            val o = chan.A(segment, c, index, k)
                            // This result ends the attempt with no element, after registering k as
                            // waiter when it is a z1_2 and calling C and i.
                            if (o === e_2.m) {
                                val waiter = k as? z1_2
                                if (waiter != null) {
                                    waiter.a(segment, c)
                                }

                                chan.C(index)
                                segment.i()
                                break
                            } else if (o === e_2.o) {
                                // This result skips the slot and claims the next index, calling b
                                // only when the index is below p().
                                if (index < chan.p()) {
                                    segment.b()
                                }
                            } else if (o === e_2.n) {
                                // This result passes the text to MultiTypeHandler.c and yields no
                                // element.
                                MultiTypeHandler.c("unexpected")
                                obj = null
                                break
                            } else {
                                segment.b()
                                obj = o

                                break
                            }
                        }
                    }

                    // A pb.i result counts as no element.
                    if (obj is pb.i) {
                        obj = null
                    }

                    var received: Unit? = null
                    if (obj != null) {
                        val cancellableContinuationImpl = (obj as p0).b
                        // When the callback got no error, a CancellationException with a fixed
                        // message is used instead.
                        val throwable: Throwable = e
                            ?: CancellationException("DataStore scope was cancelled before updateData could complete")
                        cancellableContinuationImpl.G(t_2(throwable, false))
                        // Marking an element as received makes the loop try the next one.
                        received = Unit
                    }
                } while (received != null)
            }
        }
    }
}
