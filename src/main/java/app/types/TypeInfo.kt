/*
 * Describes a type by its class reference, type arguments, nullability and annotations.
 */
package app.types

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KAnnotatedElement as AnnotatedElement

interface TypeInfo : AnnotatedElement {
    val classifier: ClassReference
    val arguments: List<*>
    val isMarkedNullable: Boolean
}
