package app.types

import kotlin.jvm.internal.e_2

/**
 * Reflected type: its classifier, its type arguments and whether it is marked nullable.
 */
interface TypeInfo : AnnotatedElement {
    val classifier: e_2
    val arguments: List<*>
    val isMarkedNullable: Boolean
}
