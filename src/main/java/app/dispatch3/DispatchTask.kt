/*
 * Runs one of several small tasks picked by kind, over a single payload cast to the type that kind
 * expects. It covers running a stored action, reporting a fixed init failure to a ResultMapper,
 * releasing a shown Yandex interstitial, reading a Yandex permission flag, assembling the ad
 * controller and its four sources, fingerprinting a node profile and counting down a latch. Any
 * other kind throws IllegalArgumentException.
 */
package app.dispatch3

import android.content.Context
import ads.ConfigPair
import ads.InterstitialController
import ads.SessionProvider
import ads2.AdMobAdapter
import ads2.AppIdValidatingAdSdk
import ads2.HexIdValidatingAdSdk
import ads2.InitFailure
import ads2.YandexInterstitialAd
import ads2.YandexMobileAdsAdapter
import app.ads.AdController
import app.config.NodeProfile
import app.config.OutboundSerializer
import app.config.XrayConfigBuilder
import app.review.ReviewLambdaDispatcher
import app.usage.UsageTracker
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.zero.ping.vpn.ZeroPingApplication
import com.zero.ping.vpn.ui.MainActivity
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import org.json.JSONObject

class DispatchTask(
    val kind: Int,
    val payload: Any?,
) : () -> Any? {
    /**
     * Only the callback is kept, as a kind 18 task that hands it the
     * "consent_or_publisher_unavailable" init failure.
     */
    constructor(source: AdMobAdapter, callback: ResultMapper, context: Context) : this(18, callback)

    /**
     * Only the action is kept, as a kind 17 task that runs it and returns Unit.
     */
    constructor(flag: Boolean, environment: AdController, activity: MainActivity, action: () -> Any?) : this(17, action)

    override fun invoke(): Any? {
        return when (kind) {
            17 -> {
                @Suppress("UNCHECKED_CAST")
                (payload as () -> Any?).invoke()
                Unit
            }
            18 -> {
                (payload as ResultMapper).invoke(InitFailure("consent_or_publisher_unavailable"))
                Unit
            }
            19 -> {
                // Marks the ad as shown, then detaches its listener and drops the reference; a
                // null ad is skipped.
                val holder = payload as YandexInterstitialAd
                holder.shown = true
                val ad: InterstitialAd? = holder.ad
                ad?.setAdEventListener(null)
                holder.ad = null
                Unit
            }
            // Returns the adapter's current permission flag; ConfigTask kind 4 gives this to the
            // Yandex wrapper as its check.
            20 -> (payload as YandexMobileAdsAdapter).permissionCheck.invoke() as Boolean
            21 -> {
                val context: Context = payload as ZeroPingApplication
                // The listener reads a fresh usage snapshot on each call instead of capturing one
                // now.
                val listener = { UsageTracker.readSnapshot(context) }
                val callback = ReviewLambdaDispatcher(16)
                val applicationContext = context.applicationContext
                val environment = AdController(applicationContext)
                // Sources are listed in this order, Yandex, AdMob, Vungle, Bigo, and each gets its
                // own SessionProvider index from 2 to 5; index 6 goes to the controller.
                val sources = listOf(
                    YandexMobileAdsAdapter(SessionProvider(environment, 2), false),
                    AdMobAdapter(SessionProvider(environment, 3), false),
                    HexIdValidatingAdSdk(SessionProvider(environment, 4)),
                    AppIdValidatingAdSdk(SessionProvider(environment, 5)),
                )
                // The environment and the controller that uses it are returned together as a
                // ConfigPair.
                ConfigPair(
                    environment,
                    InterstitialController(applicationContext, sources, false, listener, callback, SessionProvider(environment, 6)),
                )
            }
            24 -> {
                val profile = payload as NodeProfile
                // Only the first outbound of the minimal config is used, in canonical form, so
                // equal outbounds written differently yield the same fingerprint.
                val outbound = JSONObject(XrayConfigBuilder.buildMinimalConfig(profile)).getJSONArray("outbounds").getJSONObject(0)
                val id = profile.id
                val protocol = profile.protocol
                val label = profile.displayName
                val region = profile.region
                val port = profile.port
                val revision = profile.inventoryRevision
                val canonical = OutboundSerializer.canonicalize(outbound)
                // Fields are joined with ':' and a null protocol becomes "unknown", for example id
                // "a", protocol null, label "L", region "eu", port 443 and revision 3 give
                // "a:unknown:L:eu:443:3:" followed by the canonical outbound.
                val material = id + ":" + (protocol ?: "unknown") + ":" + label + ":" + region + ":" + port + ":" + revision + ":" + canonical
                val digest = MessageDigest.getInstance("SHA-256").digest(material.toByteArray(Charsets.UTF_8))
                // Each of the 32 SHA-256 bytes becomes two lowercase hex digits, 64 characters in
                // all, and the result is "v2:", then the protocol or "unknown", then ':' and the
                // hash.
                val hash = digest.joinToString("") { "%02x".format(it) }
                "v2:" + (protocol ?: "unknown") + ":" + hash
            }
            25 -> {
                (payload as CountDownLatch).countDown()
                Unit
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
