package app.proxy

import android.graphics.drawable.Drawable

/**
 * One installed app in the app-proxy list. excluded apps are always kept out of the tunnel.
 */
class AppEntry(
    @JvmField val packageName: String,
    val label: String,
    val icon: Drawable?,
    val excluded: Boolean,
)
