/*
 * Click listener holding an untyped target. Only index 0 is handled: the target must be a
 * Function0, which MainActivity.runSettingsRowAction runs with the clicked view. Any other index
 * ignores the click.
 */
package app.ui;

import android.view.View;

import com.zero.ping.vpn.ui.MainActivity;

import kotlin.jvm.functions.Function0;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int index;
    public final Object target;

    public ViewClickDispatcher(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(index) {
            case 0:
                MainActivity.runSettingsRowAction((Function0<?>) this.target, view);
                break;
        }
    }
}
