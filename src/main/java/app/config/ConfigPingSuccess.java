/*
 * A NodeRefreshResult that carries the ActiveConfig in use and the list of probe targets. It has
 * value equality and a "Success(...)" string form, both built from these two fields.
 */
package app.config;

import java.util.ArrayList;

public final class ConfigPingSuccess extends NodeRefreshResult {
    public final ActiveConfig config;
    public final ArrayList<ProbeTarget> pingResults;

    public ConfigPingSuccess(ActiveConfig config, ArrayList<ProbeTarget> pingResults) {
        this.config = config;
        this.pingResults = pingResults;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof ConfigPingSuccess
                && this.config.equals(((ConfigPingSuccess) obj).config)
                && this.pingResults.equals(((ConfigPingSuccess) obj).pingResults);
    }

    @Override
    public int hashCode() {
        // Combines both field hashes with the multiplier 31, so equal objects under equals always
        // hash the same.
        return this.config.hashCode() * 31 + this.pingResults.hashCode();
    }

    @Override
    public String toString() {
        return "Success(config=" + this.config + ", pingResults=" + this.pingResults + ")";
    }
}
