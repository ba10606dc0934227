/*
 * Identifies a preference by its name alone: equal names give equal keys and equal hashes.
 */
package prefs

class PreferenceKey(
    val name: String,
) {
    override fun equals(other: Any?): Boolean = other is PreferenceKey && other.name == name

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = name
}
