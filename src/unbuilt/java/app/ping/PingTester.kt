package app.ping

import ads.AdCallback
import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.internal.ads.df
import com.google.android.gms.internal.ads.oe0
import com.google.android.gms.internal.ads.tu1
import com.google.android.gms.internal.ads.u80
import com.google.android.gms.internal.ads.uu1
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
import modules.VersionLookup
import net.solberex.HttpStateFetcher

/**
 * The meaning of loot depends on type. It is the probe timeout in ms, the threshold for the
 * logging helpers, or the value handed to callbacks.
 */
class PingTester(
    @JvmField var loot: Int,
    @JvmField val type: Int
) : u80, oe0, VersionLookup, CatalogDecoder {
    /**
     * Dispatches the appropriate callback based on [type].
     */
    override fun a_5(inlineEvent: Any) {
        // Type 3 expects an AdCallback. Types 7 and 8, and every other type, call different uu1
        // methods, all with loot.
        when (type) {
            3 -> (inlineEvent as AdCallback).onEvent(loot)
            7 -> (inlineEvent as uu1).b(loot)
            8 -> (inlineEvent as uu1).d(loot)
            else -> (inlineEvent as uu1).a(loot)
        }
    }

    /**
     * Type 12 fetches the node state over HTTP; otherwise probes the node directly,
     * using [loot] as the timeout in milliseconds.
     */
    fun pingNode(node: NodeProfile): ProbeTarget =
        when (type) {
            12 -> {
                val url = ConfigParser.probeUrl(node)
                val timeoutMs = loot
                HttpStateFetcher(url, timeoutMs).fetch(node)
            }

            else -> {
                val timeoutMs = loot
                val port = node.port
                val address = node.address
                val network = node.network
                val protocol = node.protocol
                // elapsedRealtime is unaffected by wall-clock changes. Failures also report the
                // time spent until the error.
                val startTime = SystemClock.elapsedRealtime()
                // Hysteria 节点按 UDP 探测：发送 1 字节探测包，收到响应或超时均视为存活；其余节点走 TCP connect。
                val isUdp = protocol.equals("hysteria", ignoreCase = true) || protocol.equals("hy2", ignoreCase = true) || protocol.equals("hysteria2", ignoreCase = true) || network == "hysteria"
                runCatching {
                    if (isUdp) {
                        // A receive timeout is swallowed, so a UDP probe succeeds whenever the
                        // send succeeds. A soTimeout of 0 would wait indefinitely for a reply.
                        DatagramSocket().use { socket ->
                            socket.soTimeout = timeoutMs
                            socket.send(DatagramPacket(ByteArray(1), 1, InetSocketAddress(address, port)))
                            try {
                                socket.receive(DatagramPacket(ByteArray(64), 64))
                            } catch (e: SocketTimeoutException) {
                            }
                        }
                    } else {
                        Socket().use { socket ->
                            socket.tcpNoDelay = true
                            // With java.net.Socket, a timeout of 0 means connect waits without
                            // limit.
                            socket.connect(InetSocketAddress(address, port), timeoutMs)
                        }
                    }
                    // Success and failure both record the probe name chosen by isUdp. A failure
                    // with a blank class name is reported as "unknown".
                    NodeProbeSuccess(
                        24,
                        SystemClock.elapsedRealtime() - startTime,
                        node.id,
                        if (isUdp) "native_udp_ping" else "native_tcp_ping",
                        null
                    )
                }.getOrElse { error ->
                    PingFailure(
                        node.id,
                        SystemClock.elapsedRealtime() - startTime,
                        if (isUdp) "native_udp_ping" else "native_tcp_ping",
                        error.javaClass.simpleName.ifBlank { "unknown" },
                        null,
                        100
                    )
                }
            }
        }

    override fun decode(url: NodeProfile, nodeProfile: ProbeScope): ProbeTarget =
        when (type) {
            12 -> {
                // A cancelled scope stops here, before any network I/O.
                nodeProfile.ensureActive()
                pingNode(url)
            }

            else -> {
                nodeProfile.ensureActive()
                pingNode(url)
            }
        }

    override fun checkFlag(
        context: Context,
        componentType: String,
        enabled: Boolean
    ): Int = 0

    override fun getTimeoutMs(context: Context, flag: String): Int = loot

    fun log(vararg lowByte: Throwable) {
        if (loot <= 3 && lowByte.size >= 1) {
            val first = lowByte[0]
        }
    }

    fun e(tag: String, message: String, vararg throwables: Throwable) {
        // Lower loot is more verbose: errors log at loot <= 6, warnings at <= 5, and info at <= 4.
        // Only the first throwable is passed on.
        if (loot <= 6) {
            if (throwables.size >= 1) {
                Log.e(tag, message, throwables[0])
                return
            }
            Log.e(tag, message)
        }
    }

    fun i(tag: String, message: String, vararg throwables: Throwable) {
        if (loot <= 4) {
            if (throwables.size >= 1) {
                Log.i(tag, message, throwables[0])
                return
            }
            Log.i(tag, message)
        }
    }

    fun w(tag: String, message: String, vararg throwables: Throwable) {
        if (loot <= 5) {
            if (throwables.size >= 1) {
                Log.w(tag, message, throwables[0])
                return
            }
            Log.w(tag, message)
        }
    }

    fun toStatusCode(): Int = when (loot) {
        2 -> 10
        5 -> 11
        29 -> 12
        42 -> 16
        22 -> 1073741824
        23 -> 15
        else -> 0
    }

    companion object {
        @JvmField
        @Volatile
        var INSTANCE: PingTester? = null

        @JvmStatic
        fun prefixedTag(oldName: String): String {
            // The tag is capped at 23 chars: "WM-" plus at most 20 chars of the name. For example,
            // a 30-char name keeps only its first 20.
            val length = oldName.length
            return StringBuilder(23).run {
                append("WM-")
                if (length >= 20) {
                    append(oldName.substring(0, 20))
                } else {
                    append(oldName)
                }
                this
            }.toString()
        }

        @JvmStatic
        fun getInstance(): PingTester = INSTANCE ?: synchronized(this) {
            INSTANCE ?: PingTester(3, 0).also { INSTANCE = it }
        }
    }

    /**
     * Each secondary constructor fixes type. The copy keeps loot but uses type 5.
     */
    constructor(other: PingTester) : this(other.loot, 5)

    constructor() : this(0, 4)

    constructor(clock: tu1, latencyMs: Int) : this(latencyMs, 8)

    constructor(nanos: tu1, result: Int, windowMillis: Long) : this(result, 7)

    constructor(first: tu1, snippet: Int, primary: df, another: df) : this(snippet, 9)
}
