// SDK-only cases and members cut from ads.loader.SwitchCallback (built at src/main/java/ads/loader/SwitchCallback.kt); not compiled.
import android.text.Editable
import android.util.DisplayMetrics
import android.view.View
import yads.ad1
import yads.af5
import yads.bc1
import yads.bc3
import yads.bx1
import yads.dc1
import yads.dv0
import yads.e46
import yads.hf1
import yads.hp2
import yads.it2
import yads.j84
import yads.jm4
import yads.jt5
import yads.jv0
import yads.jz0
import yads.k84
import yads.kz0
import yads.md2
import yads.mm1
import yads.mz
import yads.np2
import yads.np3
import yads.nr5
import yads.om1
import yads.p21
import yads.pb1
import yads.pn5
import yads.pr5
import yads.pt3
import yads.pz
import yads.qk1
import yads.qn5
import yads.qq1
import yads.qt3
import yads.rs
import yads.u51
import yads.ur5
import yads.uv
import yads.v21
import yads.vc3
import yads.vt5
import yads.w21
import yads.w52
import yads.wm3
import yads.wq1
import yads.wr5
import yads.xk5
import yads.yr5
import yads.ze5
    /**
     * The arguments come in swapped order and select kind 11, which passes second before first.
     */
    constructor(second: Function1<*, *>, first: bc3) : this(first, 11, second)
        /**
         * Each case casts first, second and arg to the types its target takes and forwards them.
         * The nullable casts let null through, while a value of another type fails with
         * ClassCastException.
         */
        0 -> ad1.a(first as ad1?, second as Function1<*, *>?, arg as Editable?)
        1 -> af5.a(first as af5?, second as ze5?, arg as Throwable?)
        2 -> dv0.a(first as ma.k_2?, second as w52?, arg as jv0?)
        3 -> hf1.a(first as hf1?, second as p21?, arg as String?)
        // second is passed on without a cast.
        4 -> jz0.a(first as Int?, second, arg as List<*>?)
        5 -> k84.a(first as k84?, second as j84?, arg as np2?)
        6 -> kz0.a(first as dv0?, second as Function1<*, *>?, arg as nr5?)
        7 -> mz.a(first as pz?, second as mz?, arg as Throwable?)
        8 -> om1.a(first as w52?, second as String?, arg as mm1?)
        9 -> pb1.a(first as pb1?, second as dc1?, arg as bc1?)
        10 -> pr5.a(first as pr5?, second as wr5?, arg as String?)
        11 -> qk1.a(second as Function1<*, *>?, first as bc3?, arg as it2?)
        12 -> qn5.a(first as kotlin.jvm.internal.v_2?, second as pn5?, arg as nr5?)
        /**
         * arg is cast to a non-null Long, so a null arg fails here, as it does in case 16. Case 18
         * does the same with Double.
         */
        13 -> qq1.a(first as qq1?, second as wq1?, arg as Long)
        14 -> qt3.a(first as qt3?, second as pt3?, arg as np2?)
        15 -> rs.b(first as w21?, second as uv?, arg as View?)
        16 -> u51.a(first as bx1?, second as DisplayMetrics?, arg as Long)
        17 -> ur5.a(first as ur5?, second as Function1<*, *>?, arg as nr5?)
        18 -> v21.a(first as v21?, second as View?, arg as Double)
        /**
         * Case 19 is the only case whose first is a Context.
         */
        19 -> vc3.a(first as Context?, second as String?, arg as String?)
        20 -> vt5.a(first as vt5?, second as jt5?, arg as jm4?)
        21 -> wm3.a(first as md2?, second as wm3?, arg as np3?)
        22 -> xk5.a(first as xk5?, second as hp2?, arg as e46?)
        23 -> yr5.a(first as yr5?, second as String?, arg as nr5?)
        /**
         * Case 24 removes queued runs of task from owner.f by removeCallbacks and yields Unit.
         */
        24 -> {
            val owner = first as mb.d_2
            val task = second as j5.d_2?
            val throwable = arg as Throwable?
            owner.f.removeCallbacks(task)
            Unit
        }
        28 -> com.monetization.ads.mediation.interstitial.c_2.a(
            first as md2?,
            second as com.monetization.ads.mediation.interstitial.c_2?,
            arg as np3?,
        )
        else -> {
            // Kinds 25 to 27 and any kind above 28 reach this branch. It adds two elements to the
            // builder, key first and value second, each with the descriptor of first and second
            // respectively, and then yields Unit.
            val keySerializer = first as vb.b_2
            val valueSerializer = second as vb.b_2
            val builder = arg as xb.a_2
            xb.a_2.a(builder, "key", keySerializer.descriptor)
            xb.a_2.a(builder, "value", valueSerializer.descriptor)
            Unit
        }
