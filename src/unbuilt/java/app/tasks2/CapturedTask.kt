// SDK-only cases and members cut from app.tasks2.CapturedTask (built at src/main/java/app/tasks2/CapturedTask.kt); not compiled.
import android.content.res.Resources
import com.monetization.ads.nativeads.CustomizableMediaView
import yads.av2
import yads.d82
import yads.eb0
import yads.ef
import yads.ge4
import yads.kn3
import yads.l10
import yads.lm4
import yads.n25
import yads.nw3
import yads.si
import yads.sn3
import yads.wg1
import yads.x72
import yads.xu2
            /**
             * Each branch casts the three arguments to the parameter types of one static call; an
             * argument of another type throws ClassCastException in this method, before the callee
             * is reached.
             */
            2 -> av2.b(
                firstArg as lm4,
                secondArg as xu2,
                thirdArg as Resources
            )
            3 -> ge4.a(
                firstArg as ge4,
                secondArg as wg1,
                thirdArg as List<*>
            )
            /**
             * thirdArg alone goes through uncast, so any object reaches l10.a, while firstArg may
             * hold a WeakReference to anything.
             */
            4 -> l10.a(
                firstArg as WeakReference<*>,
                secondArg as String,
                thirdArg
            )
            5 -> nw3.b(
                firstArg as Context,
                secondArg as n25,
                thirdArg as eb0
            )
            /**
             * Here the callee's own type, si, is the second argument; in branches 3 and 7 it is
             * the first.
             */
            6 -> si.a(
                firstArg as ef,
                secondArg as si,
                thirdArg as String
            )
            7 -> sn3.a(
                firstArg as sn3,
                secondArg as CustomizableMediaView,
                thirdArg as kn3
            )
            8 -> x72.a(
                firstArg as bb.l_2,
                secondArg as x72,
                thirdArg as d82
            )
