/*
 * A value pair of two probe-target lists, effective and measured, with equality, hash and string
 * form over both lists in that order.
 */
package app.config;

import java.util.ArrayList;

public final class RefreshProbeResults {
    public final ArrayList<ProbeTarget> effective;
    public final ArrayList<ProbeTarget> measured;

    public RefreshProbeResults(ArrayList<ProbeTarget> effective, ArrayList<ProbeTarget> measured) {
        this.effective = effective;
        this.measured = measured;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof RefreshProbeResults
                && effective.equals(((RefreshProbeResults) obj).effective)
                && measured.equals(((RefreshProbeResults) obj).measured);
    }

    /**
     * Combines both list hashes with the multiplier 31, matching the fields that equals compares.
     */
    public int hashCode() { return effective.hashCode() * 31 + measured.hashCode(); }

    public String toString() { return "RefreshProbeResults(effective=" + effective + ", measured=" + measured + ")"; }
}
