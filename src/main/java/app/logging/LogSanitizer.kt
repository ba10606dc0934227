package app.logging

/** Makes a value fit one log line: control characters become spaces and long values are cut. */
object LogSanitizer {
    @JvmStatic
    fun sanitize(value: String): String = value.replace(Regex("\\p{Cntrl}"), " ").take(256)
}
