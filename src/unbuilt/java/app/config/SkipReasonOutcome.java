/*
 * A ProbeOutcome for a skipped probe carrying a reason string. Equality and hash depend only on
 * the reason, and the string form is "Skipped(reason=...)".
 */
package app.config;

public final class SkipReasonOutcome extends ProbeOutcome {
    public final String reason;
    public SkipReasonOutcome(String reason) { this.reason = reason; }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof SkipReasonOutcome && reason.equals(((SkipReasonOutcome) obj).reason);
    }

    /**
     * Uses the reason's hash, matching equals, which compares only the reason.
     */
    public int hashCode() { return reason.hashCode(); }

    public String toString() { return "Skipped(reason=" + reason + ")"; }
}
