/*
 * Holds eight captured values and forwards them, together with the argument of invoke, to one of
 * two static calls. Case 0 goes to cd1.a and case 1 goes to yads.qq1.a. third is the only field
 * declared with a concrete type, w52, so it is passed on without a cast. Each constructor fixes
 * its case.
 */
package ads.loader

import android.text.method.KeyListener

import java.util.ArrayList

import yads.cd1
import yads.je1
import yads.jp1
import yads.mq1
import yads.o12
import yads.qq1
import yads.uv
import yads.w21
import yads.w52
import yads.wq1
import yads.xc1

import za.l_2

class DelegatingAction : l_2 {
    @JvmField val caseId: Int
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: w52?
    @JvmField val fourth: Any?
    @JvmField val fifth: Any?
    @JvmField val sixth: Any?
    @JvmField val seventh: Any?
    @JvmField val eighth: Any?

    constructor(first: wq1?, second: mq1?, third: w52?, fourth: qq1?, fifth: uv?, sixth: w21?, seventh: jp1?, eighth: ArrayList<*>?) {
        caseId = 1
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
        this.seventh = seventh
        this.eighth = eighth
    }

    /**
     * The parameters come in a different order than the fields. fourth and fifth are taken before
     * third, but each value goes to the field of its own name, which is the order cd1.a reads them
     * in.
     */
    constructor(first: xc1?, second: kotlin.jvm.internal.v_2?, fourth: je1?, fifth: KeyListener?, third: w52?, sixth: l_2?, seventh: aa.e0_2?, eighth: o12?) {
        caseId = 0
        this.first = first
        this.second = second
        this.fourth = fourth
        this.fifth = fifth
        this.third = third
        this.sixth = sixth
        this.seventh = seventh
        this.eighth = eighth
    }

    override fun invoke(o: Any?): Any? {
        when (caseId) {
            0 -> {
                val view = first as xc1?
                val ref = second as kotlin.jvm.internal.v_2?
                val style = fourth as je1?
                val keyListener = fifth as KeyListener?
                val callback = sixth as l_2?
                val action = seventh as aa.e0_2?
                val options = eighth as o12?
                return cd1.a(view, ref, style, keyListener, third, callback, action, options, o)
            }
            else -> {
                val wq1 = first as wq1?
                val mq1 = second as mq1?
                val qq1 = fourth as qq1?
                val uv = fifth as uv?
                val w21 = sixth as w21?
                val jp1 = seventh as jp1?
                val list = eighth as ArrayList<*>?
                val booleanValue = o as Boolean
                // The local value named qq1 hides the class of that name, so the class is written
                // with its full package name.
                return yads.qq1.a(wq1, mq1, third, qq1, uv, w21, jp1, list, booleanValue)
            }
        }
    }
}
