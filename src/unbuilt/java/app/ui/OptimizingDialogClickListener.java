package app.ui;

import android.content.DialogInterface;

import bb.a_2;
import bb.l_2;

import yads.bo0;

/**
 * Index 0 calls the controller's listener whichever button was pressed. Indexes 1 and 2 choose the
 * bo0 overload by target type.
 */
public final class OptimizingDialogClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final Object target;

    public OptimizingDialogClickListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (index) {
            case 0:
                ((OptimizingDialogController) target).listener.invoke();
                break;
            case 1:
                bo0.a((l_2) target, dialogInterface, i);
                break;
            case 2:
                bo0.a((a_2) target, dialogInterface, i);
                break;
            default:
                com.vungle.ads.internal.presenter.w_2.a((com.vungle.ads.internal.presenter.w_2) target, dialogInterface, i);
        }
    }
}
