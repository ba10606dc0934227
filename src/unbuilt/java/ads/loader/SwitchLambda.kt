/*
 * Packs a case number and five captured values into one l_2. On invoke, the values are passed with
 * the argument to a static `a` on the class the case selects. There are fifteen numbered cases
 * plus a default, and each reads the fields in its own order and with its own casts. Four
 * constructors take the case as a parameter and place their arguments into the fields in differing
 * orders. Five others fix the case to 1, 3, 4, 8 or 12.
 */
package ads.loader

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView

import java.util.ArrayList

import org.json.JSONObject

import yads.ab1
import yads.ah1
import yads.cd1
import yads.dc1
import yads.dv0
import yads.e72
import yads.fl1
import yads.iq1
import yads.it2
import yads.jb1
import yads.je1
import yads.kg5
import yads.kq4
import yads.m21
import yads.m4_2
import yads.o12
import yads.p21
import yads.pb1
import yads.pw1
import yads.qn5
import yads.qq1
import yads.qr1
import yads.s52
import yads.us4
import yads.uv
import yads.v21
import yads.w52
import yads.wg1
import yads.wq1
import yads.xa1
import yads.xc1

import za.l_2

class SwitchLambda : l_2 {
    @JvmField val caseId: Int
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?
    @JvmField val fourth: Any?
    @JvmField val fifth: Any?

    constructor(first: Any?, second: View?, third: uv?, fourth: Any?, fifth: Any?, caseId: Int) {
        // Stores its arguments in field order. The typed View and uv slots steer overload
        // resolution toward this constructor for callers that pass those types.
        this.caseId = caseId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    constructor(first: Any?, second: Any?, fourth: Any?, fifth: Any?, third: Any?, caseId: Int) {
        this.caseId = caseId
        this.first = first
        this.second = second
        this.fourth = fourth
        this.fifth = fifth
        this.third = third
    }

    /**
     * Puts its fifth parameter, a w52, into second. For example, with the call (a, b, c, d, e, 5),
     * second holds e and fourth holds b.
     */
    constructor(first: Any?, fourth: Any?, fifth: Any?, third: Any?, second: w52?, caseId: Int) {
        this.caseId = caseId
        this.first = first
        this.fourth = fourth
        this.fifth = fifth
        this.third = third
        this.second = second
    }

    /**
     * Here the w52 is the third parameter and still goes to second, while the last two values
     * become fifth and third.
     */
    constructor(first: Any?, fourth: Any?, second: w52?, fifth: Any?, third: Any?, caseId: Int) {
        this.caseId = caseId
        this.first = first
        this.fourth = fourth
        this.second = second
        this.fifth = fifth
        this.third = third
    }

    /**
     * Case 1: the list is read back as the ArrayList argument of cd1.a, and the argument of invoke
     * must be a non-null Int.
     */
    constructor(first: ArrayList<*>?, fifth: cd1?, fourth: je1?, third: dv0?, second: w52?) {
        this.caseId = 1
        this.fifth = fifth
        this.first = first
        this.fourth = fourth
        this.third = third
        this.second = second
    }

    /**
     * Case 4 passes fifth, fourth, first, second and third to cd1.a, the same order as these
     * parameters.
     */
    constructor(fifth: cd1?, fourth: je1?, first: s52?, second: w52?, third: s52?) {
        this.caseId = 4
        this.fifth = fifth
        this.fourth = fourth
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Case 3 also needs a non-null Int argument. Its two xc1 values go to first and second.
     */
    constructor(fifth: cd1?, fourth: je1?, third: uv?, first: xc1?, second: xc1?) {
        this.caseId = 3
        this.fifth = fifth
        this.fourth = fourth
        this.third = third
        this.first = first
        this.second = second
    }

    /**
     * Case 8 hands the dc1 to pb1.a first and the pb1 second, the reverse of the order case 7
     * uses.
     */
    constructor(first: dc1?, fourth: pb1?, third: uv?, fifth: jb1?, second: w52?) {
        this.caseId = 8
        this.first = first
        this.fourth = fourth
        this.third = third
        this.fifth = fifth
        this.second = second
    }

    /**
     * Case 12 forwards its five values to qr1.a in parameter order, followed by the untyped
     * argument.
     */
    constructor(first: qr1?, fourth: wg1?, fifth: ah1?, second: w52?, third: dv0?) {
        this.caseId = 12
        this.first = first
        this.fourth = fourth
        this.fifth = fifth
        this.second = second
        this.third = third
    }

    override fun invoke(o: Any?): Any? {
        return when (caseId) {
            0 -> cd1.a(first as xc1?, second as w52?, fourth as je1?, fifth as cd1?, third as uv?, o)
            // Casting to non-null Int throws when the argument is null. Cases that cast to
            // nullable types such as JSONObject? or Uri? accept null.
            1 -> cd1.a(fifth as cd1?, first as ArrayList<*>?, fourth as je1?, third as dv0?, second as w52?, o as Int)
            2 -> cd1.a(first as List<*>?, fourth as l_2?, second as w52?, fifth as cd1?, third as uv?, o)
            3 -> cd1.a(fifth as cd1?, fourth as je1?, third as uv?, first as xc1?, second as xc1?, o as Int)
            4 -> cd1.a(fifth as cd1?, fourth as je1?, first as s52?, second as w52?, third as s52?, o)
            5 -> kg5.a(first as TextView?, fourth as s52?, fifth as s52?, third as s52?, second as w52?, o as JSONObject?)
            6 -> m21.a(first as m21?, second as View?, third as uv?, fourth as Drawable?, fifth as List<*>?, o)
            7 -> pb1.a(first as pb1?, second as dc1?, third as uv?, fourth as jb1?, fifth as o12?, o as Uri?)
            8 -> pb1.a(first as dc1?, fourth as pb1?, third as uv?, fifth as jb1?, second as w52?, o as it2?)
            9 -> qn5.a(first as kotlin.jvm.internal.v_2?, second as dv0?, fourth as String?, fifth as qn5?, third as uv?, o)
            10 -> qq1.a(first as qq1?, fourth as wq1?, second as w52?, fifth as iq1?, third as uv?, o)
            11 -> qr1.a(first as qr1?, fourth as wg1?, fifth as fl1?, third as DisplayMetrics?, second as w52?, o as List<*>?)
            12 -> qr1.a(first as qr1?, fourth as wg1?, fifth as ah1?, second as w52?, third as dv0?, o)
            13 -> yads.u1_2.a(first as Context?, second as m4_2?, fourth as kq4?, fifth as us4?, third as yads.v1_2?, o as e72?)
            // Every case number not listed above ends here, so an unexpected caseId calls xa1.a
            // instead of failing.
            14 -> v21.a(first as v21?, fourth as View?, fifth as dv0?, third as p21?, second as w52?, o as pw1?)
            else -> xa1.a(first as xa1?, fourth as ab1?, second as w52?, fifth as s52?, third as s52?, o)
        }
    }
}
