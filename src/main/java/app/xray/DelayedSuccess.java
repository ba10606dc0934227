/*
 * Immutable StartOutcome carrying the delay, in milliseconds, of a successful start; two instances
 * are equal exactly when their delays match.
 */
package app.xray;

public final class DelayedSuccess extends StartOutcome {
    public final long delayMs;

    public DelayedSuccess(long j) {
        this.delayMs = j;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof DelayedSuccess) && this.delayMs == ((DelayedSuccess) obj).delayMs;
    }

    public final int hashCode() {
        return Long.hashCode(this.delayMs);
    }

    public final String toString() {
        return "Success(delayMs=" + this.delayMs + ")";
    }
}
