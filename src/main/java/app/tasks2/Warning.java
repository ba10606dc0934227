/*
 * Session event holding a reason and a deadline in elapsed milliseconds, with equality and hashing
 * over both. ThroughputTracker.reset clears a pending Warning and reports a Cancel in its place.
 */
package app.tasks2;

public final class Warning extends SessionEvent {
    public final String reason;
    public final long deadlineElapsedMs;

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Warning) {
                Warning Warning = (Warning) obj;
                // reason is dereferenced, so a null reason throws when compared. The deadlines are
                // compared only when the reasons match.
                if (!this.reason.equals(Warning.reason)) {
                    return false;
                }
                return this.deadlineElapsedMs == Warning.deadlineElapsedMs;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.deadlineElapsedMs) + (this.reason.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Warning(reason=" + this.reason + ", deadlineElapsedMs=" + this.deadlineElapsedMs + ")";
    }

    public Warning(String reason, long deadlineElapsedMs) {
        this.reason = reason;
        this.deadlineElapsedMs = deadlineElapsedMs;
    }

}
