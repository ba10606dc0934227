/*
 * Fetches the active remote config and, when the config API cannot supply one, falls back through
 * a chain of other sources. fetchConfig checks the request's product, platform and local signing
 * certificate, then obtains a request lease from ConfigApiRefresher, waiting for an in-flight
 * request if needed. tryEndpoints tries the endpoints in order, and parseResponse turns each API
 * response into a verified ActiveConfig. Failures that are not terminal go to resolveFallback,
 * which tries a signed GitHub catalog, then the in-memory cachedConfig, then the persisted config,
 * and finally a signed emergency catalog from remote policy. cachedConfig is shared state:
 * resolveCachedConfig and resolveFallback read it, and resolveFallback assigns it only inside
 * throwIfCancelled, so a request past its deadline leaves it unchanged.
 */
package app.config

import ads.ConfigMappingFunction
import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import ads.loader.StartupTask
import app.analytics.AnalyticsTracker
import app.catalog.GithubNodeCatalog
import app.codec.ProxyHandler
import app.dispatch3.CallbackDispatcher
import app.dispatch3.ConfigTask
import app.tasks2.CapturedTask
import app.tasks2.TaskRunner
import java.io.File
import java.net.URI
import java.net.URL
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject
import vpn.diagnostics.ConnectionTrace

/**
 * endpointProvider is called with a Context and yields the ordered list of API endpoints to try.
 * signatureVerifier checks signatures for both the GitHub catalog and the emergency catalog.
 */
