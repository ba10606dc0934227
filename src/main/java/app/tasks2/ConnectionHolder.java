/*
 * Per-connection state for one slot: its label, engine scope, node name, a freshly created
 * XrayController, the tunnel descriptor, and a volatile config snapshot. It also has mutable
 * closing and stopped flags.
 */
package app.tasks2;

import android.os.ParcelFileDescriptor;

import app.config.NodeConfigHolder;
import app.config.ProbeScope;
import app.xray.XrayController;

public final class ConnectionHolder {
    public boolean closing;
    public final String label;
    public final int slot;
    public final ProbeScope engine;

    public final String name;

    public final XrayController statsSource;

    public ParcelFileDescriptor tunnelFd;

    public volatile NodeConfigHolder snapshot;

    public boolean stopped;

    public final int getSlot() {
        return this.slot;
    }

    public final ProbeScope getEngine() {
        return this.engine;
    }


    public ConnectionHolder(int slot, String label, ProbeScope engine, String nodeId) {
        XrayController _statsSource = new XrayController();
        // Throws NullPointerException right away if label is null, before any field is assigned.
        label.getClass();
        this.slot = slot;
        this.label = label;
        this.engine = engine;
        this.name = nodeId;
        this.statsSource = _statsSource;
    }
}
