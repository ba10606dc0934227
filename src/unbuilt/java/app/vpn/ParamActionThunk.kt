/*
 * Turns one class into many two-argument function values: the kind number given at construction
 * picks a branch in invoke. Each branch casts both arguments to the types it expects and then
 * forwards them to another function, reports an event or computes a small value. A wrong argument
 * type throws ClassCastException at the cast. Any kind outside 0 to 17 falls through to analytics
 * tracking, exactly as kind 15 does.
 */
package app.vpn

import android.content.Context
import app.analytics.AnalyticsTracker
import app.config2.ConnectionEvents
import app.config2.FailureDetails
import yads.g50
import yads.i50
import yads.l22
import yads.l50
import yads.pe2
import yads.r50
import yads.sc0
import yads.w50

/**
 * Fixed for the life of the object; each invoke call uses it to choose the branch.
 */
class ParamActionThunk(
    val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        first: Any?,
        second: Any?,
    ): Any? {
        when (kind) {
            0 -> {
                val context = first as Context
                val details = second as FailureDetails
                // Reports a connection_failure event with the given failure details, passing null
                // and 4 in the remaining positions.
                ConnectionEvents.report(context, "connection_failure", null, details, 4)
                return Unit
            }
            1 -> return i50.a(first as g50, second as Double)
            2 -> return l50.a(first as g50, second as Double)
            3 -> return pe2.a(first as l22, second as l22)
            4 -> return r50.a(first as g50, second as Double)
            5 -> return w50.a(first as g50, second as Double)
            6 -> {
                // Kind 6 ignores the second argument and returns the first one unchanged.
                val flag = first as Boolean
                return flag
            }
            7 -> {
                val context = first as pa.g_2
                val element = second as pa.e_2
                return context.plus(element)
            }
            8 -> {
                val context = first as pa.g_2
                // Kinds 7 and 8 run the same steps and return the result of plus.
                val element = second as pa.e_2
                return context.plus(element)
            }
            9 -> {
                val text = first as String
                val element = second as pa.e_2
                // An empty accumulator takes the element's text alone, so starting from "" and
                // then adding a and b gives "a" and then "a, b".
                return if (text.isEmpty()) element.toString() else "$text, $element"
            }
            10 -> {
                val context = first as pa.g_2
                val element = second as pa.e_2
                // The element alone is the result when nothing else is left after its key is
                // removed from the first argument.
                var result: pa.g_2 = element
                val removed = context.minusKey(element.key)
                val empty = pa.h_2.c
                // When something remains, the element is combined with the remainder; an entry
                // stored under pa.d_2.c is lifted out and placed first.
                if (removed != empty) {
                    val interceptorKey = pa.d_2.c
                    val interceptor = removed[interceptorKey]
                    if (interceptor == null) {
                        result = pa.b_2(element, removed)
                    } else {
                        val left = removed.minusKey(interceptorKey)
                        // If the lifted entry was the only other content, the result pairs it with
                        // the element; otherwise it wraps the element paired with what is left.
                        result = if (left == empty) pa.b_2(interceptor, result) else pa.b_2(interceptor, pa.b_2(element, left))
                    }
                }
                return result
            }
            11 -> {
                val count = first as Int
                // Ignores the second argument and returns the count plus one, so 0 becomes 1.
                return count + 1
            }
            12 -> {
                val element = second as pa.e_2
                // Only sc0 elements change the value: a non-Int first argument counts as 1, a zero
                // returns the element itself, and any other value is incremented, so 2 becomes 3.
                if (element is sc0) {
                    val count = if (first is Int) first else null
                    val value = count ?: 1
                    return if (value == 0) element else value + 1
                }
                // Elements that are not sc0 pass the accumulator through untouched.
                return first
            }
            13 -> {
                val found = first as sc0?
                val element = second as pa.e_2
                // Once a non-null sc0 is held it is returned unchanged, so the first match is
                // kept.
                return found ?: if (element is sc0) element else null
            }
            14 -> {
                val state = first as qb.v_2
                val element = second as pa.e_2
                // For each sc0 element, the value returned by updateThreadContext and the element
                // are stored at the same index state.d in state.b and state.c, and then the index
                // advances. Both arrays need a free slot at that index or the write throws.
                if (element is sc0) {
                    val contextElement = element
                    val oldState = contextElement.updateThreadContext(state.a)
                    val values = state.b
                    val index = state.d
                    values[index] = oldState
                    val elements = state.c
                    state.d = index + 1
                    elements[index] = contextElement
                }
                return state
            }
            15 -> {
                val event = first as String
                val params = second as Map<*, *>
                AnalyticsTracker.instance.track(event, params)
                return Unit
            }
            // Kinds 16 and 17 build the parameters the same way and differ only in the first
            // argument to vb.h_2: 0 for kind 16 and 1 for kind 17.
            16 -> {
                val type = first as kotlin.jvm.internal.e_2
                val list = second as List<*>
                val module = cc.a_2.a
                val parameters = m6.b_2.b0(module, list, true)
                return m6.b_2.X(type, parameters, vb.h_2(0, list))
            }
            17 -> {
                val type = first as kotlin.jvm.internal.e_2
                val list = second as List<*>
                val module = cc.a_2.a
                val parameters = m6.b_2.b0(module, list, true)
                val result = m6.b_2.X(type, parameters, vb.h_2(1, list))
                // A non-null result goes through m6.b_2.R, and null is returned as it is.
                if (result != null) {
                    return m6.b_2.R(result)
                }
                return null
            }
            else -> {
                val event = first as String
                val params = second as Map<*, *>
                AnalyticsTracker.instance.track(event, params)
                return Unit
            }
        }
    }
}
