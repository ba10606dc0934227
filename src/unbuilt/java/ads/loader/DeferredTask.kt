/*
 * Defers one of two actions until it is invoked with no argument. Case 0 passes five captured
 * objects and an index to lw0.a. Case 1 runs a TaskDispatcher for one config node inside a
 * "ping_node" trace. Each constructor fixes its own case.
 */
package ads.loader

import java.util.ArrayList

import app.config.ConfigMappingFunction
import config.PingChannel
import config.PingOptions
import tracing.Tracer
import app.vpn.TaskDispatcher

import yads.dv0
import yads.lw0
import yads.nw0
import yads.w52
import yads.wv0

import za.a_2

class DeferredTask : a_2 {
    @JvmField val caseId: Int
    @JvmField val first: Any?
    @JvmField val index: Int
    @JvmField val second: Any?
    @JvmField val third: Any?
    @JvmField val fourth: Any?
    @JvmField val fifth: Any?

    constructor(first: ConfigMappingFunction?, index: Int, second: ArrayList<*>?, third: i2.g_2?, fourth: PingOptions?, fifth: PingChannel?) {
        this.caseId = 1
        this.first = first
        this.index = index
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Case 0 takes the index as its last parameter and hands it to lw0.a as the last argument too.
     */
    constructor(first: wv0?, second: w52?, third: kotlin.jvm.internal.s_2?, fourth: nw0?, fifth: dv0?, index: Int) {
        this.caseId = 0
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.index = index
    }

    override fun invoke(): Any? {
        when (caseId) {
            0 -> {
                return lw0.a(first as wv0?, second as w52?, third as kotlin.jvm.internal.s_2?, fourth as nw0?, fifth as dv0?, index)
            }
            else -> {
                val node = first as ConfigMappingFunction
                val nodes = second as ArrayList<*>
                val scope = third as i2.g_2?
                val options = fourth as PingOptions?
                val channel = fifth as PingChannel?
                val current = Tracer.current
                // The detail shows the position one-based. For example, index 2 in a list of 5
                // nodes reads "ordinal=3 total=5". The dispatcher receives the scope, node,
                // options, channel and the constant 8.
                return Tracer.trace(
                    "ping_node",
                    "node=" + node.id + " ordinal=" + (index + 1) + " total=" + nodes.size,
                    TaskDispatcher(scope, node, options, channel, 8)
                )
            }
        }
    }
}