class ConfigApiRepository(
    val endpointProvider: ConfigMappingFunction,
    val signatureVerifier: ProxyHandler
) {
    /**
     * Holds the last config accepted from a fallback source. resolveCachedConfig clears it once it
     * stops passing isUsable, for example after its expiry time has passed.
     */
    var cachedConfig: ActiveConfig? = null

    /**
     * Returns a usable config without any network access: the in-memory copy first, then the
     * persisted store, otherwise null. A persisted hit is returned but not copied into
     * cachedConfig, unlike in resolveFallback. Only isUsable is checked here, with no request to
     * match against.
     */
    fun resolveCachedConfig(context: ContextWrapper): ActiveConfig? {
        val fallback = cachedConfig
        if (fallback != null && isUsable(fallback)) return ConfigParser.normalizeActiveSources(fallback)
        // Drops a stale in-memory entry so later calls skip straight to the persisted store
        // instead of rechecking it.
        if (fallback != null) cachedConfig = null

        when (val persisted = RemoteConfigManager.loadActiveConfig(context)) {
            is DecryptSuccess -> return persisted.config
                .takeIf { isUsable(it) }
                ?.let(ConfigParser::normalizeActiveSources)
            // An unreadable persisted config is treated the same as none here. resolveFallback
            // instead stops its chain with DecryptionFailed in that case.
            NoPersistedConfig.INSTANCE, is DecryptFailure -> Unit
        }
        return null
    }

    /**
     * A config is usable only when all five checks hold: it has the expected product and platform
     * strings, it has not yet expired, it has at least one route candidate and its profiles pass
     * validation.
     */
    fun isUsable(config: ActiveConfig): Boolean {
        // Expiry is compared against wall-clock time, so changing the device clock changes which
        // configs count as expired.
        val now = System.currentTimeMillis()
        return config.product == "zeroping" && config.platform == "android" &&
            config.expiresAtEpochMillis > now && hasRouteCandidates(config) &&
            ProtocolCapabilities.validateProfiles(config)
    }

    /**
     * Gatekeeper for a remote config request. Product, platform and signing-certificate failures
     * return at once, with no fallback. An empty endpoint list goes straight to resolveFallback. A
     * request that cannot obtain a lease returns a busy failure. Otherwise tryEndpoints produces
     * the result while the lease is held.
     */
    @Suppress("LongMethod", "LongParameterList")
    fun fetchConfig(
        context: Context,
        tokenProviderResult: ConfigRequest,
        coroutineScope: ProbeScope,
        trigger: String
    ): ProbeOutcome {
        // Cancellation is checked before any work and again at each stage below, so a cancelled
        // scope stops early instead of issuing network calls.
        coroutineScope.ensureActive()
        ConfigApiRefresher.instance.getLastRequestStart(context)
        // The request scope must match what isUsable later requires of the config. A mismatch
        // fails without touching endpoints or caches.
        if (tokenProviderResult.product != "zeroping") {
            return ProbeFailure2(VerificationError.InvalidProduct, "Unsupported product", null)
        }
        if (tokenProviderResult.platform != "android") {
            return ProbeFailure2(VerificationError.InvalidPlatform, "Unsupported platform", null)
        }
        // The local signing-certificate check runs under ConnectionTrace so its stage is recorded.
        // NotConfiguredResult lets the request proceed silently. InvalidResult aborts with
        // SigningCertInvalid, and the fallback sources are not tried.
        val local = ConnectionTrace.trace(
            stageName = "config_local_signing_cert",
            detail = "",
            action = StartupTask(context, 9)
        )
        when (local) {
            is NotConfiguredResult -> Unit
            is DisabledResult -> Log.i(TAG, "Local signing cert validation passed")
            is InvalidResult -> {
                Log.w(TAG, "Local signing cert validation failed: ${local.reason}")
                return ProbeFailure2(
                    VerificationError.SigningCertInvalid,
                    "Local signing certificate validation failed: ${local.reason}",
                    null
                )
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // The endpoint order from the provider is the order tryEndpoints tries them in.
        val endpoints = endpointProvider(context)
        if (endpoints.isEmpty()) {
            // Analytics records an error with an empty host before the fallback chain runs.
            AnalyticsTracker.sendApiStatus("", "none", "error", "unavailable", null)
            return resolveFallback(
                context = context,
                tokenProviderResult = tokenProviderResult,
                primaryFailure = ProbeFailure2(VerificationError.Unavailable, "Config API endpoint is not configured", null),
                coroutineScope = coroutineScope
            )
        }

        // Wait up to 30s for an in-flight request to finish
        coroutineScope.ensureActive()
        // System.nanoTime is monotonic, so wall-clock changes during the wait cannot shorten or
        // extend it.
        val deadline = System.nanoTime() + 30000000000L
        var request: ConfigApiRequestLease?
        while (true) {
            coroutineScope.ensureActive()
            var waitLatch: CountDownLatch? = null
            var terminalFailFast = false
            // tryStart and the read of the in-flight latch happen under one lock on the refresher
            // instance. This keeps another caller from starting or finishing a request between the
            // two steps.
            request = synchronized(ConfigApiRefresher.instance) {
                ConfigApiRefresher.instance.tryStart(context, trigger)
                    .also { started ->
                        if (started == null) {
                            // A connection_failure trigger never waits. If another request holds
                            // the lease, it breaks out and returns the busy failure at once.
                            if (trigger == "connection_failure") {
                                terminalFailFast = true
                            } else {
                                waitLatch = ConfigApiRefresher.inFlightRequest?.latch
                            }
                        }
                    }
            }
            if (request != null || terminalFailFast) break
            if (System.nanoTime() < deadline) {
                // Sleeps up to 100 ms, or less if the in-flight request counts its latch down,
                // then loops back to try for the lease again.
                waitLatch?.await(100L, TimeUnit.MILLISECONDS)
                continue
            }
            // The 30-second deadline has passed without a lease, so the busy failure below is
            // returned.
            request = null
            break
        }
        // Both the connection_failure fast path and a timed-out wait end here, with Unavailable
        // and no fallback attempt.
        val outcome = request ?: return ProbeFailure2(
            VerificationError.Unavailable, "Config API request is busy or repair is throttled", null
        )
        // use closes the lease when tryEndpoints returns or throws, so a failing or cancelled
        // request still releases it for the next caller.
        return outcome.use {
            this.tryEndpoints(context, endpoints, tokenProviderResult, coroutineScope, outcome)
        }
    }

    /**
     * Walks the endpoints in order and stops at the first success or the first failure other than
     * Unavailable or InvalidResponse. The first InvalidResponse is remembered, and so is the
     * latest Unavailable. For example, endpoint 1 giving InvalidResponse and endpoint 2 giving
     * Unavailable ends with endpoint 1's failure. Only RegionBlocked and success are returned
     * directly. Every other final failure goes to resolveFallback.
     */
    @Suppress("LongMethod", "LongParameterList")
    fun tryEndpoints(
        context: Context,
        endpoints: List<ConfigApiEndpoint>,
        tokenProviderResult: ConfigRequest,
        coroutineScope: ProbeScope,
        requestLease: ConfigApiRequestLease
    ): ProbeOutcome {
        var selected: ProbeOutcome? = null
        var latestFailure: ProbeFailure2? = null
        for ((index, endpoint) in endpoints.withIndex()) {
            // The index is 1-based in logs and traces, so the first endpoint is reported as
            // index=1.
            val endpointIndex = index + 1
            coroutineScope.ensureActive()
            AnalyticsTracker.sendApiStatus(hostOf(endpoint.url), endpoint.source, "start", null, null)
            // The work for each endpoint is delegated to ConfigTask, run under ConnectionTrace
            // with the lease and scope. Its result is cast to ProbeOutcome.
            val attempt = ConnectionTrace.trace(
                stageName = "api_endpoint",
                detail = "index=$endpointIndex",
                action = ConfigTask(this, context, endpoint, tokenProviderResult, coroutineScope, requestLease, 6)
            ) as ProbeOutcome
            when (attempt) {
                is ProbeSuccess -> {
                    ConnectionTrace.recordEvent("api_endpoint_result", "index=$endpointIndex result=success")
                    Log.i(TAG, "Loaded remote config from endpoint index=$endpointIndex host=${hostOf(endpoint.url)}")
                    AnalyticsTracker.sendApiStatus(
                        hostOf(endpoint.url), endpoint.source, attempt.httpStatusCode?.toString() ?: "200", null, attempt.config.configVersion
                    )
                    selected = attempt
                    break
                }

                is ProbeFailure2 -> {
                    val reason = attempt.reason
                    ConnectionTrace.recordEvent("api_endpoint_result", "index=$endpointIndex result=${reason.name}")
                    AnalyticsTracker.sendApiStatus(
                        hostOf(endpoint.url), endpoint.source, attempt.httpStatusCode?.toString() ?: "error", reason.name.lowercase(Locale.ROOT), null
                    )
                    // Terminal reasons such as SignatureInvalid, Revoked or RegionBlocked stop the
                    // loop. Later endpoints are not tried after them.
                    if (reason != VerificationError.Unavailable && reason != VerificationError.InvalidResponse) {
                        selected = attempt
                        break
                    }
                    // Mask credential-like values and keep the message on one line
                    val redacted = Pattern.compile("(?i)(token|uuid|secret|key|payload)\\s*[:=]\\s*[^,}\\s]+")
                        .matcher(attempt.message).replaceAll("$1=***")
                    // The redaction turns text like "token: abc" into "token=***". Line breaks
                    // then become spaces, and the log keeps only the first 180 characters of the
                    // message.
                    val singleLine = Pattern.compile("[\\r\\n]+").matcher(redacted).replaceAll(" ")
                    Log.w(
                        TAG,
                        "Config API endpoint failed index=$endpointIndex host=${hostOf(endpoint.url)} " +
                            "reason=$reason message=${singleLine.take(180)}"
                    )
                    // Only the first InvalidResponse is kept. Because selected wins over
                    // latestFailure below, an InvalidResponse takes precedence over any
                    // Unavailable.
                    if (reason == VerificationError.InvalidResponse) {
                        if (selected == null) selected = attempt
                    } else {
                        latestFailure = attempt
                    }
                }
            }
        }
        coroutineScope.ensureActive()
        // The generic fallback failure applies only when the loop recorded nothing, which happens
        // when the endpoint list is empty.
        val result = selected
            ?: latestFailure
            ?: ProbeFailure2(VerificationError.Unavailable, "Config API endpoint is not configured", null)
        return when (result) {
            is ProbeSuccess -> {
                // Even a successful result is returned only if the CapturedTask runs before the
                // scope's deadline. Otherwise a CancellationException is thrown instead.
                throwIfCancelled(coroutineScope, CapturedTask(22, this, result, context))
                result
            }
            is ProbeFailure2 -> if (result.reason == VerificationError.RegionBlocked) {
                throwIfCancelled(coroutineScope, CapturedTask(23, context, this, result))
                result
            } else {
                Log.w(TAG, "Config API failed reason=${result.reason}, checking signed local cache")
                resolveFallback(context, tokenProviderResult, result, coroutineScope)
            }
        }
    }

    /**
     * Checks run in a fixed order: result status, envelope decode, signature, decryption, JSON
     * parse, config parse, scope match, route candidates and usability. Only a config that passes
     * every check reaches onConfigAccepted and is returned as ProbeSuccess from RemoteApi. Each
     * failure maps to a specific VerificationError. Errors inside runCatching blocks leave the
     * function through non-local returns.
     */
    @Suppress("ReturnCount", "CyclomaticComplexMethod")
    fun parseResponse(
        root: JSONObject,
        tokenProviderResult: ConfigRequest,
        onConfigAccepted: CallbackDispatcher
    ): ProbeOutcome {
        // A response without a result field is treated as "ok". Any status not listed below
        // becomes InvalidResponse, which tryEndpoints treats as retryable on the next endpoint.
        val result = root.optString("result", "ok")
        when (result) {
            "ok",
            "active_config" -> Unit
            "region_blocked" -> return ProbeFailure2(
                VerificationError.RegionBlocked,
                "Region is not available",
                null
            )
            "unsupported_market" -> return ProbeFailure2(
                VerificationError.UnsupportedMarket,
                "Market is not supported",
                null
            )
            "limited_unknown_market" -> return ProbeFailure2(
                VerificationError.LimitedUnknownMarket,
                "Region status is limited",
                null
            )
            "revoked" -> return ProbeFailure2(
                VerificationError.Revoked,
                "Config was revoked",
                null
            )
            "encryption_required" -> return ProbeFailure2(
                VerificationError.EncryptionRequired,
                "Server requires encrypted payload but install key is missing or invalid",
                null
            )
            "integrity_failed" -> return ProbeFailure2(
                VerificationError.IntegrityFailed,
                "App integrity check failed: risk level exceeds policy threshold",
                null
            )
            else -> return ProbeFailure2(
                VerificationError.InvalidResponse,
                "Unsupported Config API result=$result",
                null
            )
        }
        // A decode error's message is passed on when it is non-blank. Otherwise a generic message
        // is used.
        val envelope = runCatching {
            ConnectionTrace.trace(
                stageName = "config_envelope_decode",
                detail = "",
                action = PayloadDecoder(root, tokenProviderResult, 1)
            ) as EncryptedPayload
        }.getOrElse { error ->
            return ProbeFailure2(
                VerificationError.InvalidResponse,
                error.message.orEmpty().ifBlank { "Config payload cannot be decoded" },
                null
            )
        }
        // Blank signature or key-id fields are turned into null before verification, so an empty
        // string and an absent field are handled the same way.
        val signature = root.optString("signature", "").takeUnless { it.isBlank() }
        val keyId = root.optString("signature_key_id", "").takeUnless { it.isBlank() }
        val signatureResult = ConnectionTrace.trace(
            stageName = "config_signature",
            detail = "",
            action = TaskRunner(this, envelope, signature, keyId, 5)
        ) as OutcomeBase

        // The envelope is decrypted only after the signature has been accepted. Any ErrorResult
        // fails the whole response with SignatureInvalid.
        when (signatureResult) {
            SignatureSuccess.INSTANCE -> Unit
            is ErrorResult -> return ProbeFailure2(
                VerificationError.SignatureInvalid,
                "Config signature invalid: ${signatureResult.reason}",
                null
            )
        }

        // decrypt is a function held by the envelope. Any exception it throws becomes
        // DecryptionFailed.
        val payloadBytes = runCatching {
            envelope.decrypt.invoke()
        }.getOrElse { error ->
            return ProbeFailure2(
                VerificationError.DecryptionFailed,
                error.message.orEmpty().ifBlank { "Config payload cannot be decrypted" },
                null
            )
        }
        val payloadJson = runCatching {
            JSONObject(String(payloadBytes, Charsets.UTF_8))
        }.getOrElse {
            return ProbeFailure2(VerificationError.InvalidResponse, "Config payload is invalid", null)
        }
        // The parsed config is tagged with the pool source "api_network" and with the payload's
        // inventory_revision, if present.
        val config = runCatching {
            ConfigParser.applyPoolOverride(
                ConfigParser.parseActiveConfig(payloadJson),
                "api_network",
                ConfigParser.parseRevision(payloadJson.opt("inventory_revision")).value
            )
        }.getOrElse { error ->
            return ProbeFailure2(
                VerificationError.InvalidResponse,
                error.message.orEmpty().ifBlank { "Config payload is invalid" },
                null
            )
        }
        // A payload signed for a different product or platform is rejected even though its
        // signature verified.
        if (!matchesRequest(config, tokenProviderResult)) {
            return ProbeFailure2(VerificationError.InvalidResponse, "Config scope mismatch", null)
        }
        if (!hasRouteCandidates(config)) {
            return ProbeFailure2(
                VerificationError.InvalidResponse,
                "Config contains no supported route candidates",
                null
            )
        }
        // isUsable also repeats the product, platform and route checks, so a config reaching this
        // point fails only on expiry or profile validation.
        if (!isUsable(config)) {
            return ProbeFailure2(VerificationError.InvalidResponse, "Config has expired", null)
        }
        // The accepted payload JSON is handed to the callback only after every check has passed.
        onConfigAccepted.invoke(payloadJson)
        // Missing pool fields are logged as "none" and 0 rather than causing a failure.
        val marketGroup = config.nodePool?.marketGroup ?: "none"
        val nodeCount = config.nodePool?.nodes?.size ?: 0
        Log.i(
            TAG,
            "Loaded remote config version=${config.configVersion} " +
                "marketGroup=$marketGroup nodeCount=$nodeCount"
        )
        return ProbeSuccess(config, CacheSource.RemoteApi, null)
    }

    /**
     * Tries the fallback sources in order and returns the first hit: the GitHub catalog, the
     * in-memory cachedConfig, the persisted config, then the emergency catalog. A persisted config
     * that cannot be decrypted ends the chain early. When every source misses, the result is
     * Unavailable carrying primaryFailure's message, whatever primaryFailure's reason was.
     */
    @Suppress("LongMethod", "CyclomaticComplexMethod", "ReturnCount")
    fun resolveFallback(
        context: Context,
        tokenProviderResult: ConfigRequest,
        primaryFailure: ProbeFailure2,
        coroutineScope: ProbeScope
    ): ProbeOutcome {
        coroutineScope.ensureActive()
        // Build-time catalog URL override, empty in this build
        val debugCatalogUrl = "".trim()
        // The URL precedence is a non-blank debugCatalogUrl, then the value from remote policy
        // with its default. catalogSource only labels which source won, for the log line.
        val remoteConfig = RemotePolicyProvider.getRemoteConfig(context)
        val resolvedCatalogUrl = RemotePolicyProvider.getValueWithDefault(context, remoteConfig, "github_node_catalog_url")
        val configuredUrl = if (!debugCatalogUrl.isBlank()) debugCatalogUrl else resolvedCatalogUrl
        val catalogSource = when {
            !debugCatalogUrl.isBlank() -> "debug_build"
            !RemotePolicyProvider.getConfigValue(remoteConfig, "github_node_catalog_url").isBlank() -> "firebase_remote"
            !RemotePolicyProvider.getDefaultValue(context, "github_node_catalog_url").isBlank() -> "package_default"
            else -> "missing"
        }
        // Only an https directory URL on raw.githubusercontent.com without credentials, port, query or fragment
        val candidateUrl = configuredUrl.trim()
        // Candidates over 512 characters or that fail to parse are rejected. A path such as /a/b/
        // passes, while /a/b/file, a path containing "..", or an explicit :443 port is rejected.
        val validatedUrl: String? = if (!candidateUrl.isBlank() && candidateUrl.length <= 512) {
            val uri = runCatching { URI(candidateUrl) }.getOrNull()
            if (uri != null && uri.scheme == "https") {
                val host = uri.host?.lowercase(Locale.US)
                if (host == "raw.githubusercontent.com" && uri.userInfo == null && uri.port == -1 &&
                    uri.query.isNullOrBlank() && uri.fragment.isNullOrBlank()
                ) {
                    val path = uri.path ?: ""
                    if (path.startsWith("/") && path.endsWith("/") && !path.contains("..")) candidateUrl else null
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        // Only the host of a validated URL is logged. "invalid" stands for any rejected or missing
        // URL.
        val catalogHost = validatedUrl?.let { URI(it).host } ?: "invalid"
        Log.i("RemotePolicyProvider", "GitHub catalog policy source=$catalogSource host=$catalogHost")
        val catalogUrl = validatedUrl.orEmpty().ifBlank { null }
        // Without a valid URL, no catalog is built and the chain skips straight to the local
        // sources.
        val catalog = catalogUrl?.let { GithubNodeCatalog(it, signatureVerifier) }

        var catalogResult: FetchResult? = null
        if (catalog != null) {
            val marketIso = tokenProviderResult.marketIso
            val baseUrl = catalog.baseUrl
            coroutineScope.ensureActive()
            val startedAt = SystemClock.elapsedRealtime()
            AnalyticsTracker.INSTANCE.logEvent(
                "github_catalog_request",
                mapOf("trigger" to "config_api_fallback", "github_stage" to "request")
            )
            // The market code is trimmed and uppercased first, so " us" passes as "US", while "U1"
            // or "EURO" fail with market_invalid.
            val normalizedMarket = marketIso.trim().uppercase(Locale.ROOT)
            if (!Pattern.compile("^[A-Z]{2,3}$").matcher(normalizedMarket).matches()) {
                val failure = FetchFailure("market_invalid")
                GithubNodeCatalog.reportFetch(failure, startedAt, "failed", "error", "")
                catalogResult = failure
            } else {
                var market = normalizedMarket.trim().uppercase(Locale.ROOT)
                // Trailing slashes on the base are trimmed before the file name is appended, so a
                // base ending "/cat/" with market DE fetches "/cat/a-de.bin". Download exceptions
                // are captured rather than thrown.
                var download = runCatching {
                    GithubNodeCatalog.download(
                        baseUrl.trimEnd('/') + "/a-" + market.lowercase(Locale.ROOT) + ".bin",
                        coroutineScope
                    )
                }
                coroutineScope.ensureActive()
                // Markets without their own catalog use the default one
                if (market != "DEF" && GithubNodeCatalog.statusCodeOf(download.exceptionOrNull()) == "404") {
                    download = runCatching {
                        GithubNodeCatalog.download(baseUrl.trimEnd('/') + "/a-def.bin", coroutineScope)
                    }
                    coroutineScope.ensureActive()
                    market = "DEF"
                }
                // Each market has its own cache file under noBackupFilesDir, so a cached DE
                // catalog is never used for DEF.
                val cacheFile = File(
                    File(context.noBackupFilesDir, "github-node-catalog"),
                    "a-" + market.lowercase(Locale.ROOT) + ".bin"
                )
                // An unreadable or missing cache file gives null, and the code then behaves as if
                // there were no cache.
                val cachedBytes = runCatching { cacheFile.takeIf { it.isFile }?.readBytes() }.getOrNull()
                // The cached revision comes from decoding the cached bytes. Any decode failure or
                // missing field counts as revision 0.
                val cachedRevision = if (cachedBytes != null) {
                    runCatching {
                        ConfigParser.decodeCatalog(cachedBytes, catalog.verifier, 0L, 0L, market)
                            .payload.optLong("inventory_revision")
                    }.getOrNull() ?: 0L
                } else {
                    0L
                }
                // A negative stored revision is clamped to 0 before it is passed to verify as
                // minRevision.
                val minRevision = maxOf(0L, cachedRevision)
                val downloaded = download.getOrNull()
                var rejectReason = ""
                var verified: FetchResult? = null
                if (downloaded != null) {
                    when (val networkResult = catalog.verify(market, minRevision, downloaded)) {
                        is FetchSuccess -> {
                            // The downloaded bytes are written to the cache only if the scope is
                            // still before its deadline. Otherwise the request is cancelled and
                            // nothing is reported.
                            if (!coroutineScope.runIfBeforeDeadline { cacheFile.parentFile?.mkdirs(); cacheFile.writeBytes(downloaded) }) {
                                throw CancellationException("GitHub request cancelled")
                            }
                            GithubNodeCatalog.reportFetch(networkResult, startedAt, "network", "200", "")
                            verified = networkResult
                        }
                        is FetchFailure -> {
                            rejectReason = networkResult.reason
                            Log.w("GithubNodeCatalog", "GitHub catalog rejected market=$market reason=$rejectReason")
                        }
                    }
                }
                // The cache is used when the network catalog could not be downloaded or was
                // rejected. The cached bytes are verified with a minimum revision of 0 and
                // re-tagged with ConfigSource.Cache.
                catalogResult = verified ?: run {
                    val cachedResult = cachedBytes?.let { catalog.verify(market, 0L, it) }
                    if (cachedResult is FetchSuccess) {
                        val fromCache = FetchSuccess(
                            cachedResult.config,
                            ConfigSource.Cache,
                            cachedResult.inventoryRevision
                        )
                        GithubNodeCatalog.reportFetch(
                            fromCache,
                            startedAt,
                            "cache",
                            GithubNodeCatalog.statusCodeOf(download.exceptionOrNull()),
                            rejectReason
                        )
                        fromCache
                    } else {
                        // The failure reason is chosen in this order: the network verify
                        // rejection, then the download exception's message, then
                        // catalog_unavailable.
                        if (rejectReason.isBlank()) {
                            rejectReason = download.exceptionOrNull()?.message ?: "catalog_unavailable"
                        }
                        val failure = FetchFailure(rejectReason)
                        GithubNodeCatalog.reportFetch(
                            failure,
                            startedAt,
                            "failed",
                            GithubNodeCatalog.statusCodeOf(download.exceptionOrNull()),
                            ""
                        )
                        failure
                    }
                }
            }
        }
        // A GitHub success ends the chain. A failure or a skipped catalog continues to the local
        // sources.
        when (val fetched = catalogResult) {
            is FetchSuccess -> {
                val src = fetched.source
                val rev = fetched.inventoryRevision
                Log.w(TAG, "Using signed GitHub catalog after Config API failure source=$src revision=$rev")
                return ProbeSuccess(fetched.config, CacheSource.Github, null)
            }
            is FetchFailure -> Log.w(TAG, "GitHub catalog unavailable reason=${fetched.reason}")
            null -> Unit
        }

        Log.w(TAG, "Config API fallback continuing with local cache/emergency catalog")
        val primaryReason = primaryFailure.message
        coroutineScope.ensureActive()
        // The in-memory config must match the request's scope and still be usable.
        val cached = cachedConfig
        if (cached != null && matchesRequest(cached, tokenProviderResult) && isUsable(cached)) {
            // Long node ids are masked in the log: "abcdefghij" becomes "abcd***ghij". Ids of 8
            // characters or fewer are shown whole.
            val nodeIdSafe = cached.node?.id?.let { id ->
                if (id.length > 8) "${id.take(4)}***${id.takeLast(4)}" else id
            } ?: "none"
            Log.i(TAG, "Using cached remote config version=${cached.configVersion} node=$nodeIdSafe")
            return ProbeSuccess(ConfigParser.normalizeActiveSources(cached), CacheSource.Cache, null)
        }

        // A matching persisted config is returned and also kept in memory, but only if the scope
        // is still before its deadline.
        when (val persisted = RemoteConfigManager.loadActiveConfig(context)) {
            is DecryptSuccess -> {
                val config = persisted.config
                if (matchesRequest(config, tokenProviderResult) && isUsable(config)) {
                    throwIfCancelled(coroutineScope) { cachedConfig = persisted.config }
                    val nodeId = config.node?.id ?: "none"
                    Log.i(TAG, "Using persisted remote config version=${config.configVersion} node=$nodeId")
                    return ProbeSuccess(
                        ConfigParser.normalizeActiveSources(config),
                        CacheSource.PersistentCache,
                        null
                    )
                }
            }
            is DecryptFailure -> {
                // An unreadable persisted cache stops the chain here with DecryptionFailed, so the
                // emergency catalog is not tried.
                Log.w(TAG, "Persisted remote config is unavailable reason=decrypt_failed")
                return ProbeFailure2(VerificationError.DecryptionFailed, "Persisted config cache is unreadable", null)
            }
            NoPersistedConfig.INSTANCE -> Unit
        }

        // A non-blank remote policy value overrides the packaged default. The choice also decides
        // which source label the emergency config gets.
        val remoteCatalogObf = RemotePolicyProvider.getConfigValue(
            RemotePolicyProvider.getRemoteConfig(context),
            "emergency_node_catalog_obf"
        )
        var catalogObf = RemotePolicyProvider.getDefaultValue(context, "emergency_node_catalog_obf")
        if (!remoteCatalogObf.isBlank()) catalogObf = remoteCatalogObf

        val (payload, foundSource) = if (catalogObf.isBlank()) {
            Pair("", "unknown")
        } else {
            // Any result from decryptEnvelope other than SuccessResult leaves the payload empty,
            // so no emergency config is built.
            when (val decoded = ConfigParser.decryptEnvelope(context, catalogObf, "emergency_node_catalog")) {
                is SuccessResult -> Pair(
                    decoded.plaintext,
                    if (remoteCatalogObf.isBlank()) "emergency_embedded" else "emergency_cache"
                )
                is FailureResult -> {
                    Log.w("RemotePolicyProvider", "Failed to decode emergency catalog: ${decoded.reason}")
                    Pair("", "unknown")
                }
                else -> Pair("", "unknown")
            }
        }

        // The emergency config is built only when every step passes: outer schema_version 1, a
        // non-empty base64 payload, a signature verified over the decoded bytes, inner
        // schema_version 2 with the request's product and platform, and exactly one config for the
        // selected group with bucket 0. Any failed step yields null.
        val emergencyConfig: ActiveConfig? = if (!payload.isBlank()) {
            val selection: ActiveConfig? = run selection@{
                val parsedEnvelope = runCatching { JSONObject(payload) }.getOrNull()
                if (parsedEnvelope == null || parsedEnvelope.optInt("schema_version", -1) != 1) return@selection null
                val bytes = runCatching {
                    Base64.decode(parsedEnvelope.getString("payload_base64"), Base64.DEFAULT)
                }.getOrNull()?.takeIf { it.isNotEmpty() } ?: return@selection null

                val sig = parsedEnvelope.optString("signature", "")
                val keyId = parsedEnvelope.optString("signature_key_id", "").takeUnless { it.isBlank() }

                // The signature check must return the SignatureSuccess singleton itself. Any other
                // result rejects the catalog.
                if (signatureVerifier.checkSignature(bytes, sig, keyId) !== SignatureSuccess.INSTANCE) return@selection null

                val catalogJson = runCatching { JSONObject(String(bytes, Charsets.UTF_8)) }.getOrNull()
                if (catalogJson == null ||
                    catalogJson.optInt("schema_version", -1) != 2 ||
                    catalogJson.optString("product") != tokenProviderResult.product ||
                    catalogJson.optString("platform") != tokenProviderResult.platform
                ) {
                    return@selection null
                }

                val configsArray = catalogJson.optJSONArray("configs")
                val configs: List<JSONObject> = if (configsArray == null) {
                    emptyList()
                } else {
                    buildList {
                        for (i in 0 until configsArray.length()) {
                            configsArray.optJSONObject(i)?.let { add(it) }
                        }
                    }
                }

                // If every config is DEF, or there are no configs, the group is DEF. Otherwise the
                // group is derived from the request's market.
                val selectedGroup = if (configs.any { it.optString("market_group") != "DEF" }) {
                    ConfigParser.countryGroup(tokenProviderResult.marketIso)
                } else {
                    "DEF"
                }

                val matching = configs.filter {
                    it.optString("market_group", "") == selectedGroup && it.optInt("bucket", -1) == 0
                }
                // Zero matches, or more than one, mean no emergency config, so the choice of
                // config is never ambiguous.
                if (matching.size != 1) return@selection null

                // The node pool is copied through toString, so the node replacement below does not
                // change catalogJson.
                val nodePoolJson = matching.single().optJSONObject("node_pool")?.let { JSONObject(it.toString()) }
                val srcNodes = nodePoolJson?.optJSONArray("nodes")
                val nodes: List<JSONObject> = if (srcNodes == null) {
                    emptyList()
                } else {
                    buildList {
                        for (i in 0 until srcNodes.length()) {
                            val node = srcNodes.optJSONObject(i) ?: continue
                            // The transport comes from outbound.streamSettings.network or from the
                            // node's own network, defaulting to tcp. An outbound without
                            // streamSettings gives null, and that node is dropped.
                            val protoTag = if (node.has("outbound")) {
                                node.optJSONObject("outbound")?.optJSONObject("streamSettings")
                                    ?.optString("network", "tcp")
                            } else {
                                node.optString("network", "tcp")
                            }
                            // A node is kept only if it is a baseline outbound, the request
                            // supports vless_v1, and its transport is both allowed and supported
                            // by the request. For example, a ws node is kept when the request
                            // lists ws. A webtunnel node also needs the runtime webtunnel_v1
                            // capability.
                            if (ProtocolCapabilities.isBaselineOutbound(node) &&
                                tokenProviderResult.supportedProfiles.contains("vless_v1")
                            ) {
                                val baselineTransports = listOf("tcp", "raw", "grpc", "xhttp", "ws", "hysteria")
                                val optionalTransports = if (
                                    ProtocolCapabilities.loadRuntimeCapabilities().contains("webtunnel_v1")
                                ) {
                                    listOf("webtunnel")
                                } else {
                                    emptyList()
                                }
                                if ((optionalTransports + baselineTransports).contains(protoTag) &&
                                    tokenProviderResult.supportedTransports.contains(protoTag)
                                ) {
                                    add(node)
                                }
                            }
                        }
                    }
                }
                // The pool's nodes are replaced with the filtered list before the pool is parsed.
                nodePoolJson?.put("nodes", JSONArray(nodes))

                val pool = runCatching { ConfigParser.parseNodePool(nodePoolJson, null) }.getOrNull()
                    ?: return@selection null
                // Group node ids that point at filtered-out nodes are removed, and groups left
                // empty are dropped.
                val knownNodeIds = pool.nodes.map { it.id }.toSet()
                val groups = pool.groups
                    .map { group -> group.copy(nodeIds = group.nodeIds.filter { it in knownNodeIds }) }
                    .filter { it.nodeIds.isNotEmpty() }
                val filteredPool = pool.copy(groups = groups)
                // The parsed pool must still belong to the selected group and keep at least one
                // node.
                if (filteredPool.marketGroup != selectedGroup || filteredPool.nodes.isEmpty()) return@selection null
                val selectedNode = filteredPool.selectPreferredNode() ?: return@selection null

                // The versions get an "emergency-" prefix, so catalog_version "7" becomes
                // "emergency-7". Missing versions become "emergency-unknown".
                ConfigParser.applyPoolOverride(
                    ActiveConfig(
                        tokenProviderResult.product,
                        tokenProviderResult.platform,
                        "emergency-" + catalogJson.optString("catalog_version", "unknown"),
                        "emergency-" + catalogJson.optString("policy_version", "unknown"),
                        0L,
                        selectedNode,
                        filteredPool
                    ),
                    "emergency_embedded",
                    ConfigParser.parseRevision(catalogJson.opt("inventory_revision")).value
                )
            }
            // The pool override is applied a second time with the source label chosen above,
            // replacing the embedded label.
            selection?.let { ConfigParser.applyPoolOverride(it, foundSource, null) }
        } else {
            null
        }

        if (emergencyConfig != null) {
            // The emergency config is kept in memory only, and only if the scope is still before
            // its deadline.
            throwIfCancelled(coroutineScope) { cachedConfig = emergencyConfig }
            Log.w(TAG, "Using signed emergency catalog after Config API failure")
            return ProbeSuccess(emergencyConfig, CacheSource.EmergencyCatalog, null)
        }
        // The final failure is always Unavailable and keeps the primary failure's message.
        return ProbeFailure2(VerificationError.Unavailable, primaryReason, null)
    }

    companion object {
        private const val TAG = "ConfigApiRepository"

        /**
         * With groups present, a config qualifies if any group has nodes after filterNodesByGroup.
         * With no groups, the "auto" group id is checked instead. A missing pool never qualifies.
         */
        fun hasRouteCandidates(config: ActiveConfig): Boolean {
            val pool = config.nodePool ?: return false
            val groups = pool.groups
            return if (groups.isNotEmpty()) {
                groups.any { RemoteConfigManager.filterNodesByGroup(pool, it.id).isNotEmpty() }
            } else {
                RemoteConfigManager.filterNodesByGroup(pool, "auto").isNotEmpty()
            }
        }

        /**
         * Malformed URLs are reported as "invalid" instead of throwing.
         */
        fun hostOf(url: String): String = runCatching { URL(url).host }.getOrElse { "invalid" }

        fun matchesRequest(config: ActiveConfig, request: ConfigRequest): Boolean =
            config.product == request.product && config.platform == request.platform

        /**
         * Runs the action only while the scope allows it. When the scope refuses, this throws
         * CancellationException instead of letting the caller return a result.
         */
        fun throwIfCancelled(scope: ProbeScope, action: () -> Any?) {
            if (!scope.runIfBeforeDeadline(action)) {
                throw CancellationException("Config request cancelled")
            }
        }

        /**
         * Runs the task unless the scope is already cancelled or past its deadline.
         */
        fun launch(scope: ProbeScope, task: () -> Any?) {
            // Unlike throwIfCancelled, this ignores the returned flag, so an action that was
            // skipped passes without any error.
            scope.runIfBeforeDeadline(task)
        }

        /**
         * Rebuilds the outcome with the given status code and leaves its other fields unchanged.
         * Any status code already present is replaced.
         */
        fun withStatusCode(outcome: ProbeOutcome, statusCode: Int): ProbeOutcome = when (outcome) {
            is ProbeSuccess -> ProbeSuccess(outcome.config, outcome.source, statusCode)
            is ProbeFailure2 -> ProbeFailure2(outcome.reason, outcome.message, statusCode)
        }
    }
}
