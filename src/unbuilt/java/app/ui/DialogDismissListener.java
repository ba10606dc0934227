// DialogDismissListener default branch (Yandex internals), cut from app/ui/DialogDismissListener.java; not compiled.
import yads.ev0;
            default:
                // Every type other than 0 and 1 is sent to ev0.a.
                ev0.a((ev0) this.target, (bb.a_2) this.argument, dialogInterface);
                return;
