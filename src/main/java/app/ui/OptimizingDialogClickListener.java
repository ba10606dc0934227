/*
 * Dialog listener holding an untyped target whose meaning depends on index. For index 0 the target
 * must be an OptimizingDialogController or the cast throws, and any other index ignores the click.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * Index 0 calls the controller's listener whichever button was pressed.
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
        }
    }
}
