/*
 * A NodeRefreshResult for a refresh that did not run, carrying a reason string. Equality and hash
 * depend only on the reason, and the string form is "Skipped(reason=...)".
 */
package app.config;

public final class SkipReasonResult extends NodeRefreshResult {
    public final String reason;

    public SkipReasonResult(String reason) {
        this.reason = reason;
    }

    public final String getReason() {
        return this.reason;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof SkipReasonResult && this.reason.equals(((SkipReasonResult) obj).reason);
    }

    @Override
    public int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public String toString() {
        return "Skipped(reason=" + this.reason + ")";
    }
}
