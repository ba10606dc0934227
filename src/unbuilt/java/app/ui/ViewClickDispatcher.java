// ViewClickDispatcher indexes 1-11 and default (Vungle and Yandex internals), cut from app/ui/ViewClickDispatcher.java; not compiled.
import bb.l_2;
import com.vungle.ads.NativeAd;
import com.vungle.ads.internal.n1_2;
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity;
import yads.d42;
import yads.do0;
import yads.je4;
import yads.kx2;
import yads.md4;
import yads.nz2;
import yads.t55;
import yads.xg5;
            /**
             * Each case casts the shared target to the type its index was paired with, so a target
             * of any other type fails with ClassCastException before its handler runs.
             */
            case 1:
                NativeAd.a((NativeAd) this.target, view);
                break;
            case 2:
                d42.a((d42) this.target, view);
                break;
            case 3:
                /**
                 * The target is cast to l_2, while the static handler called is on do0.
                 */
                do0.a((l_2) this.target, view);
                break;
            case 4:
                je4.a((je4) this.target, view);
                break;
            case 5:
                kx2.a((kx2) this.target, view);
                break;
            /**
             * Unlike the other cases, this index calls an instance method on the target itself
             * rather than a static method that takes the target as an argument.
             */
            case 6:
                ((md4) this.target).a(view);
                break;
            case 7:
                nz2.a((nz2) this.target, view);
                break;
            case 8:
                t55.a((t55) this.target, view);
                break;
            case 9:
                xg5.a((xg5) this.target, view);
                break;
            /**
             * As with index 3, the cast type, n1_2, differs from k_2, the class that holds the
             * handler.
             */
            case 10:
                com.vungle.ads.internal.ui.view.k_2.a((n1_2) this.target, view);
                break;
            case 11:
                com.vungle.ads.internal.ui.view.m_2.a((com.vungle.ads.internal.ui.view.m_2) this.target, view);
                break;
            // Any index above 11 treats target as IntegrationInspectorActivity.
            default:
                IntegrationInspectorActivity.j((IntegrationInspectorActivity) this.target, view);
