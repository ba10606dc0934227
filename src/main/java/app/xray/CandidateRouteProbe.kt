package app.xray

import android.content.Context
import android.os.SystemClock
import app.config.CatalogDecoder
import app.config.ConfigParser
import app.config.NodeProfile
import app.config.PingFailure
import app.config.ProbeScope
import app.config.ProbeTarget
import app.config.XrayConfigBuilder
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * The candidate route state probe: the node's state endpoint fetched through the Xray core, which
 * runs the node's outbound-only config for this one request. A 2xx state body is read as the
 * direct state probe reads it; the wait is bounded by timeoutMs.
 */
class CandidateRouteProbe(
    private val context: Context,
    private val xrayFactory: () -> Any?,
    private val timeoutMs: Int
) : CatalogDecoder {

    override fun decode(node: NodeProfile, scope: ProbeScope): ProbeTarget {
        // A cancelled scope stops here, before the core is touched.
        scope.ensureActive()
        val startTime = SystemClock.elapsedRealtime()
        return runCatching {
            val controller = xrayFactory() as XrayController
            val core = controller.newCore(context)
            val request = FutureTask {
                ConnectivityProbe(controller, core).probe(XrayConfigBuilder.buildMinimalConfig(node), ConfigParser.probeUrl(node))
            }
            Thread(request, "candidate-route-probe").apply { isDaemon = true }.start()
            val state = request.get(timeoutMs.toLong(), TimeUnit.MILLISECONDS)
            ConfigParser.parse(node, state.body, state.delayMs, "candidate_route_state_measure")
        }.getOrElse { error ->
            // The error is named after its root cause, past the task and reflection wrappers.
            val cause = XrayController.rootCause(error)
            PingFailure(
                node.id,
                SystemClock.elapsedRealtime() - startTime,
                checkType = "candidate_route_state_measure",
                errorType = cause.javaClass.simpleName.ifBlank { "unknown" },
                errorMessage = cause.message.orEmpty(),
            )
        }
    }
}
