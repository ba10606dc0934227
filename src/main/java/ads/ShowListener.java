package ads;

import java.util.Map;

/**
 * The scheduler's way back to the controller: its events are reported as the controller's.
 */
public final class ShowListener {

    public final InterstitialController manager;

    public ShowListener(InterstitialController manager) {
        this.manager = manager;
    }

    public final void record(String event, AdSourceConfig source, Map<String, String> params, AdTrace trace) {
        manager.reportEvent(event, trace.getAction(), source, params, trace, null, trace.getConfig());
    }
}
