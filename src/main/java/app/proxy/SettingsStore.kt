package app.proxy

import android.content.Context

/**
 * App-proxy settings that the user cannot change: the packages that always stay outside the
 * tunnel.
 */
class SettingsStore(val excludedPackages: Set<String>) {
    companion object {
        fun load(context: Context): SettingsStore = SettingsStore(
            context.getSharedPreferences("zeroping_app_proxy", Context.MODE_PRIVATE)
                .getStringSet("excluded_packages", null).orEmpty().toSet(),
        )
    }
}
