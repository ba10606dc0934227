/*
 * Watches connectivity broadcasts and reports the transport type of the active network to a
 * callback whenever it differs from the last one seen. The remembered type starts as "unknown", so
 * the first broadcast with a known type fires the callback with "unknown" as the previous value.
 * Type detection sits in a companion function that needs only a Context.
 */
package app.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

class NetworkChangeReceiver(
    private val callback: DispatchingFunction
) : BroadcastReceiver() {

    /**
     * Holds the type from the previous accepted broadcast and is only written in onReceive.
     */
    private var lastNetworkType: String = "unknown"

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            val currentNetworkType = getNetworkType(context)
            
            if (currentNetworkType != lastNetworkType) {
                Log.i("NetworkChangeReceiver", "Network type changed: $lastNetworkType → $currentNetworkType")
                
                // The new type is passed first and the previous one second.
                callback(currentNetworkType, lastNetworkType)
                
                // Updated after the callback, so if the callback throws, the old type is kept and
                // the next broadcast reports the change again.
                lastNetworkType = currentNetworkType
            }
        }
    }

    companion object {
        fun getNetworkType(context: Context): String {
            // Any exception during the lookup yields "unknown" instead of propagating.
            return try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                // No capabilities for the active network: type stays unknown
                val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return "unknown"

                // Checked in order, so a network with both WiFi and VPN transports reports "WiFi";
                // "VPN" only appears when none of the first three match.
                when {
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "WiFi"
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "Cellular"
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> "Ethernet"
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true -> "VPN"
                    else -> "other"
                }
            } catch (_: Exception) {
                "unknown"
            }
        }
    }
}
