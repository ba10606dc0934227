/*
 * Forwards one argument to one of sixteen static calls, with id deciding both which call runs and
 * how the five captured slots and the argument are cast. The first constructor fixes id at 1 and
 * types its parameters to match that case. The other two take id from the caller and leave the
 * slots untyped, except that one of them types third as nw. Nothing is checked when slots are
 * stored, so a slot whose type doesn't suit the id fails with ClassCastException only once invoke
 * runs.
 */
package app.dispatch3

import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import functions.Function
import org.json.JSONObject
import yads.b51
import yads.ce1
import yads.d82
import yads.dk5
import yads.fz1
import yads.go3
import yads.gt1
import yads.gu1
import yads.h51
import yads.h93
import yads.jf1
import yads.kd1
import yads.mj1
import yads.mt1
import yads.nd1
import yads.nf2
import yads.nt3
import yads.nw
import yads.of1
import yads.or5
import yads.pe1
import yads.px0
import yads.qj1
import yads.ru2
import yads.s8_2
import yads.vg1
import yads.vn1
import yads.wd0
import yads.wd1
import yads.y32
import yads.y41
import yads.ys1
import yads.z72

// One-argument callback; id selects which captured call it forwards to.
class BindingDispatcher : Function<Any?, Any?> {
    /**
     * Ids 0 to 14 have their own case; every other value, negatives included, reaches the y41.a
     * call.
     */
    val id: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?
    val fifth: Any?

    constructor(second: pe1, first: ce1, third: nw, fourth: wd1, fifth: d82) {
        // These parameter types are exactly what case 1 casts to, and that case passes second
        // before first.
        id = 1
        this.second = second
        this.first = first
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    override fun invoke(p0: Any?): Any? {
        when (id) {
            // Cases 0 and 1 both call ce1.a but swap the first two slots and differ in the fifth
            // slot and argument types: y32 with a Uri here, d82 with an ru2 below.
            0 -> return ce1.a(first as ce1, second as pe1, third as nw, fourth as wd1, fifth as y32, p0 as Uri)
            1 -> return ce1.a(second as pe1, first as ce1, third as nw, fourth as wd1, fifth as d82, p0 as ru2)
            2 -> return dk5.a(
                first as TextView,
                second as z72,
                third as z72,
                fourth as z72,
                fifth as d82,
                p0 as JSONObject,
            )

            // Slot order is not uniform: here fourth and fifth go before third, and the argument
            // passes uncast, as it also does in cases 5, 8, 9, 12, 14 and else.
            3 -> return gt1.a(first as gt1, second as mt1, fourth as d82, fifth as ys1, third as nw, p0)
            4 -> return gu1.a(
                first as gu1,
                second as mj1,
                third as vn1,
                fourth as DisplayMetrics,
                fifth as d82,
                p0 as List<*>,
            )

            5 -> return gu1.a(first as gu1, second as mj1, third as qj1, fourth as d82, fifth as px0, p0)
            6 -> return h51.a(first as h51, second as View, third as px0, fourth as b51, fifth as d82, p0 as fz1)
            7 -> return h93.a(first as nf2, second as s8_2, third as go3, fourth as wd0, fifth as String, p0 as nt3)
            8 -> return kd1.a(first as kd1, second as nd1, third as d82, fourth as z72, fifth as z72, p0)
            9 -> return of1.a(first as jf1, second as d82, fourth as vg1, fifth as of1, third as nw, p0)
            10 -> return of1.a(first as of1, second as vg1, third as z72, fourth as d82, fifth as z72, p0)
            11 -> return of1.a(
                first as of1,
                second as ArrayList<*>,
                third as vg1,
                fourth as px0,
                fifth as d82,
                p0 as Int,
            )

            12 -> return of1.a(first as List<*>, second as Function<*, *>, fourth as d82, fifth as of1, third as nw, p0)
            13 -> return of1.a(first as of1, second as vg1, third as nw, fourth as jf1, fifth as jf1, p0 as Int)
            14 -> return or5.a(
                first as kotlin.jvm.internal.v_2,
                second as px0,
                fourth as String,
                fifth as or5,
                third as nw,
                p0,
            )

            else -> return y41.a(first as y41, second as View, third as nw, fourth as Drawable, fifth as List<*>, p0)
        }
    }

    /**
     * Third comes last here and is typed nw, the type several cases cast it to.
     */
    constructor(first: Any?, second: Any?, fourth: Any?, fifth: Any?, third: nw, id: Int) {
        this.id = id
        this.first = first
        this.second = second
        this.fourth = fourth
        this.fifth = fifth
        this.third = third
    }

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, id: Int) {
        this.id = id
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }
}
