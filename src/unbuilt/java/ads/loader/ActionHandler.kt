/*
 * Wraps a case number and up to three captured values in one l_2 object. When invoke gets its
 * single argument, it dispatches on caseId. Most cases cast the fields and the argument and pass
 * them on to a static `a` of another class. Four branches carry their own logic: settling an ad
 * load outcome for a coordinator, starting a provider load for an ad state, recording a value in a
 * preferences store capped near 30 entries, and rewriting one map entry through a captured
 * function. Each constructor must fill the fields in the shape its branch casts them to.
 */
package ads.loader

import android.view.View

import java.util.Collections

import admanager.AdCoordinator
import admanager.AdEvents
import app.ads.AdLoadState
import admanager.AdLoader
import admanager.LoadOutcome
import admanager.LoadSuccess
import admanager.ProviderRegistry
import adprovider.AdProvider
import config.StateKeys
import prefs.UsageRegistry
import prefsutil.PreferencesExt

import yads.c31
import yads.cm1
import yads.dv0
import yads.f45
import yads.fv3
import yads.i31
import yads.j45
import yads.jj1
import yads.ka1
import yads.m41
import yads.mq1
import yads.nr5
import yads.nz0
import yads.p21
import yads.q52
import yads.qi1
import yads.qq1
import yads.re5
import yads.tv0
import yads.uv
import yads.vg1
import yads.w52
import yads.wq1

import za.l_2

class ActionHandler : l_2 {
    /**
     * Picks the branch in invoke. The first constructor takes it as an argument; the others fix it
     * to 13, 12 or 6.
     */
    @JvmField val caseId: Int
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?

