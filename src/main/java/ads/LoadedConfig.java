package ads;

import app.ads.SelectionCompletion;

import kotlin.Pair;

/**
 * A mutable holder whose two fields stay null until assigned: the result of a reused load
 * (loaded, failed), or the callback waiting for it.
 */
public final class LoadedConfig {

    public SelectionCompletion body;

    public Pair<Boolean, Boolean> meta;

    /**
     * Hands the result to the waiting callback, or keeps it for the one that comes later.
     */
    public final void complete(boolean loaded, boolean failed) {
        if (body != null) {
            body.invoke(loaded, failed);
        } else {
            meta = new Pair<>(loaded, failed);
        }
    }
}
