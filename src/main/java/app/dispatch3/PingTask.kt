/*
 * Defers a traced ping of one node profile: the constructor captures the profile, its index, its
 * list, a prefs store, a probe scope and a config holder. invoke casts them back and passes a
 * TaskRunner built from them to ConnectionTrace.trace, returning its result.
 */
package app.dispatch3

import app.bundle.store.BundlePrefsStore
import app.config.NodeConfigHolder
import app.config.NodeProfile
import app.config.ProbeScope
import app.tasks2.TaskRunner
import vpn.diagnostics.ConnectionTrace

// Deferred call whose captured values and target are chosen by id.
class PingTask : () -> Any? {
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
        // The only constructor sets id to 1, so invoke always takes its else branch.
        id = 1
        this.node = node
        this.ord = ord
        this.items = items
        this.store = store
        this.scope = scope
        this.holder = holder
    }

    override fun invoke(): Any? {
        when (id) {
            else -> {
                val profile = node as NodeProfile
                val list = items as ArrayList<*>
                val prefsStore = store as BundlePrefsStore
                val probeScope = scope as ProbeScope
                val configHolder = holder as NodeConfigHolder
                // ord is logged one-based: ord 0 in a three-item list reads "ordinal=1 total=3".
                return ConnectionTrace.trace(
                    "ping_node",
                    "node=${profile.id} ordinal=${ord + 1} total=${list.size}",
                    TaskRunner(prefsStore, profile, probeScope, configHolder, 7),
                )
            }
        }
    }

}
