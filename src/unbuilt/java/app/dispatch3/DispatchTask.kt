// DispatchTask kinds 0-16, 22, 26 and else (SDK and kotlinx internals), cut from the built class of the same path (src/main/java); not compiled.
import android.app.Application
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.debugpanel.TestAdActivity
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
             * Each branch casts payload to the type its target takes, so a payload of another type
             * throws ClassCastException before the call is made.
             */
            0 -> u84.a(payload as u84)
            1 -> v1_2.a(payload as Application)
            2 -> vs0.a(payload as vs0)
            3 -> wh1.a(payload as wh1)
            /**
             * Kinds 4 and 5 call the same ww4.a with different payload types, so the cast selects
             * which overload runs.
             */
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
            22 -> com.monetization.ads.mediation.base.initialize.a_2.a(payload as com.monetization.ads.mediation.base.initialize.a_2)
            /**
             * The payload is cast and returned as is, so the task yields the payload itself once
             * it is checked to be a ByteArray.
             */
            23 -> payload as ByteArray
            26 -> {
                val serializer = payload as xb.d_2
                // The serializer is bound into a DispatchCallback with selector 21 and passed
                // along with the fixed name and an empty array.
                val descriptor = oc.d_2.g(
                    "kotlinx.serialization.Polymorphic",
                    zb.c_2.g,
                    arrayOf<zb.e_2>(),
                    DispatchCallback(21, serializer),
                )
                zb.b_2(descriptor, serializer.a)
            }
            else -> {
                // Any kind without its own branch lands here and must carry a zb.f_2, whose own k
                // field is passed back in with it.
                val descriptor = payload as zb.f_2
                bc.d1_2.f(descriptor, descriptor.k)
            }
