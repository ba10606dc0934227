// ReviewLambdaDispatcher kinds 2-15, 17 and else (SDK, coroutine and kotlinx internals), cut from the built class of the same path (src/main/java); not compiled.
import coroutinecontext.ContextElement
import coroutinecontext.EmptyExecutionContext
import coroutinecontext.ExecutionContext
import coroutinecontext.InterceptorKey
import coroutinecontext.JoinedContext
import dispatching.Interceptor
import nullableserializers.Serializers
import serializerargs.TypeArgumentProvider
import serializerlookup.SerializerLookup
import serializermodules.SerializerModules
import threadstate.ThreadStateSnapshot
import yads.cd0
import yads.e60
import yads.o50
import yads.q50
import yads.t50
import yads.tg2
import yads.v42
import yads.z50
        /**
         * The empty serializer module is the scope for the parameter lookups in kind 17 and in the
         * default branch.
         */
        val scope = SerializerModules.EMPTY
            /**
             * Kinds 2, 3, 4 and 6 each unbox p2 as a Double and pass it with p1 to a different
             * static call. Kind 5 passes two values of the same type.
             */
            2 -> return e60.a(
                p1 as o50,
                (p2 as Double).toDouble()
            )
            3 -> return q50.a(
                p1 as o50,
                (p2 as Double).toDouble()
            )
            4 -> return t50.a(
                p1 as o50,
                (p2 as Double).toDouble()
            )
            5 -> return tg2.a(
                p1 as v42,
                p2 as v42
            )
            6 -> return z50.a(
                p1 as o50,
                (p2 as Double).toDouble()
            )
            /**
             * Kind 7 returns p1 unchanged once it has passed the Boolean cast.
             */
            7 -> return (p1 as Boolean) as Any
            /**
             * Kinds 8 and 9 both combine a context with one element through plus.
             */
            8, 9 -> return (p1 as ExecutionContext).plus(p2 as ContextElement)
            /**
             * This fold step builds a comma-separated listing. From an empty accumulator, elements
             * A and then B give "A" and then "A, B".
             */
            10 -> {
                val accumulator = p1 as String
                val element = p2 as ContextElement
                return if (accumulator.isEmpty()) {
                    element.toString()
                } else {
                    "$accumulator, $element"
                }
            }
            11 -> {
                val context = p1 as ExecutionContext
                val element = p2 as ContextElement
                // Removing the element's own key first means an element with the same key is
                // replaced rather than duplicated. If nothing else remains, the element alone is
                // the result.
                val left = context.minusKey(element.key)
                return if (left === EmptyExecutionContext.INSTANCE) {
                    element
                } else {
                    // keep the interceptor outermost in the joined context
                    val interceptor = left[InterceptorKey.INSTANCE] as Interceptor?
                    if (interceptor == null) {
                        JoinedContext(element, left)
                    } else {
                        val removed = left.minusKey(InterceptorKey.INSTANCE)
                        if (removed === EmptyExecutionContext.INSTANCE) {
                            // When only the interceptor was left, the result pairs just the
                            // interceptor and the new element.
                            JoinedContext(interceptor, element)
                        } else {
                            JoinedContext(interceptor, JoinedContext(element, removed))
                        }
                    }
                }
            }
            /**
             * This counting fold adds one per element, so folding three elements from 0 gives 3.
             */
            12 -> {
                val acc = p1 as Int
                return acc + 1
            }
            /**
             * Only cd0 elements change the accumulator. Starting from 0, one cd0 returns the
             * element itself. A second cd0 sees a non-Int accumulator, treats it as 1 and returns
             * 2, and a third returns 3.
             */
            13 -> {
                val element = p2 as ContextElement
                if (element is cd0) {
                    val count = (p1 as? Int) ?: 1
                    return if (count == 0) {
                        element
                    } else {
                        count + 1
                    }
                }
                return p1
            }
            14 -> {
                val replacement = p1 as cd0?
                val element = p2 as ContextElement
                // The first non-null value wins: p1 if it is set, otherwise the element when it is
                // a cd0, otherwise null.
                val stateful = replacement ?: ((element as? cd0) ?: null)
                return stateful
            }
            /**
             * For each cd0, updateThreadContext receives the snapshot's context. Its previous
             * value is stored in values and the element in elements at the same index, so
             * values[i] always belongs to elements[i].
             */
            15 -> {
                val pair = p1 as ThreadStateSnapshot
                val element = p2 as ContextElement
                if (element is cd0) {
                    val previous = element.updateThreadContext(pair.context)
                    val values = pair.values
                    val index = pair.index
                    values[index] = previous
                    val elements = pair.elements
                    // The index advances only after the value is stored, and each stateful element
                    // needs one free slot.
                    pair.index = index + 1
                    elements[index] = element
                }
                return pair
            }
            /**
             * Kind 17 and the default branch differ only in TypeArgumentProvider's first argument,
             * 0 or 1, and in the default branch's nullable wrapping. A null lookup stays null in
             * both.
             */
            17 -> {
                val receiver = p1 as kotlin.jvm.internal.e_2
                val ownerField = p2 as List<*>
                return SerializerLookup.parametrizedOrNull(
                    receiver,
                    SerializerLookup.forParameters(scope, ownerField, true),
                    TypeArgumentProvider(0, ownerField)
                )
            }
            else -> {
                // Every kind not matched above reaches this branch.
                val receiver = p1 as kotlin.jvm.internal.e_2
                val ownerField = p2 as List<*>
                return SerializerLookup.parametrizedOrNull(
                    receiver,
                    SerializerLookup.forParameters(scope, ownerField, true),
                    TypeArgumentProvider(1, ownerField)
                )?.let { Serializers.nullable(it) }
            }
