/*
 * Turns four stored values into a one-argument callback. invoke picks a target by kind, casts the
 * stored values and the incoming argument to that target's parameter types, and returns the
 * target's result. Kinds 0 to 13 forward to static a functions. Any other kind builds an
 * AdConsentCallback and hands it to AttestationClient.dispatch together with the stored
 * attestation state.
 */
package ads.loader

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.config2.AttestationClient
import app.config2.AttestationState
import app.vpn.AdConsentCallback
import org.json.JSONArray
import org.json.JSONObject
import traffic.TrafficListener
import yads.c01
import yads.cb1
import yads.cd1
import yads.cm1
import yads.dc1
import yads.dn1
import yads.dv0
import yads.fb1
import yads.g81
import yads.gc1
import yads.ha1
import yads.hc1
import yads.jb1
import yads.je1
import yads.jj1
import yads.jz0
import yads.ka1
import yads.lq1
import yads.nm1
import yads.nr5
import yads.p21
import yads.pb1
import yads.pm1
import yads.qi1
import yads.qq1
import yads.ri1
import yads.rq1
import yads.s52
import yads.tm1
import yads.ue5
import yads.uv
import yads.uz0
import yads.w52
import yads.wm1
import yads.wq1
import yads.xc1
import yads.ym1

class MultiArgCallback(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int,
) : (Any?) -> Any? {

    /**
     * Moves its arguments into the primary constructor's slots and fixes kind at 12, so the value
     * given as fourth still reaches uz0.a in second position.
     */
    constructor(first: uz0, fourth: Any?, second: dv0, third: String) :
        this(first, second, third, fourth, 12)

    /**
     * Nullable casts let null pass through for kinds 0 to 13, but a value of the wrong type throws
     * ClassCastException. Kinds 8 and 9 cast the argument to non-null Int and Boolean, so a null
     * argument fails there.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        // Kinds 0, 5 and 12 pass fourth through without a cast.
        0 -> c01.a(first as c01?, second as dv0?, third as ArrayList<*>?, fourth, arg as nr5?)
        1 -> cb1.a(first as cb1?, second as View?, third as w52?, fourth as p21?, arg)
        2 -> cb1.a(first as fb1?, second as s52?, third as w52?, fourth as s52?, arg)
        3 -> cd1.a(first as xc1?, second as w52?, third as je1?, fourth as cd1?, arg)
        4 -> hc1.a(first as hc1?, second as ri1?, third as w52?, fourth as gc1?, arg)
        5 -> jz0.a(first as Int?, second as dv0?, third as String?, fourth, arg as JSONArray?)
        6 -> ka1.a(first as ka1?, second as cm1?, third as uv?, fourth as ha1?, arg)
        7 -> pb1.a(first as pb1?, second as dc1?, third as uv?, fourth as jb1?, arg)
        8 -> pm1.a(first as tm1?, second as List<*>?, third as nm1?, fourth as uv?, arg as Int)
        9 -> qi1.a(
            first as jj1?,
            second as kotlin.jvm.internal.v_2?,
            third as qi1?,
            fourth as RecyclerView?,
            arg as Boolean,
        )
        10 -> qq1.a(first as qq1?, second as wq1?, third as w52?, fourth as lq1?, arg)
        11 -> rq1.a(first as g81?, second as ue5?, third as w52?, fourth as DisplayMetrics?, arg)
        12 -> {
            // The call order differs from the field order: fourth goes in second position, ahead
            // of the data source and key.
            val owner = first as uz0?
            val dataSource = second as dv0?
            val key = third as String?
            val update = arg as nr5?
            uz0.a(owner, fourth, dataSource, key, update)
        }
        13 -> ym1.a(first as ym1?, second as dn1?, third as wm1?, fourth as w52?, arg)
        else -> {
            // All casts here are non-null, so each stored value and the argument must be present
            // and of the right type, or the cast throws.
            val client = first as AttestationClient
            val state = second as AttestationState
            val context = third as Context
            val listener = fourth as TrafficListener
            val response = arg as JSONObject
            AttestationClient.dispatch(state, AdConsentCallback(client, context, response, listener))
            // Returns Unit rather than any result of dispatch.
            Unit
        }
    }
}
