/*
 * Mutable record of one tunnel request: its action, refresh stage and optional request id. It
 * counts as active while a tunnel is set and the stage is not HandedOff.
 */
package app.ui;

import java.util.concurrent.atomic.AtomicInteger;

public final class TunnelStatus {
    public static final AtomicInteger requestIds = new AtomicInteger(4096);
    public UiAction tunnel;
    public RefreshStep stage;
    public Integer requestId;

    public final boolean isActive() {
        // A null stage still counts as active once tunnel is set.
        return hasTunnel() && stage != RefreshStep.HandedOff;
    }

    public final boolean hasTunnel() {
        return tunnel != null;
    }
}
