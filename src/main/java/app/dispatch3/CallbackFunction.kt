package app.dispatch3

import app.config.ConfigParser

class CallbackFunction(
    val kind: Int,
    val dataA: Any?,
    val dataB: Any?,
    val dataC: Any?,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            else -> {
                val prefix = dataA as String
                val name = dataB as String
                val transform = dataC as (Any?) -> Any?
                val map = value as MutableMap<String, Any?>
                val key = ConfigParser.joinNonBlank(prefix, name)
                // The transform receives null when the joined key is absent; whatever it returns,
                // null included, is stored under that key.
                map[key] = transform.invoke(map[key])
                Unit
            }
        }
    }
}
