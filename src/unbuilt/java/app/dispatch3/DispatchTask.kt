package app.dispatch3

import android.app.Application
import android.content.Context
import app.admanager.AdEnvironment
import app.admanager.AdEnvironmentAction
import ads.InterstitialController
import app.admanager.InterstitialHost
import app.adsources.AdMobInterstitialSource
import app.adsources.BigoInterstitialSource
import app.adsources.SourceUnavailable
import app.adsources.VungleInterstitialSource
import app.adsources.YandexInterstitialSource
import app.callbacks.IndexedCallback
import app.config.NodeProfile
import app.config.OutboundSerializer
import app.config.XrayConfigBuilder
import app.main.PendingAction
import com.google.android.gms.internal.ads.qf
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.debugpanel.TestAdActivity
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.zero.ping.vpn.ZeroPingApplication
import com.zero.ping.vpn.ui.MainActivity
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import yads.e3_2
import yads.u84
import yads.v1_2
import yads.vn4
import yads.vs0
import yads.wh1
import yads.ww4
import yads.x70
import yads.xb_2
import yads.yi5
import yads.yv3
import yads.yy2
import yads.z83
import yads.zl1
import yads.zo

/**
 * Runs one of many unrelated tasks chosen by kind. Each kind casts payload to its own type, so a
 * kind paired with the wrong payload fails with ClassCastException when invoked.
 */
class DispatchTask(
    val kind: Int,
    val payload: Any?,
) : () -> Any? {
    /**
     * Builds the kind 18 task, which reports the consent or publisher failure to callback; source
     * and context are not kept.
     */
    constructor(source: AdMobInterstitialSource, callback: DispatchCallback, context: Context) : this(18, callback)

    /**
     * Builds the kind 17 task, which only runs action; flag, environment and activity are not
     * kept.
     */
    constructor(flag: Boolean, environment: AdEnvironment, activity: MainActivity, action: PendingAction) : this(17, action)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> u84.a(payload as u84)
            1 -> v1_2.a(payload as Application)
            2 -> vs0.a(payload as vs0)
            3 -> wh1.a(payload as wh1)
            4 -> ww4.a(payload as e3_2)
            5 -> ww4.a(payload as vn4)
            6 -> x70.a(payload as x70)
            7 -> xb_2.a(payload as xb_2)
            8 -> yi5.a(payload as AppOpenAd)
            9 -> yv3.a(payload as yv3)
            10 -> yy2.a(payload as yy2)
            11 -> z83.a(payload as z83)
            12 -> zl1.a(payload as zl1)
            13 -> zo.a(payload as zo)
            // Returns payload unchanged, giving a task that yields a fixed value.
            14 -> payload
            15 -> d0.w0_2(payload as Array<Any?>)
            16 -> TestAdActivity.d(payload as BannerAdView)
            17 -> {
                (payload as PendingAction).invoke()
                Unit
            }
            18 -> {
                (payload as DispatchCallback).invoke(SourceUnavailable("consent_or_publisher_unavailable"))
                Unit
            }
            19 -> {
                val holder = payload as qf
                holder.c = true
                // The listener is detached before the reference is cleared, so the ad cannot call
                // back into a holder marked as done.
                val ad = holder.d as InterstitialAd?
                ad?.setAdEventListener(null)
                holder.d = null
                Unit
            }
            20 -> (payload as YandexInterstitialSource).permitted.invoke() as Boolean
            21 -> {
                val context: Context = payload as ZeroPingApplication
                val listener = ContextDispatch(17, context)
                val callback = IndexedCallback(16)
                val applicationContext = context.applicationContext
                val environment = AdEnvironment(applicationContext)
                // Sources are listed in this order, Yandex, AdMob, Vungle, Bigo, and each gets its
                // own AdEnvironmentAction index from 2 to 5; index 6 goes to the controller.
                val sources = listOf(
                    YandexInterstitialSource(AdEnvironmentAction(environment, 2), false),
                    AdMobInterstitialSource(AdEnvironmentAction(environment, 3), false),
                    VungleInterstitialSource(AdEnvironmentAction(environment, 4)),
                    BigoInterstitialSource(AdEnvironmentAction(environment, 5)),
                )
                InterstitialHost(
                    environment,
                    InterstitialController(applicationContext, sources, false, listener, callback, AdEnvironmentAction(environment, 6)),
                )
            }
            22 -> com.monetization.ads.mediation.base.initialize.a_2.a(payload as com.monetization.ads.mediation.base.initialize.a_2)
            23 -> payload as ByteArray
            24 -> {
                val profile = payload as NodeProfile
                // Only the first outbound of the generated config goes into the fingerprint.
                val outbound = JSONObject(XrayConfigBuilder.build(profile)).getJSONArray("outbounds").getJSONObject(0)
                val id = profile.id
                val protocol = profile.protocol
                val label = profile.label ?: ""
                val region = profile.region ?: ""
                val port = profile.port
                val revision = profile.revision
                val canonical = OutboundSerializer.canonicalize(outbound)
                // Fields are joined with ':' and a null protocol becomes "unknown". Any change to
                // a field, the order or the separator changes every stored fingerprint.
                val material = id + ":" + (protocol ?: "unknown") + ":" + label + ":" + region + ":" + port + ":" + revision + ":" + canonical
                val digest = MessageDigest.getInstance("SHA-256").digest(material.toByteArray(Charsets.UTF_8))
                // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64
                // characters after the "v2:<protocol>:" prefix.
                val hash = digest.joinToString("") { "%02x".format(it) }
                "v2:" + (protocol ?: "unknown") + ":" + hash
            }
            25 -> {
                (payload as CountDownLatch).countDown()
                Unit
            }
            26 -> {
                val serializer = payload as xb.d_2
                val descriptor = oc.d_2.g(
                    "kotlinx.serialization.Polymorphic",
                    zb.c_2.g,
                    arrayOf<zb.e_2>(),
                    DispatchCallback(21, serializer),
                )
                zb.b_2(descriptor, serializer.a)
            }
            else -> {
                val descriptor = payload as zb.f_2
                bc.d1_2.f(descriptor, descriptor.k)
            }
        }
    }
}
