package app.dispatch3

import app.bundle.store.BundlePrefsStore
import app.config.NodeConfigHolder
import app.config.NodeProfile
import app.config.ProbeScope
import app.tasks2.TaskRunner
import functions.Action
import vpn.diagnostics.ConnectionTrace
import yads.d82
import yads.iy0
import yads.px0
import yads.xy0
import yads.zy0

// Deferred call whose captured values and target are chosen by id.
class PingTask : Action<Any?> {
    /**
     * Set only by the constructor: 1 for the typed profile arguments, 0 for the other set. invoke
     * casts every field back according to it.
     */
    val id: Int
    val node: Any?
    val ord: Int
    val items: Any?
    val store: Any?
    val scope: Any?
    val holder: Any?

    constructor(
        node: NodeProfile,
        ord: Int,
        items: ArrayList<*>,
        store: BundlePrefsStore,
        scope: ProbeScope,
        holder: NodeConfigHolder,
    ) {
        id = 1
        this.node = node
        this.ord = ord
        this.items = items
        this.store = store
        this.scope = scope
        this.holder = holder
    }

    /**
     * A field holding the wrong type for id fails with ClassCastException here, not when the task
     * is built.
     */
    override fun invoke(): Any? {
        when (id) {
            0 -> return xy0.a(
                node as iy0,
                items as d82,
                store as kotlin.jvm.internal.s_2,
                scope as zy0,
                holder as px0,
                ord,
            )

            else -> {
                val profile = node as NodeProfile
                val list = items as ArrayList<*>
                val prefsStore = store as BundlePrefsStore
                val probeScope = scope as ProbeScope
                val configHolder = holder as NodeConfigHolder
                val localTrace = ConnectionTrace.localTrace
                // The ordinal is shown one-based: ord 0 of a 5-item list logs "ordinal=1 total=5".
                return ConnectionTrace.trace(
                    "ping_node",
                    "node=${profile.id} ordinal=${ord + 1} total=${list.size}",
                    TaskRunner(prefsStore, profile, probeScope, configHolder, 7),
                )
            }
        }
    }

    constructor(node: iy0, items: d82, store: kotlin.jvm.internal.s_2, scope: zy0, holder: px0, ord: Int) {
        id = 0
        this.node = node
        this.items = items
        this.store = store
        this.scope = scope
        this.holder = holder
        this.ord = ord
    }
}
