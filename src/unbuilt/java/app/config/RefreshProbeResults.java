package app.config;

import java.util.ArrayList;

/**
 * Both lists compare element by element in order, so the same contents in another order are
 * unequal. Neither may be null.
 */
public final class RefreshProbeResults {
    public final ArrayList<NodeProbe> effective;
    public final ArrayList<EndpointProbe> measured;

    public RefreshProbeResults(ArrayList<NodeProbe> effective, ArrayList<EndpointProbe> measured) {
        this.effective = effective;
        this.measured = measured;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof RefreshProbeResults
                && effective.equals(((RefreshProbeResults) obj).effective)
                && measured.equals(((RefreshProbeResults) obj).measured);
    }

    public int hashCode() { return effective.hashCode() * 31 + measured.hashCode(); }

    public String toString() { return "RefreshProbeResults(effective=" + effective + ", measured=" + measured + ")"; }
}
