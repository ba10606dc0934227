/*
 * Formats one preference entry as an indented "name = value" line, printing byte arrays element by
 * element with commas rather than as an identity string.
 */
package prefs

internal object PreferenceEntryFormatter : (Map.Entry<PreferenceKey, Any?>) -> CharSequence {
    override fun invoke(entry: Map.Entry<PreferenceKey, Any?>): CharSequence {
        val value = when (val raw = entry.value) {
            is ByteArray -> raw.joinToString(prefix = "", postfix = "", separator = ", ")
            else -> raw.toString()
        }
        return "  ${entry.key.name} = $value"
    }
}
