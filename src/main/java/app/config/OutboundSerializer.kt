package app.config

import org.json.JSONArray
import org.json.JSONObject

/** An outbound's JSON in one canonical text: keys sorted at every level, arrays in order. */
object OutboundSerializer {
    @JvmStatic
    fun canonicalize(json: JSONObject): String = write(json)

    private fun write(value: Any?): String = when (value) {
        is JSONObject -> value.keys().asSequence().sorted()
            .joinToString(",", "{", "}") { JSONObject.quote(it) + ":" + write(value.get(it)) }
        is JSONArray -> (0 until value.length()).joinToString(",", "[", "]") { write(value.get(it)) }
        is String -> JSONObject.quote(value)
        else -> JSONObject.wrap(value).toString()
    }
}
