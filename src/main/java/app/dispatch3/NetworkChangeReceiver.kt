/*
 * Maps the active network's transport to a text label and calls the listener only when that label
 * differs from the one seen last, passing the new label and then the previous one. getNetworkType
 * keeps no state and can be called on its own. onReceive holds the only state, lastNetworkType,
 * and updates it after the listener returns.
 */
package app.dispatch3

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

/**
 * Detects network type changes and reports the new and the previous type to the listener.
 */
class NetworkChangeReceiver(
    val listener: (newType: String, oldType: String) -> Unit
) : BroadcastReceiver() {

    companion object {
        /**
         * Transports are checked in a fixed order, so a network that reports both Wi-Fi and VPN
         * transports is labelled "WiFi". No capabilities for the active network, or any thrown
         * exception, gives "unknown".
         */
        fun getNetworkType(context: Context): String {
            return try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val network = cm.activeNetwork
                val caps = cm.getNetworkCapabilities(network)
                when {
                    caps == null -> "unknown"
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
                    else -> "other"
                }
            } catch (_: Exception) {
                "unknown"
            }
        }
    }

    /**
     * Starts as "unknown", so the first broadcast that finds, for example, "WiFi" is reported as a
     * change from "unknown".
     */
    var lastNetworkType = "unknown"

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return

        val newType = getNetworkType(context)
        if (newType != lastNetworkType) {
            Log.i("NetworkChangeReceiver", "Network type changed: $lastNetworkType → $newType")
            listener(newType, lastNetworkType)
            lastNetworkType = newType
        }
    }
}
