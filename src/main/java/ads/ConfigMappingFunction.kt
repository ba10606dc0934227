package ads

import android.content.Context
import android.util.Log
import app.config.ConfigApiEndpoint
import app.config.ConfigParser
import app.config.FailureResult
import app.config.RemotePolicyProvider
import app.config.SuccessResult

/**
 * The Config API endpoint provider that ServiceFactory 15 hands to ConfigApiRepository (kind 4, the
 * only kind constructed). The endpoints are the domains in the config_api_domains_obf Remote Config
 * value, read through the app's own decoder; this build's decoder reads none, so the list is then
 * empty and the log says why.
 */
class ConfigMappingFunction(@JvmField val kind: Int) : (Context) -> List<ConfigApiEndpoint> {
    override fun invoke(context: Context): List<ConfigApiEndpoint> {
        var endpointTarget = ""
        val remoteConfig = RemotePolicyProvider.getValueWithDefault(context, RemotePolicyProvider.getRemoteConfig(context), "config_api_domains_obf")
        // A blank remote value skips decoding altogether.
        if (!remoteConfig.isBlank()) {
            when (val result = ConfigParser.decryptEnvelope(context, remoteConfig, "config_api_domains")) {
                is SuccessResult -> {
                    Log.i("RemotePolicyProvider", "Loaded Config API endpoint target version=${result.keyVersion}")
                    endpointTarget = result.plaintext
                }
                is FailureResult -> Log.w("RemotePolicyProvider", "Failed to decode Config API endpoint target: ${result.reason}")
            }
        }
        // Domains are trimmed, blanks are dropped and duplicates merged before they become endpoints.
        val endpointVariants = endpointTarget.split(',').map { it.trim() }.filterNot { it.isBlank() }.distinct()
            .map { raw -> ConfigApiEndpoint(raw, "remote_config_target") }
        val selectedSource = endpointVariants.firstOrNull()?.source ?: "none"
        Log.i("ConfigRepositoryProvider", "Selected Config API endpoints source=$selectedSource count=${endpointVariants.size}")
        return endpointVariants
    }
}
