/*
 * Holds preference values in insertion order. Byte arrays and sets are copied on write, and byte
 * arrays are copied again in snapshot, so callers never share them with the map. Every write first
 * consults a guard built from frozen and throws once that guard reports true. equals, hashCode and
 * toString compare, hash and print byte arrays by their contents.
 */
package prefs

import app.codec.ProxyHandler
import app.dispatch3.MultiTypeHandler
import java.util.Collections

internal class MutablePreferences(
    private val values: LinkedHashMap<PreferenceKey, Any>,
    frozen: Boolean,
) {
    private val mutationGuard = ProxyHandler(frozen)

    constructor(frozen: Boolean) : this(LinkedHashMap(), frozen)

    fun snapshot(): Map<PreferenceKey, Any> = buildMap {
        values.forEach { (key, value) ->
            when (value) {
                is ByteArray -> put(key, value.copyOf())
                else -> put(key, value)
            }
        }
    }.let { Collections.unmodifiableMap(it) }

    private fun reportStaleMutation() {
        if (!mutationGuard.value.get()) return

        throw IllegalStateException("Do mutate preferences once returned to DataStore.")
    }

    operator fun set(key: PreferenceKey, value: Any?) = setUnchecked(key, value)

    fun setUnchecked(key: PreferenceKey, value: Any?) {
        reportStaleMutation()

        when (value) {
            // Null removes the key rather than storing null.
            null -> {
                reportStaleMutation(); values.remove(key)
            }
            is Set<*> -> values[key] = Collections.unmodifiableSet(value.toSet())
            is ByteArray -> values[key] = value.copyOf()
            else -> values[key] = value
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is MutablePreferences) return false
        if (other.values === values) return true
        if (other.values.size != values.size) return false
        return other.values.all { (key, value) ->
            val oppositeValue = values[key] ?: return false
            if (value is ByteArray) {
                oppositeValue is ByteArray && value.contentEquals(oppositeValue)
            } else value == oppositeValue
        }
    }

    /**
     * Sums the value hashes and ignores keys, so equal maps hash alike; maps with the same values
     * under different keys also collide.
     */
    override fun hashCode(): Int = values.entries.sumOf { (_, value) ->
        if (value is ByteArray) value.contentHashCode() else value.hashCode()
    }

    override fun toString(): String = values.entries.joinToString(
        prefix = "{\n", postfix = "\n}", separator = ",\n",
        transform = PreferenceEntryFormatter)
}
