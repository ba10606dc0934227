package app.ui;

import com.zero.ping.vpn.ui.MainActivity;

/**
 * Runs one MainActivity render step with a home model. Type 0 renders state, 1 renders phase,
 * and others handle the event.
 */
public final class MainActivityListenerRunnable implements Runnable {

    public final int type;
    public final MainActivity activity;
    public final HomeUiModel listener;

    public MainActivityListenerRunnable(MainActivity mainActivity, HomeUiModel statusListener, int i) {
        this.type = i;
        this.activity = mainActivity;
        this.listener = statusListener;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MainActivity.renderState(this.activity, this.listener);
                return;
            case 1:
                MainActivity.renderPhase(this.activity, this.listener);
                return;
            default:
                MainActivity.onRenderEvent(this.activity, this.listener);
                return;
        }
    }
}
