/*
 * View click listener that forwards the clicked view and the stored activity to one of fourteen
 * static MainActivity handlers, chosen by an index fixed at construction. Indexes 0 to 12 each
 * name one handler. Any other value, negative or above 12, reaches onDebugPanelClick, so callers
 * must keep their index numbers in step with this switch.
 */
package app.ui;

import android.view.View;

import com.zero.ping.vpn.ui.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int index;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Each case ends in break so exactly one handler runs per click; removing a break would
        // also run the next case's handler.
        switch (this.index) {
            case 0:
                MainActivity.onBackClick(this.activity, view);
                break;
            case 1:
                MainActivity.onContentClick(this.activity, view);
                break;
            case 2:
                MainActivity.onHomeActionClick(this.activity, view);
                break;
            case 3:
                MainActivity.onSettingsRowClick(this.activity, view);
                break;
            case 4:
                MainActivity.handleContentClick(this.activity, view);
                break;
            case 5:
                MainActivity.onDebugActionClick(this.activity, view);
                break;
            case 6:
                MainActivity.onPremiumStripClick(this.activity, view);
                break;
            case 7:
                MainActivity.onRouteCardClick(this.activity, view);
                break;
            case 8:
                MainActivity.onLanguageClick(this.activity, view);
                break;
            case 9:
                MainActivity.onRoutesContentClick(this.activity, view);
                break;
            case 10:
                MainActivity.onHeaderClick(this.activity, view);
                break;
            case 11:
                MainActivity.onFooterClick(this.activity, view);
                break;
            case 12:
                MainActivity.onAccountClick(this.activity, view);
                break;
            // Index 13 is the first value that lands here; an instance built with 20 behaves
            // exactly like one built with 13.
            default:
                MainActivity.onDebugPanelClick(this.activity, view);
                break;
        }
    }
}
