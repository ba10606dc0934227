package ads;

import java.util.LinkedHashMap;

/**
 * Loads already in flight that a new candidate reuses: the request that listens to them and the
 * result holder of each, by slot key. Cancelling it cancels that request.
 */
public final class NodeIndex {

    public final AdRequestHandle request;

    public final LinkedHashMap<String, LoadedConfig> loadedConfigs;

    public NodeIndex(AdRequestHandle request, LinkedHashMap<String, LoadedConfig> loadedConfigs) {
        this.request = request;
        this.loadedConfigs = loadedConfigs;
    }

    public final void cancel() {
        request.cancel();
    }
}
