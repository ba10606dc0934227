/*
 * Measures whether a proxy node answers and how long that takes, and returns a ProbeTarget for it.
 * Type 12 passes the node's probe URL and timeoutMs to HttpStateFetcher. Every other type opens a
 * socket to the node's address and port: UDP for Hysteria-style protocols, TCP connect for the
 * rest. It times the attempt with SystemClock.elapsedRealtime. Either outcome becomes a
 * NodeProbeSuccess or a PingFailure that carries the node id, the elapsed milliseconds and the
 * check label. decode only checks that the caller's scope is still active and then calls pingNode,
 * so timeoutMs is read fresh on every probe.
 */
package app.ping

import android.os.SystemClock
import app.config.CatalogDecoder
import app.config.ConfigParser
import app.config.NodeProbeSuccess
import app.config.NodeProfile
import app.config.PingFailure
import app.config.ProbeScope
import app.config.ProbeTarget
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import net.solberex.HttpStateFetcher

/**
 * timeoutMs is the probe timeout in ms; type 12 probes the node's HTTP state, any other type the
 * node itself.
 */
class PingTester(
    @JvmField var timeoutMs: Int,
    @JvmField val type: Int
) : CatalogDecoder {

    /**
     * Type 12 fetches the node state over HTTP; otherwise probes the node directly,
     * using [timeoutMs] as the timeout in milliseconds.
     */
    fun pingNode(node: NodeProfile): ProbeTarget =
        when (type) {
            12 -> {
                // This branch has no runCatching, so anything that ConfigParser.probeUrl or
                // fetchNodeState throws reaches the caller instead of becoming a PingFailure.
                val url = ConfigParser.probeUrl(node)
                HttpStateFetcher(url, timeoutMs).fetchNodeState(node)
            }

            else -> {
                val port = node.port
                val address = node.address
                val network = node.network
                val protocol = node.protocol
                // Both result paths subtract this value. The reported time therefore covers
                // address resolution, the send or connect and any wait for a reply: a start of
                // 1000 and an end of 1045 gives 45 ms.
                val startTime = SystemClock.elapsedRealtime()
                // Hysteria 节点按 UDP 探测：发送 1 字节探测包，收到响应或超时均视为存活；其余节点走 TCP connect。
                val isUdp = protocol.equals("hysteria", ignoreCase = true) || protocol.equals("hy2", ignoreCase = true) || protocol.equals("hysteria2", ignoreCase = true) || network == "hysteria"
                // Any Throwable from resolving, sending or connecting becomes a PingFailure. Its
                // errorType is the exception's simple class name, or "unknown" for classes whose
                // simple name is blank.
                runCatching {
                    if (isUdp) {
                        // use closes the socket on success and on exception alike.
                        DatagramSocket().use { socket ->
                            socket.soTimeout = timeoutMs
                            socket.send(DatagramPacket(ByteArray(1), 1, InetSocketAddress(address, port)))
                            try {
                                // A silent but reachable server blocks here for the whole timeout.
                                // With timeoutMs 3000, such a node reports success at about 3000
                                // ms.
                                socket.receive(DatagramPacket(ByteArray(64), 64))
                            } catch (e: SocketTimeoutException) {
                            }
                        }
                    } else {
                        Socket().use { socket ->
                            socket.tcpNoDelay = true
                            // Success is recorded as soon as the TCP handshake completes, and the
                            // socket is closed at once. A timeoutMs of 0 means connect waits with
                            // no limit.
                            socket.connect(InetSocketAddress(address, port), timeoutMs)
                        }
                    }
                    NodeProbeSuccess(
                        node.id,
                        SystemClock.elapsedRealtime() - startTime,
                        if (isUdp) "native_udp_ping" else "native_tcp_ping",
                    )
                }.getOrElse { error ->
                    PingFailure(
                        node.id,
                        SystemClock.elapsedRealtime() - startTime,
                        checkType = if (isUdp) "native_udp_ping" else "native_tcp_ping",
                        errorType = error.javaClass.simpleName.ifBlank { "unknown" },
                    )
                }
            }
        }

    /**
     * ensureActive throws when the scope has been cancelled, so no socket is opened for a
     * cancelled probe.
     */
    override fun decode(node: NodeProfile, scope: ProbeScope): ProbeTarget =
        when (type) {
            12 -> {
                scope.ensureActive()
                pingNode(node)
            }

            else -> {
                scope.ensureActive()
                pingNode(node)
            }
        }
}
