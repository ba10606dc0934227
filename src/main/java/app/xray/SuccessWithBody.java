/*
 * Immutable StopOutcome holding a probe's delay in milliseconds and the response body, as built by
 * ConnectivityProbe after a 2xx reply.
 */
package app.xray;

public final class SuccessWithBody extends StopOutcome {
    public final String body;
    public final long delayMs;

    public SuccessWithBody(long j, String str) {
        this.delayMs = j;
        this.body = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SuccessWithBody)) {
            return false;
        }
        SuccessWithBody successWithBody = (SuccessWithBody) obj;
        // Both equals and hashCode call methods on body, so body must be non-null for either to
        // work.
        return this.delayMs == successWithBody.delayMs && this.body.equals(successWithBody.body);
    }

    public final int hashCode() {
        return this.body.hashCode() + (Long.hashCode(this.delayMs) * 31);
    }

    public final String toString() {
        return "Success(delayMs=" + this.delayMs + ", body=" + this.body + ")";
    }
}
