/*
 * Finds Throwable's public addSuppressed(Throwable) method once, when the object is first used,
 * and exposes it; a null value means no matching method was found.
 */
package reflect.util

import java.lang.reflect.Method

// Reflective handles to Throwable's suppressed-exception API
internal object SuppressedMethodFinder {
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        addSuppressedMethod = methods.find { method ->
            method.name == "addSuppressed" &&
                    method.parameterTypes.size == 1 &&
                    method.parameterTypes[0] == Throwable::class.java
        }
        methods.find { method ->
            method.name == "getSuppressed"
        }
    }
}