    constructor(caseId: Int, first: Any?, second: Any?, third: Any?) {
        this.caseId = caseId
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Case 13 lands in the else branch. second and third become the parts of the map key, and
     * first is the function applied to that entry.
     */
    constructor(second: String?, third: String?, first: l_2?) {
        this.caseId = 13
        this.second = second
        this.third = third
        this.first = first
    }

    /**
     * Case 12 keeps first as the value to record, second as the name compared with the holding
     * key's a, and third as the preference key whose set receives the value.
     */
    constructor(registry: UsageRegistry?, first: String?, second: String?, third: s0.d_2?) {
        this.caseId = 12
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Case 6 reads the fields back in the order first, third, second when calling qq1.a, so the
     * parameter order here is not the call order.
     */
    constructor(second: re5?, first: mq1?, third: w52?) {
        this.caseId = 6
        this.first = first
        this.third = third
        this.second = second
    }

    override fun invoke(o: Any?): Any? {
        return when (caseId) {
            0 -> fv3.a(first as l_2?, second as fv3?, third as w52?, o)
            1 -> i31.a(first as i31?, second as c31?, third as w52?, o)
            2 -> {
                val handler = first as j45?
                val state = third as f45?
                val error = o as Throwable?
                j45.a(handler, second, state, error)
            }
            3 -> ka1.a(first as cm1?, second as m41?, third as uv?, o)
            4 -> {
                val source = first as dv0?
                val name = third as String?
                val result = o as nr5?
                nz0.a(source, second, name, result)
            }
            5 -> qi1.a(first as jj1?, second as m41?, third as uv?, o)
            6 -> qq1.a(first as mq1?, third as w52?, second as re5?, o)
            7 -> qq1.a(first as wq1?, second as qq1?, third as mq1?, o as Boolean)
            8 -> tv0.a(first as tv0?, second as View?, third as p21?, o as Boolean)
            9 -> vg1.a(first as vg1?, second as q52?, third as w52?, o as Long)
            10 -> {
                val coordinator = first as AdCoordinator
                val request = second as kotlin.jvm.internal.v_2
                val registry = third as ProviderRegistry?
                val outcome = o as LoadOutcome
                // Only the outcome of the request still pending is handled.
                if (coordinator.pendingRequest === request.c) {
                    // The pending request is cleared before scheduleNext so a later request can
                    // take its place. A stale outcome leaves both the pending request and the
                    // scheduling untouched.
                    coordinator.pendingRequest = null
                    if (outcome is LoadSuccess) {
                        if (outcome.reportable) {
                            val slot = outcome.slot
                            if (slot != null) {
                                // Only a success marked reportable that carries a slot is
                                // reported. The provider is looked up by the slot's providerKey,
                                // and registry must be non-null on this path or !! throws.
                                AdEvents.reportLoaded(coordinator.analytics, slot, registry!!.find(slot.config.providerKey))
                            }
                        }
                    }
                    coordinator.scheduleNext()
                }
                la.v_2.a
            }
            11 -> {
                val state = first as AdLoadState
                val loader = second as AdLoader
                val provider = third as AdProvider?
                val enabled = o as Boolean
                // A state that is already finished is ignored, and the function returns the unit
                // value without failing it again.
                val finished = state.finished
                val slot = state.slot
                val unit = la.v_2.a
                if (!finished) {
                    // The load starts only when enabled is true and startGate returns null for the
                    // slot with TRUE. Any non-null gate result counts as a refusal.
                    if (enabled && (state.startGate as za.p_2).invoke(slot, java.lang.Boolean.TRUE) == null) {
                        val result: Any? = try {
                            // started is set before the start event is logged, so a failure later
                            // in this block still leaves the state marked as started.
                            state.started = true
                            val params = state.eventParams
                            val map = params.b(state.placement)
                            // The event parameters are the placement map from params.b merged with
                            // ad_stage=loading through ma.a0_2.M.
                            val stage = Collections.singletonMap("ad_stage", "loading")
                            loader.logEvent(params, slot, "ad_load_start", ma.a0_2.M(map, stage))
                            // The state is checked again after logging. A state finished by then
                            // gets no provider load, and this return leaves invoke directly.
                            if (state.finished) {
                                return unit
                            }
                            // A null provider makes !! throw inside the try, so it ends up in the
                            // same sdk_exception path as a failure thrown by the load itself.
                            provider!!.load(loader.context, slot.config.adUnitId, LoaderCallback(loader, 25, state))
                            unit
                        } catch (e1: Throwable) {
                            la.h_2(e1)
                        }
                        // The catch turns any throwable into a result through la.h_2. When la.i.a
                        // returns non-null for that result, the state is failed with
                        // sdk_exception.
                        if (la.i.a(result) != null) {
                            loader.fail(state, null, "sdk_exception")
                        }
                    } else {
                        // When enabled is false, the failure is reported as initialization_failed.
                        // When enabled is true but the gate refused, it is reported as
                        // policy_changed.
                        loader.fail(state, null, if (enabled) "policy_changed" else "initialization_failed")
                    }
                }
                unit
            }
            12 -> {
                val value = first as String?
                val expected = second as String?
                val key = third as s0.d_2?
                val prefs = o as s0.b_2
                val zero: Long = 0L
                val countKey = UsageRegistry.countKey
                val lastKey = UsageRegistry.lastKey
                var evictedKeyName = ""
                // The branch is chosen by comparing with the value stored at lastKey, which
                // defaults to an empty string. A repeat of the last value never changes the count.
                if ((PreferencesExt.getOrDefault(prefs, lastKey, "") as String) == value) {
                    // Same value as last time: move it to the expected key if it is stored elsewhere.
                    val current = UsageRegistry.keyContaining(prefs, value)
                    if (current != null && current.a != expected) {
                        val existing = UsageRegistry.keyContaining(prefs, value)
                        if (existing != null) {
                            // The value is removed from the set of the key that holds it. If that
                            // set becomes empty, the whole entry is dropped through prefs.b() and
                            // prefs.a.remove instead of writing back an empty set.
                            val remaining = HashSet<Any?>(PreferencesExt.getOrDefault(prefs, existing, HashSet<Any?>()) as Collection<*>)
                            remaining.remove(value)
                            if (remaining.isEmpty()) {
                                prefs.b()
                                prefs.a.remove(existing)
                            } else {
                                prefs.d(existing, remaining)
                            }
                        }
                        // The value is then added to the set under key, which completes the move.
                        val updated = HashSet<Any?>(PreferencesExt.getOrDefault(prefs, key, HashSet<Any?>()) as Collection<*>)
                        updated.add(value)
                        prefs.d(key, updated)
                    }
                } else {
                    // A value that differs from the last one still raises the count even if the
                    // set under key already holds it, because adding to a HashSet is then a no-op.
                    var count = PreferencesExt.getOrDefault(prefs, countKey, zero) as Long
                    // At 30 stored values the lexicographically smallest one is evicted first.
                    if (count + 1L == 30L) {
                        val storedCount = PreferencesExt.getOrDefault(prefs, countKey, zero) as Long
                        var oldestSet: Set<*> = HashSet<Any?>()
                        var oldest: String? = null
                        // Every Set-valued entry is scanned, including the set under key itself,
                        // so the smallest string anywhere can be evicted.
                        for (entry in prefs.a().entries) {
                            val entryValue = entry.value
                            if (entryValue is Set<*>) {
                                @Suppress("UNCHECKED_CAST")
                                for (candidate in entryValue as Set<String>) {
                                    // Because of <=, an equal candidate never replaces the current
                                    // pick, so the first smallest string found wins.
                                    if (oldest != null && oldest.compareTo(candidate) <= 0) {
                                        continue
                                    }
                                    evictedKeyName = (entry.key as s0.d_2).a
                                    oldestSet = entryValue
                                    oldest = candidate
                                }
                            }
                        }
                        val shrunk = HashSet<Any?>(oldestSet)
                        shrunk.remove(oldest)
                        prefs.d(s0.d_2(evictedKeyName), shrunk)
                        // The count is derived from a fresh read of countKey minus one. The write
                        // at the end adds one back.
                        count = storedCount - 1L
                        prefs.d(countKey, count)
                    }
                    val updated = HashSet<Any?>(PreferencesExt.getOrDefault(prefs, key, HashSet<Any?>()) as Collection<*>)
                    updated.add(value)
                    prefs.d(key, updated)
                    prefs.d(countKey, count + 1L)
                    // lastKey is updated only on this path. It is what makes an immediate repeat
                    // of the same value take the move branch.
                    prefs.d(lastKey, value)
                }
                null
            }
            else -> {
                val prefix = second as String?
                val suffix = third as String?
                val update = first as l_2
                @Suppress("UNCHECKED_CAST")
                val map = o as MutableMap<Any?, Any?>
                val key = StateKeys.compose(prefix, suffix)
                // A missing key passes null to the update function, and whatever it returns, null
                // included, is stored under the composed key.
                map[key] = update.invoke(map[key])
                la.v_2.a
            }
        }
    }
}
