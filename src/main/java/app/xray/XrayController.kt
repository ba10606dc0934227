/*
 * Drives the libv2ray core through reflection. newCore syncs geodata, initializes the core
 * environment once per process and builds a core controller with a proxy callback. startCore then
 * runs that controller's loop on the config and tunnel descriptor. traffic reads outbound byte
 * counters from the held controller, and stopCore stops it, falling back to libxray's stop when no
 * controller is held. Failures are unwrapped to their root cause, and their messages pass through
 * redactSecrets.
 */
package app.xray

import android.content.Context
import app.tasks2.VpnTraffic
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.security.MessageDigest
import java.util.Base64
import java.util.regex.Pattern

class XrayController {
    /**
     * Set by startCore and cleared by stopCore; while it is null, traffic reports zeros.
     */
    private var coreLoop: Any? = null
    private var running = false
    /**
     * Geodata folder path; newCore fills it before initEnv reads it.
     */
    private var envDir: String = ""

    fun initEnv(libClass: Class<*>) {
        // The lock and initializedEnv live in the companion object, so every instance shares one
        // environment per process; a later call with a different folder throws.
        synchronized(lock) {
            val currentEnv = initializedEnv
            if (currentEnv == null) {
                invokeNoArgMethod(libClass, "touch")
                // A fixed 32-byte sequence, encoded as URL-safe Base64 without padding, is passed
                // as initCoreEnv's second argument.
                val encodedPath = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(ByteArray(32) { it.toByte() })
                invokeByNames(libClass, listOf("initCoreEnv"), envDir, encodedPath)
                initializedEnv = envDir
            } else if (currentEnv != envDir) {
                throw IllegalStateException("Xray environment changed within process")
            }
        }
    }

    /**
     * Starts the core with the config the app built: the geodata folder becomes the core's
     * environment, its status callbacks go to XrayCoreCallbackHandler, and the core reads the
     * tunnel from tunFd. A failure comes back as a result with the redacted root cause.
     */
    fun startCore(context: Context, configJson: String, tunFd: Int): CoreStartResult = runCatching {
        val loop = newCore(context)
        // The controller is stored before startLoop runs, so traffic and stopCore can reach it
        // even if the loop call throws.
        coreLoop = loop
        running = true
        invokeByNames(loop, listOf("startLoop"), configJson, tunFd)
        CoreStartResult("libv2ray started")
    }.getOrElse { throwable ->
        val rootCause = rootCause(throwable)
        // The message comes from the root cause, then the outer throwable, then a fixed text, and
        // is always redacted.
        CoreStartResult(false, redactSecrets(rootCause.message ?: throwable.message ?: "libv2ray start failed"), rootCause)
    }

    /**
     * A core controller on the geodata environment, its status callbacks going to
     * XrayCoreCallbackHandler: the running core of startCore, or the one a state probe runs on.
     */
    fun newCore(context: Context): Any {
        envDir = GeodataAssets.syncGeodata(context).absolutePath
        val libClass = Class.forName("libv2ray.Libv2ray")
        initEnv(libClass)
        val callbackType = Class.forName("libv2ray.CoreCallbackHandler")
        val callback = Proxy.newProxyInstance(callbackType.classLoader, arrayOf(callbackType), XrayCoreCallbackHandler(this))
        return invokeByNames(libClass, listOf("newCoreController"), callback)
            ?: throw IllegalStateException("libv2ray returned no core controller")
    }

    /** Bytes the proxy outbound has carried since the core started: downlink and uplink. */
    fun traffic(): VpnTraffic {
        val loop = coreLoop ?: return VpnTraffic(0L, 0L)
        // A null or non-numeric result counts as zero.
        val stat = { direction: String ->
            (invokeByNames(loop, listOf("queryStats"), "proxy", direction) as? Number)?.toLong() ?: 0L
        }
        return VpnTraffic(stat("downlink"), stat("uplink"))
    }

