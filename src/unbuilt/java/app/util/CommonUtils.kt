/*
 * Gathers unrelated helpers as @JvmStatic members of the companion of an abstract class whose
 * subclasses supply two callbacks. The helpers cover writing a number into JSON, unwrapping or
 * wrapping lists, suspending on tasks and producer scopes, checking component descriptors for
 * dependency cycles, sending script calls into a WebView, rounding integer arithmetic, WebView
 * feature and provider lookup, and parsing TLS protocol names. The helpers keep no shared state
 * and none calls another, so they can be used in any order. The two suspend helpers must run
 * inside a coroutine, and awaitClose does its work only when called from the producer's own
 * context.
 */
package app.util

import app.webview.Feature
import app.webview.WebViewFeatures
import android.os.Build
import android.os.Looper
import android.webkit.WebView
import bb.Action
import cc.JsonNumberUtils
import cc.JsonWriter2
import app.dispatch3.AssertionHelper
import app.dispatch3.ErrorReporter
import app.dispatch3.MultiTypeDispatcher
import app.dispatch3.MultiTypeHandler
import fc.TlsVersion
import h5.Task2
import ib.TypeProjection
import ib.Variance
import app.util2.EvaluateJsRunnable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.math.RoundingMode
import java.math.RoundingMode.CEILING
import java.math.RoundingMode.DOWN
import java.math.RoundingMode.FLOOR
import java.math.RoundingMode.HALF_DOWN
import java.math.RoundingMode.HALF_EVEN
import java.math.RoundingMode.HALF_UP
import java.math.RoundingMode.UNNECESSARY
import java.math.RoundingMode.UP
import java.util.Arrays
import java.util.Collections
import java.util.RandomAccess
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.a0_2
import kotlinx.coroutines.suspendCancellableCoroutine
import app.codec.IndexedCallback
import nb.ProducerScopeKeys
import pb.ChannelProducerScope
import pb.CloseHandler
import pb.ProducerScope
import s5.FixedList
import s5.ListWrapper
import s5.RandomAccessListWrapper
import t6.ComponentDescriptor
import t6.DependencyCycleException
import t6.DependencyKey
import t6.DependencyNode
import app.threading.DirectExecutor

/**
 * Subclasses implement onEvent and onReset; the companion helpers need no instance and Java
 * callers reach them as static methods on CommonUtils.
 */
abstract class CommonUtils {
    abstract fun onEvent(value: Int)

    abstract fun onReset()

