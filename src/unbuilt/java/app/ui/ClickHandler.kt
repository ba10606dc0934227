// ClickHandler kinds 4-9 and else (Yandex SDK internals), cut from app/ui/ClickHandler.kt; not compiled.
import android.widget.CheckBox
import android.widget.TextView
import com.yandex.mobile.ads.debugpanel.TestAdActivity
import yads.a1
import yads.eo0
import yads.fb_2
import yads.go0
import yads.l84
import yads.mo0
import yads.nw
import yads.o74
import yads.po0
import yads.v55
import yads.z72
import yads.zy0
            /**
             * Kinds 4 to 8 pass target to a static method of its own type, with payload cast and
             * view unchanged; a mismatched type throws ClassCastException.
             */
            4 -> a1.a(target as a1, payload as go0, view)
            5 -> fb_2.a(target as fb_2, payload as eo0, view)
            6 -> l84.a(target as l84, payload as mo0, view)
            7 -> o74.a(target as o74, payload as CheckBox, view)
            8 -> v55.a(target as v55, payload as po0, view)
            /**
             * Kind 9 differs: target is cast to z72 but the call goes to zy0.a.
             */
            9 -> zy0.a(target as z72, payload as nw, view)
            else -> TestAdActivity.e(target as TestAdActivity, payload as TextView, view)
