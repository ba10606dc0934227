package catalog

import app.config.ConfigParser
import app.config.NodePoolHolder
import org.json.JSONObject

/**
 * The content checks that a signed node catalog must pass before its nodes are used: the ones a
 * Config API config passes (product, platform, expiry, route candidates, profiles this client runs).
 */
object CatalogChecks {
    @JvmStatic
    fun check(content: JSONObject) {
        require(NodePoolHolder.getStore().isUsable(ConfigParser.parseActiveConfig(content))) { "catalog_unusable" }
    }
}
