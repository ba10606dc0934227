// SDK-only cases and members cut from app.dispatch3.CallbackDispatcher (built at src/main/java/app/dispatch3/CallbackDispatcher.kt); not compiled.
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import yads.b51
import yads.bt1
import yads.ce1
import yads.d82
import yads.dp1
import yads.fp1
import yads.g21
import yads.gl1
import yads.gt1
import yads.hl1
import yads.ht1
import yads.jf1
import yads.jp1
import yads.mp1
import yads.mt1
import yads.nw
import yads.o21
import yads.of1
import yads.op1
import yads.pd1
import yads.pe1
import yads.px0
import yads.sd1
import yads.se1
import yads.so1
import yads.ta1
import yads.te1
import yads.tp1
import yads.uc1
import yads.uu5
import yads.v11
import yads.vg1
import yads.wd1
import yads.xc1
import yads.xh5
import yads.z72
import yads.zl1
    /**
     * This constructor fixes id at 1, and its parameter types match the casts of the fp1.a case,
     * so an instance built here always takes that case.
     */
    constructor(first: jp1, second: ArrayList<*>, fourth: dp1, third: nw) {
        id = 1
        this.first = first
        this.second = second
        this.fourth = fourth
        this.third = third
    }
            /**
             * In these cases the argument is forwarded uncast unless the callee needs an Int,
             * Boolean, uu5 or JSONArray, where a mismatch throws ClassCastException.
             */
            0 -> return ce1.a(first as ce1, second as pe1, third as nw, fourth as wd1, p0)
            1 -> return fp1.a(first as jp1, second as List<*>, fourth as dp1, third as nw, p0 as Int)
            /**
             * The second slot passes uncast here, as does the fourth in cases 6 and 12, so no cast
             * can fail for those slots.
             */
            2 -> return g21.a(first as g21, second, third as px0, fourth as String, p0 as uu5)
            3 -> return gl1.a(
                first as zl1,
                second as kotlin.jvm.internal.v_2,
                third as gl1,
                fourth as RecyclerView,
                p0 as Boolean,
            )

            4 -> return gt1.a(first as gt1, second as mt1, third as d82, fourth as bt1, p0)
            5 -> return ht1.a(first as ta1, second as xh5, third as d82, fourth as DisplayMetrics, p0)
            6 -> return o21.a(first as o21, second as px0, third as ArrayList<*>, fourth, p0 as uu5)
            7 -> return of1.a(first as jf1, second as d82, third as vg1, fourth as of1, p0)
            8 -> return op1.a(first as op1, second as tp1, third as mp1, fourth as d82, p0)
            9 -> return pd1.a(first as pd1, second as View, third as d82, fourth as b51, p0)
            /**
             * Cases 9 and 10 both call pd1.a but with different slot types: sd1 and z72 here,
             * against pd1, View and b51 above.
             */
            10 -> return pd1.a(first as sd1, second as z72, third as d82, fourth as z72, p0)
            11 -> return te1.a(first as te1, second as hl1, third as d82, fourth as se1, p0)
            /**
             * first is cast to Int?, so a null first slot passes the cast here.
             */
            12 -> return v11.a(first as Int?, second as px0, third as String, fourth, p0 as JSONArray)
            13 -> return xc1.a(first as xc1, second as so1, third as nw, fourth as uc1, p0)
