package app.ui

import app.config.ProbeSuccess

/**
 * Told by RemoteConfigManager.refreshNodes as soon as the Config API (or a fallback) has handed
 * over a config, before the nodes are pinged.
 */
fun interface RefreshListener {
    fun onConfigPulled(success: ProbeSuccess)
}
