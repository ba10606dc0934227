/*
 * Runs one of many zero-argument jobs, chosen by caseId, over a single payload. Most cases pass
 * the payload to a static `a` elsewhere. Others act inline: they make a random UUID, block on or
 * count down a latch, hand back the payload, run a stored action, report an unavailable ad source,
 * detach an interstitial ad, assemble the ad service, hash a config node into a key, or build a
 * serial descriptor. Two constructors fix the case and keep only one of their arguments as the
 * payload.
 */
package ads.loader

import android.app.Application
import android.content.Context

import com.google.android.gms.internal.ads.nf
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.zero.ping.vpn.ZeroPingApplication
import com.zero.ping.vpn.ui.MainActivity

import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CountDownLatch

import org.json.JSONObject

import yads.cy
import yads.wo2
import yads.wx2
import yads.xu0
import yads.yd4
import yads.zg0
import yads.zq

import zb.x0_2

import admanager.AdCoordinator
import admanager.AdService
import admanager.AdSettings
import admanager.AdSettingsLambda
import adprovider.AdProvider
import app.ads.AdSource
import adprovider.FallbackProvider
import adprovider.PrimaryProvider
import adprovider.SecondaryProvider
import adprovider.TertiaryProvider
import config.ConfigBuilder
import app.config.ConfigMappingFunction
import config.OutboundFingerprint
import sync.LatchGate
import app.vpn.VpnBinaryAction

import za.a_2

class TaskRunner : a_2 {
    @JvmField val caseId: Int
    @JvmField val payload: Any?

    constructor(caseId: Int, payload: Any?) {
        this.caseId = caseId
        this.payload = payload
    }

    /**
     * Only the callback is kept as payload. Case 12 later invokes it with an AdSource.
     */
    constructor(provider: SecondaryProvider?, callback: ma.a_2?, context: Context?) {
        this.caseId = 12
        this.payload = callback
    }

    /**
     * Only the action is kept as payload. Case 11 invokes it.
     */
    constructor(flag: Boolean, settings: AdSettings?, activity: MainActivity?, action: aa.r_2?) {
        this.caseId = 11
        this.payload = action
    }

    override fun invoke(): Any? {
        val unit = la.v_2.a
        when (caseId) {
            0 -> return wo2.a(payload as cy?)
            1 -> return wx2.a(payload as kotlin.jvm.internal.v_2?)
            2 -> return xu0.a(payload as xu0?)
            3 -> return yads.y1_2.a(payload as Application?)
            4 -> return yd4.a(payload as yd4?)
            5 -> return zg0.a(payload as zg0?)
            6 -> return zq.a(payload as zq?)
            7 -> {
                // Each call returns a new random UUID string, so repeated calls give different
                // values.
                return UUID.randomUUID().toString()
            }
            // Blocks the calling thread until the gate's latch reaches zero. An interrupt surfaces
            // as InterruptedException from await.
            8 -> {
                (payload as LatchGate).latch.await()
                return unit
            }
            9 -> return payload
            10 -> {
                return d0.w0_2(payload as Array<*>)
            }
            11 -> {
                (payload as aa.r_2).invoke()
                return unit
            }
            12 -> {
                (payload as ma.a_2).invoke(AdSource("consent_or_publisher_unavailable"))
                return unit
            }
            // Sets c on the holder first, then removes the listener from any stored interstitial
            // ad and drops the reference. A holder with no ad just gets the flag set.
            13 -> {
                val holder = payload as nf
                holder.c = true
                val interstitialAd = holder.d as InterstitialAd?
                interstitialAd?.setAdEventListener(null)
                holder.d = null
                return unit
            }
            // The result of enabledCheck is cast to Boolean?, so a value of any other type throws.
            14 -> return (payload as PrimaryProvider).enabledCheck.invoke() as Boolean?
            15 -> {
                val context: Context = payload as ZeroPingApplication
                val startCount = ZeroPingApplication.startCount
                val contextLambda = ContextLambda(13, context)
                val binaryAction = VpnBinaryAction(15)
                val applicationContext = context.applicationContext
                // All four providers and the coordinator read one shared AdSettings built on the
                // application context, each through a differently numbered AdSettingsLambda.
                val settings = AdSettings(applicationContext)
                // The providers are listed in the order primary, secondary, tertiary, fallback,
                // using settings cases 2 to 5. Case 6 is passed to the coordinator.
                val providers = ma.n_2.Q(
                    arrayOf<AdProvider>(
                        PrimaryProvider(AdSettingsLambda(settings, 2), false),
                        SecondaryProvider(AdSettingsLambda(settings, 3), false),
                        TertiaryProvider(AdSettingsLambda(settings, 4)),
                        FallbackProvider(AdSettingsLambda(settings, 5))
                    )
                )
                return AdService(
                    settings,
                    AdCoordinator(applicationContext, providers, false, contextLambda, binaryAction, AdSettingsLambda(settings, 6))
                )
            }
            16 -> return payload as ByteArray?
            17 -> {
                // Stable node key: country plus a SHA-256 hash of the node fields and its first outbound.
                val node = payload as ConfigMappingFunction
                // Takes the first entry of the outbounds array from the built config. A build
                // without that array, or with an empty one, throws from JSONObject.
                val outbound = JSONObject(ConfigBuilder.build(node)).getJSONArray("outbounds").getJSONObject(0)
                val id = node.id
                val country = node.country
                val countryText: Any = country ?: "unknown"
                val address = node.address ?: ""
                val host = node.host ?: ""
                val port = node.port
                val weight = node.weight
                val fingerprint = OutboundFingerprint.of(outbound)
                // The fields are joined with colons. A null country becomes unknown, and a null
                // address or host becomes empty. A change in any field, or in the first outbound,
                // changes the hash.
                val source = id + ":" + countryText + ":" + address + ":" + host + ":" + port + ":" + weight + ":" + fingerprint
                val countryLabel: Any = country ?: "unknown"
                val digest = MessageDigest.getInstance("SHA-256")
                val bytes = source.toByteArray(ib.a_2.a)
                val hash = digest.digest(bytes)
                val hashHex = ma.l_2.M(hash, "", hb.p_2(20), 30)
                // The prefix v2 and the readable country go in front of the hash text. For
                // example, a node with no country yields a key starting "v2:unknown:".
                return "v2:" + countryLabel + ":" + hashHex
            }
            // Lowers the latch count by one and returns the unit value. Threads waiting on the
            // latch resume once the count reaches zero.
            18 -> {
                (payload as CountDownLatch).countDown()
                return unit
            }
            19 -> {
                val serializer = payload as vb.e_2
                // Builds a descriptor named kotlinx.serialization.Polymorphic with no element
                // descriptors, using a builder lambda that captures the serializer. It is then
                // paired with the serializer's a.
                val descriptor = c7.t1.c(
                    "kotlinx.serialization.Polymorphic",
                    xb.c_2.b,
                    arrayOf<xb.e_2>(),
                    ma.a_2(9, serializer)
                )
                return xb.b_2(descriptor, serializer.a)
            }
            20 -> return com.monetization.ads.mediation.base.initialize.a_2.a(payload as com.monetization.ads.mediation.base.initialize.a_2?)
            else -> {
                // Every case number above 20 ends here and reads the descriptor's k.
                val descriptor = payload as xb.f_2
                return x0_2.f(descriptor, descriptor.k)
            }
        }
    }
}