    fun stopCore(): CoreStopResult {
        // When nothing is running, stopping succeeds without touching the library.
        if (!running) return CoreStopResult(true, "not running", null)
        coreLoop?.let { loop ->
            return runCatching {
                invokeByNames(loop, listOf("stopLoop"))
                coreLoop = null
                running = false
                CoreStopResult(true, "libv2ray stopped", null)
            }.getOrElse { throwable ->
                coreLoop = null
                running = false
                val rootCause = rootCause(throwable)
                CoreStopResult(
                    success = false,
                    message = redactSecrets(rootCause.message ?: throwable.message ?: "libv2ray stop failed"),
                    throwable = rootCause
                )
            }
        }
        // This path runs only when running is true but no controller is held; either spelling of
        // the libxray stop method is accepted.
        return runCatching {
            val libxray = Class.forName("libxray.Libxray")
            invokeByNames(libxray, listOf("stopXray", "StopXray"))
            running = false
            CoreStopResult(true, "xray stopped", null)
        }.getOrElse { throwable ->
            running = false
            val rootCause = rootCause(throwable)
            CoreStopResult(
                success = false,
                message = redactSecrets(rootCause.message ?: throwable.message ?: "xray stop failed"),
                throwable = rootCause
            )
        }
    }

    // Masks credential-like values and caps the length of the message.
    fun redactSecrets(message: String): String {
        // Group 1 keeps the key and separator, and the quoted or bare value is masked. For
        // example, password: "x,y" becomes password: ***. The pattern is compiled on every call.
        val pattern = Pattern.compile("(?i)([\"']?(?:password|auth|token|uuid|id|secret|path|public[_-]?key|short[_-]?id)[\"']?\\s*[:=]\\s*)(?:\"(?:\\\\.|[^\"\\\\])*\"|'[^']*'|[^,}\\s]+)")
        // Here \$1 is a regex group reference, not a Kotlin template; the result is cut to 800
        // characters after masking.
        return pattern.matcher(message).replaceAll("\$1***").take(800)
    }

    companion object {
        private val lock = Any()
        private var initializedEnv: String? = null

        fun fingerprint(value: String): String {
            // Blank input returns the word missing and is not hashed.
            if (value.isBlank()) {
                return "missing"
            }
            val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
            // Lowercase hex of SHA-256, truncated to 12 characters, which is the first 6 bytes.
            return digest.joinToString("") { "%02x".format(it) }.take(12)
        }

        // Tries each name in order; a Class target means a static call.
        @JvmStatic
        fun invokeByNames(target: Any, names: List<String>, vararg args: Any?): Any? {
            val isClass = target is Class<*>
            val type = if (isClass) target as Class<*> else target.javaClass
            // Names are tried in list order, and within a name the first public method with a
            // matching argument count wins. Argument types are not checked, so invoke throws on a
            // type mismatch.
            val method = names.firstNotNullOfOrNull { name ->
                type.methods.firstOrNull { it.name == name && it.parameterTypes.size == args.size }
            } ?: throw IllegalStateException("xray method not found: " + names.joinToString("/"))
            // Exceptions thrown inside the target method arrive wrapped in
            // InvocationTargetException, which rootCause unwraps.
            return method.invoke(if (isClass) null else target, *args)
        }

        @JvmStatic
        fun invokeNoArgMethod(target: Any, name: String): Any? {
            val isClass = target is Class<*>
            val method = (if (isClass) target as Class<*> else target.javaClass).methods
                .firstOrNull { it.name == name && it.parameterTypes.isEmpty() } ?: return null
            return method.invoke(if (isClass) null else target)
        }

        fun rootCause(throwable: Throwable): Throwable {
            var current = throwable
            // The reflection wrapper is unwrapped first, then cause links are followed to the
            // deepest one.
            if (current is InvocationTargetException) {
                val target = current.targetException
                if (target != null) {
                    current = target
                }
            }
            // Stops at the first throwable without a cause; the identity check also stops on a
            // throwable that names itself as its cause.
            while (current.cause != null && current.cause !== current) {
                current = current.cause ?: break
            }
            return current
        }
    }
}
