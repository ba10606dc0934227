package app.catalog

import android.os.SystemClock
import app.analytics.AnalyticsTracker
import app.codec.ProxyHandler
import app.config.ConfigParser
import app.config.ConfigSource
import app.config.ConnectionCloser
import app.config.FetchFailure
import app.config.FetchResult
import app.config.FetchSuccess
import app.config.ProbeScope
import catalog.CatalogChecks
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The signed node catalog files under [baseUrl] (a-<market>.bin), checked with [verifier].
 */
class GithubNodeCatalog(val baseUrl: String, val verifier: ProxyHandler) {

    fun verify(market: String, minRevision: Long, body: ByteArray): FetchResult {
        // Any exception becomes a FetchFailure carrying its message, or "catalog_invalid" when the
        // message is null.
        val result = runCatching {
            val payload = ConfigParser.decodeCatalog(
                body,
                verifier,
                minRevision,
                System.currentTimeMillis(),
                market
            )
            val meta = payload.payload
            val content = payload.payload
            CatalogChecks.check(content)
            val catalog = ConfigParser.applyPoolOverride(
                ConfigParser.parseActiveConfig(content),
                "github",
                meta.optLong("inventory_revision")
            )
            val nodes = catalog.nodePool?.nodes
            // A catalog with no node pool or an empty one counts as a failure.
            if (nodes == null || nodes.isEmpty()) {
                throw IllegalArgumentException("catalog_nodes_missing")
            }
            FetchSuccess(catalog, ConfigSource.Network, meta.optLong("inventory_revision"))
        }
        val error = result.exceptionOrNull()
        return if (error != null) FetchFailure(error.message ?: "catalog_invalid") else result.getOrThrow()
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun download(url: String, scope: ProbeScope): ByteArray {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Connect and read each time out after 4 s.
            connection.connectTimeout = 4000
            connection.readTimeout = 4000
            connection.setRequestProperty("Accept", "application/octet-stream")
            // Attaching to the scope lets cancellation close the connection. The finally block
            // releases the lease and disconnects on success and on failure.
            val lease = scope.register(ConnectionCloser(connection, 1))
            try {
                scope.ensureActive()
                val responseCode = connection.responseCode
                // Any non-2xx response fails with "http_<code>", for example "http_404", which
                // statusCodeOf reads back.
                if (200 > responseCode || responseCode >= 300) {
                    throw IllegalStateException("http_" + connection.responseCode)
                }
                return connection.inputStream.use { it.readBytes() }
            } finally {
                lease.close()
                connection.disconnect()
            }
        }

        @JvmStatic
        fun reportFetch(result: FetchResult, startedAt: Long, source: String, status: String, detail: String) {
            var elapsed = SystemClock.elapsedRealtime() - startedAt
            // Clamped to zero so a start time later than now never reports negative elapsed time.
            if (elapsed < 0L) {
                elapsed = 0L
            }
            when (result) {
                is FetchSuccess -> {
                    val catalog = result.config
                    val nodes = catalog.nodePool?.nodes
                    AnalyticsTracker.INSTANCE.logGithubCatalogResult(
                        true, source, status, detail, elapsed, nodes?.size, catalog.configVersion, result.inventoryRevision
                    )
                }
                is FetchFailure -> AnalyticsTracker.INSTANCE.logGithubCatalogResult(
                    false, source, status, result.reason.take(80), elapsed, null, "", null
                )
                else -> throw NoWhenBranchMatchedException()
            }
        }


        @JvmStatic
        fun statusCodeOf(error: Throwable?): String {
            val message = error?.message ?: ""
            // "http_503 from server" gives "503"; a null error or no three-digit match gives
            // "error".
            val match = Regex("http_(\\d{3})").find(message, 0)
            if (match != null) {
                return match.groupValues[1]
            }
            return "error"
        }
    }
}
