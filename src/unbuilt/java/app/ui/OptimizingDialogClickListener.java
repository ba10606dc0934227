// OptimizingDialogClickListener indexes 1, 2 (Yandex internals) and default (Vungle presenter), cut from app/ui/OptimizingDialogClickListener.java; not compiled.
import bb.a_2;
import bb.l_2;
import yads.bo0;
            case 1:
                bo0.a((l_2) target, dialogInterface, i);
                break;
            case 2:
                bo0.a((a_2) target, dialogInterface, i);
                break;
            default:
                com.vungle.ads.internal.presenter.w_2.a((com.vungle.ads.internal.presenter.w_2) target, dialogInterface, i);
