/*
 * Mutable holder of a DefaultEntry config and a SelectionCompletion snapshot; both start null.
 */
package app.ads;

import base.DefaultEntry;

public final class PendingShowState {
    public DefaultEntry config;
    public SelectionCompletion snapshot;
}
