/*
 * Wraps a call to the service's static pickCandidateNode as a zero-argument function, so the node
 * choice can be handed around and run later.
 */
package app.tasks2

import app.config.ActiveConfig
import app.config.NodeConfigHolder
import com.zero.ping.vpn.vpn.ZeroPingVpnService

class ProbeOutcome(
    private val session: ZeroPingVpnService,
    private val current: ActiveConfig,
    private val activeConfig: NodeConfigHolder,
    private val config: List<*>,
    private val rejected: ConnectionHolder
) : () -> Any? {
    /**
     * Each call forwards all five captured arguments unchanged and returns the untyped result as
     * is.
     */
    override fun invoke(): Any? = ZeroPingVpnService.pickCandidateNode(session, current, activeConfig, config, rejected)
}
