package app.proxy

/** The remote side of a session's app-proxy policy: the node the tunnel leads to. */
data class RemoteEndpoint(val address: String, val port: Int)