    companion object {
        @JvmStatic
        fun putNumber(
            writer: JsonWriter2,
            key: String?,
            value: Number?,
        ) {
            // The number is converted by JsonNumberUtils first, and the writer takes the converted
            // value before the key.
            writer.put(JsonNumberUtils.fromNumber(value), key)
        }

        @JvmStatic
        fun <T> toReadOnlyList(list: MutableList<T>): MutableList<T> {
            // A FixedList is unwrapped and a ListWrapper yields its delegate, so wrapping an
            // already wrapped list returns the underlying list instead of nesting another layer;
            // any other list gets a new wrapper chosen by whether it supports RandomAccess.
            if (list is FixedList<*>) {
                return (list as FixedList<T>).unwrap() as MutableList<T>
            } else if (list is ListWrapper<*>) {
                return (list as ListWrapper<T>).delegate as MutableList<T>
            } else if (list is RandomAccess) {
                return RandomAccessListWrapper(list)
            } else {
                return ListWrapper(list)
            }
        }

        @JvmStatic
        suspend fun <T> Task2.awaitTask(): T? =
            if (isDone()) {
                // A finished task is settled without suspending: a stored failure is rethrown
                // first, then a cancelled task raises CancellationException, and only otherwise is
                // the result cast to T.
                val failure = failure()
                if (failure != null) {
                    throw failure
                } else if (cancelled) {
                    throw CancellationException("Task $this was cancelled normally.")
                } else {
                    result() as T
                }
            } else {
                // An unfinished task suspends the caller until its listener fires; DirectExecutor
                // runs that listener on whatever thread completes the task.
                suspendCancellableCoroutine { cont ->
                    addListener(DirectExecutor, IndexedCallback(17, cont))
                }
            }

        @JvmStatic
        suspend fun ProducerScope.awaitClose(cleanup: Action) {
            // The check compares the context's producer entry by identity with this scope, so a
            // call from any other coroutine only reaches the log call below and cleanup never
            // runs.
            if (kotlin.coroutines.coroutineContext[ProducerScopeKeys.KEY] === this) {
                try {
                    // The coroutine stays suspended until the close handler registered on the
                    // scope resumes it.
                    return suspendCancellableCoroutine { cont ->
                        val channelProducerScope = this as ChannelProducerScope
                        channelProducerScope.invokeOnClose(CloseHandler(cont))
                    }
                } finally {
                    // Cleanup sits in finally so it runs both after a normal close and when the
                    // waiting coroutine is cancelled.
                    cleanup()
                }
            } else {
                MultiTypeHandler.log("awaitClose() can only be invoked from the producer context")
            }
        }

        @JvmStatic
        fun sortByDependencies(inputComponents: ArrayList<ComponentDescriptor>) {
            val providers =
                HashMap<DependencyKey, HashSet<DependencyNode>>(inputComponents.size)
            for (component in inputComponents) {
                val node = DependencyNode(component)
                for (provision in component.providedTypes) {
                    // The flag in the key keeps providers whose instantiation is nonzero apart
                    // from those whose instantiation is zero.
                    val prong =
                        DependencyKey(
                            provision,
                            component.instantiation != 0,
                        )
                    if (!providers.containsKey(prong)) {
                        providers[prong] = HashSet<DependencyNode>()
                    }
                    val nodes = providers[prong]
                    // A second provider under the same key is rejected when the component being
                    // added has instantiation 0; for example, two such components both providing
                    // type X throw here.
                    if (!nodes!!.isEmpty() && component.instantiation == 0) {
                        throw IllegalArgumentException("Multiple components provide $provision.")
                    }
                    nodes.add(node)
                }
            }

            // Get all edges between the components
            for (nodes in providers.values) {
                for (node in nodes) {
                    for (requirement in node.descriptor.dependencies) {
                        // Requirements with a nonzero injection value add no edge, so they can
                        // never take part in a cycle.
                        if (requirement.injection != 0) {
                            continue
                        }
                        val prong =
                            DependencyKey(
                                requirement.dependency,
                                requirement.kind == 2,
                            )
                        // A requirement with no registered provider is skipped rather than
                        // reported.
                        val dependencies = providers.get(prong) ?: continue
                        for (dependency in dependencies) {
                            // Edges are stored both ways so the removal pass below can walk from a
                            // node to what it depends on and shrink those nodes' dependents sets.
                            node.dependencies.add(dependency)
                            dependency.dependents.add(node)
                        }
                    }
                }
            }

            // Initialize the queue with nodes that have no incoming edges.
            val allNodes = HashSet<DependencyNode>()
            for (nodes in providers.values) {
                allNodes.addAll(nodes)
            }
            val queue = HashSet<DependencyNode>()
            for (node in allNodes) {
                // A node nobody depends on can be taken first, because removing it cannot leave
                // another node waiting on it.
                if (node.dependents.isEmpty()) {
                    queue.add(node)
                }
            }

            // Process the queue, "installing" safe nodes into their home.
            var installedNodeCount = 0
            while (!queue.isEmpty()) {
                val current = queue.iterator().next()
                queue.remove(current)
                installedNodeCount++

                for (dependency in current.dependencies) {
                    // Removing the taken node's edge is what releases a dependency; once its last
                    // dependent is gone it joins the queue.
                    dependency.dependents.remove(current)
                    if (dependency.dependents.isEmpty()) {
                        queue.add(dependency)
                    }
                }
            }

            // If a node couldn't be installed safely, such as if it was in a graph cycle,
            // throw an exception.
            if (installedNodeCount != inputComponents.size) {
                val componentsWithUnresolvedCycles = ArrayList<ComponentDescriptor?>()
                for (node in allNodes) {
                    // Only nodes that still have edges on both sides are listed, which keeps nodes
                    // that are merely stuck behind a cycle out of the message.
                    if (!node.dependents.isEmpty() && !node.dependencies.isEmpty()) {
                        componentsWithUnresolvedCycles.add(node.descriptor)
                    }
                }
                throw DependencyCycleException(
                    "Dependency cycle detected: " +
                        Arrays.toString(componentsWithUnresolvedCycles.toTypedArray<Any?>()),
                    14,
                )
            }
        }

        @JvmStatic
        fun callOmidBridge(
            webView: WebView?,
            command: String?,
            vararg args: Any?,
        ) {
            // A null WebView makes the call do nothing.
            if (webView != null) {
                val commandBuilder = StringBuilder(128)
                // The script is a javascript: URL whose body is guarded so it does nothing when
                // the page defines no bridge object.
                commandBuilder.append("javascript: if(window.omidBridge!==undefined){omidBridge.")
                commandBuilder.append(command)
                commandBuilder.append("(")
                if (args.isNotEmpty()) {
                    for (arg in args) {
                        val value: String
                        // Arguments are rendered as script literals: null becomes an empty string
                        // literal, non-String values use their toString, a String starting with {
                        // is inserted as written, and any other String is wrapped in double quotes
                        // without escaping.
                        if (arg == null) {
                            value = "\"\""
                            commandBuilder.append(value)
                        } else if (arg !is String) {
                            commandBuilder.append(arg)
                        } else {
                            val strValue = arg.toString()
                            if (!strValue.startsWith("{")) {
                                commandBuilder.append('"')
                                commandBuilder.append(strValue)
                                commandBuilder.append('"')
                            } else {
                                commandBuilder.append(strValue)
                            }
                        }

                        commandBuilder.append(",")
                    }
                    // Every argument is followed by a comma, so one trailing comma is dropped; for
                    // command init and args ("a", 3, null) the call becomes init("a",3,"").
                    commandBuilder.setLength(commandBuilder.length - 1)
                }
                commandBuilder.append(")}")
                val codeToEvaluate = commandBuilder.toString()
                val handler = webView.getHandler()
                // The URL is loaded straight away when the WebView has no handler or the caller is
                // already on its looper; otherwise it is posted to that handler's thread.
                if (handler == null || Looper.myLooper() === handler.looper) {
                    webView.loadUrl(codeToEvaluate)
                } else {
                    val runnable = EvaluateJsRunnable(webView, 6, codeToEvaluate)
                    handler.post(runnable)
                }
            }
        }

        @JvmStatic
        fun hasNonAsciiLetter(text: String): Boolean {
            for (element in text) {
                // Returns true at the first character that is either at or above 0x80 or a letter,
                // so ASCII letters also make the result true.
                val hasNonAsciiLetter = element.code >= 0x80 || element.isLetter()
                if (hasNonAsciiLetter) return true
            }
            return false
        }

        @JvmStatic
        fun isUtf8Start(byte: Byte): Boolean = byte > -65

        @JvmStatic
        fun createInvariantProjection(componentType: a0_2): TypeProjection = TypeProjection(Variance.INVARIANT, componentType)

        @JvmStatic
        fun isFeatureSupported(featureName: String): Boolean {
            val feature = WebViewFeatures.BASE_FEATURE
            val allFeatures = Collections.unmodifiableSet<Feature>(Feature.registry)

            // Several features may share a name; all of them are checked together.
            val featuresToCheck = HashSet<Feature>()
            for (feature in allFeatures) {
                val sameFeature = feature.name.equals(featureName)
                if (sameFeature) {
                    featuresToCheck.add(feature)
                }
            }

            if (featuresToCheck.isEmpty()) {
                MultiTypeDispatcher.throwRuntimeWithMessage("Unknown feature $featureName")
                return false
            }

            // The name is supported if any feature carrying it is supported or enabled
            for (f in featuresToCheck) {
                if (f.isSupported || f.isEnabled) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun areEqual(
            o1: Any?,
            o2: Any?,
        ): Boolean = o1 === o2 || o1 == o2

        @JvmStatic
        fun ceilDivide(
            p: Int,
            q: Int,
        ): Int {
            // The mode is fixed to CEILING, so only that branch of the when below is taken and the
            // quotient is rounded toward positive infinity.
            val mode = RoundingMode.CEILING
            if (q == 0) {
                throw ArithmeticException("/ by zero")
            }
            // Int.MIN_VALUE / -1 wraps to Int.MIN_VALUE with a zero remainder and is returned
            // unchanged by the check below.
            val div = p / q
            val rem = p - q * div // equal to p % q

            if (rem == 0) {
                return div
            }

            /*
             * Normal Java division rounds towards 0, consistently with RoundingMode.DOWN. We just
             * have to deal with the cases where rounding towards 0 is wrong, which typically depends
             * on the sign of p / q.
             *
             * signum is 1 if p and q are both nonnegative or both negative, and -1 otherwise.
             */
            val signum = 1 or ((p xor q) shr (Int.Companion.SIZE_BITS - 1))
            // For 7 and 2: div 3, rem 1, signum 1, the result is 4; for -7 and 2: div -3, rem -1,
            // signum -1, CEILING gives no increment and -3 is returned, which is the ceiling of
            // -3.5.
            val increment: Boolean
            when (mode) {
                UNNECESSARY -> {
                    if (rem != 0) {
                        throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                    }
                    increment = false
                }

                DOWN -> {
                    increment = false
                }

                UP -> {
                    increment = true
                }

                CEILING -> {
                    increment = signum > 0
                }

                FLOOR -> {
                    increment = signum < 0
                }

                HALF_EVEN, HALF_DOWN, HALF_UP -> {
                    val absRem = Math.abs(rem)
                    // This equals 2*|rem| - |q| without computing 2*|rem|, so it cannot overflow;
                    // zero means the remainder is exactly half the divisor.
                    val cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem)
                    // subtracting two nonnegative ints can't overflow
                    // cmpRemToHalfDivisor has the same sign as compare(abs(rem), abs(q / 2)).
                    if (cmpRemToHalfDivisor == 0) { // exactly on the half mark
                        when (mode) {
                            HALF_UP -> increment = true
                            HALF_EVEN -> {
                                // On an exact half, HALF_EVEN steps only when the truncated
                                // quotient is odd, which lands on the even neighbour.
                                increment = (div and 1) != 0
                            }

                            HALF_DOWN -> {
                                increment = false
                            }

                            UNNECESSARY, DOWN, UP, CEILING, FLOOR -> {
                                increment = false
                            }
                        }
                    } else {
                        increment = cmpRemToHalfDivisor > 0 // closer to the UP value
                    }
                }
            }

            // Stepping by signum moves the truncated quotient away from zero in the direction of
            // the true quotient's sign.
            return if (increment) div + signum else div
        }

        @JvmStatic
        fun log2Ceiling(x: Int): Int {
            // As in ceilDivide, the fixed CEILING mode selects the UP and CEILING branch: the
            // smallest k with 2^k at least x.
            val mode = RoundingMode.CEILING
            // Zero and negatives have no base-2 logarithm and are rejected before any branch.
            if (x <= 0) {
                throw IllegalArgumentException("x ($x) must be > 0")
            }
            when (mode) {
                UNNECESSARY -> {
                    if (!(x > 0 && (x - 1 and x) == 0)) {
                        throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                    }
                    // fall through
                }

                DOWN, FLOOR -> return Int.Companion.SIZE_BITS - 1 - Integer.numberOfLeadingZeros(x)
                // For x = 5, x - 1 is 4 with 29 leading zeros, giving 3 since 8 is the first power
                // of 2 not below 5; for x = 1, x - 1 is 0 with 32 leading zeros, giving 0.
                UP, CEILING -> return Int.Companion.SIZE_BITS - Integer.numberOfLeadingZeros(x - 1)
                HALF_DOWN, HALF_UP, HALF_EVEN -> {
                    val leadingZeros = Integer.numberOfLeadingZeros(x)
                    // -1257966797 is 0xB504F333, sqrt(2) * 2^31 read as unsigned: the point where
                    // rounding goes up to the next power of 2
                    val cmp = (-1257966797 ushr leadingZeros) - x
                    // The unsigned shift of cmp yields 1 only when cmp is negative, adding one to
                    // the floor logarithm when x lies above the threshold.
                    return (Int.Companion.SIZE_BITS - 1 - leadingZeros) + (cmp ushr Int.Companion.SIZE_BITS - 1)
                }
            }
            // Reached only from the UNNECESSARY branch after x has been confirmed a power of 2,
            // where the floor formula is exact.
            return Int.Companion.SIZE_BITS - 1 - Integer.numberOfLeadingZeros(x)
        }

        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class,
        )
        fun getWebViewProviderFactory(): InvocationHandler? {
            val webViewProviderClassLoader: ClassLoader
            if (Build.VERSION.SDK_INT >= 28) {
                // From API 28 the platform exposes the provider's class loader directly, so no
                // reflection is needed.
                webViewProviderClassLoader = WebView.getWebViewClassLoader()
            } else {
                // Below API 28 the provider's class loader is reached through WebView's hidden getFactory()
                val webViewProvider: Any?
                try {
                    val getFactoryMethod = WebView::class.java.getDeclaredMethod("getFactory")
                    getFactoryMethod.setAccessible(true)
                    webViewProvider = getFactoryMethod.invoke(null)
                } catch (e: NoSuchMethodException) {
                    // A failed reflective lookup or call is passed to AssertionHelper.fail and the
                    // method returns null instead of rethrowing.
                    AssertionHelper.fail(e)
                    return null
                } catch (e: InvocationTargetException) {
                    AssertionHelper.fail(e)
                    return null
                } catch (e: IllegalAccessException) {
                    AssertionHelper.fail(e)
                    return null
                }
                webViewProviderClassLoader = webViewProvider!!.javaClass.getClassLoader()
            }

            val reflectionUtilClass =
                Class.forName(
                    "org.chromium.support_lib_glue.SupportLibReflectionUtil",
                    false,
                    webViewProviderClassLoader,
                )
            val getWebViewProviderFactoryMethod =
                reflectionUtilClass.getDeclaredMethod("createWebViewProviderFactory")
            // null instance since the method is static
            return getWebViewProviderFactoryMethod.invoke(null) as InvocationHandler?
        }

        @JvmStatic
        fun parseTlsVersion(tlsVersion: String): TlsVersion? {
            // Names must match exactly, including case; any other string is reported through
            // ErrorReporter and yields null.
            when (tlsVersion) {
                "SSLv3" -> return TlsVersion.SSL_3_0

                "TLSv1" -> return TlsVersion.TLS_1_0

                "TLSv1.1" -> return TlsVersion.TLS_1_1

                "TLSv1.2" -> return TlsVersion.TLS_1_2

                "TLSv1.3" -> return TlsVersion.TLS_1_3

                else -> {
                    ErrorReporter.report("Unexpected TLS version: ${tlsVersion}")
                    return null
                }
            }
        }
    }
}
