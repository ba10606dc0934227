/*
 * Failed fetch result carrying a reason string; two failures are equal when their reasons are
 * equal text.
 */
package app.config;

public final class FetchFailure extends FetchResult {
    public final String reason;

    /**
     * reason must be non-null, since equals and hashCode call methods on it.
     */
    public FetchFailure(String reason) {
        this.reason = reason;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FetchFailure)) return false;
        FetchFailure that = (FetchFailure) o;
        return reason.equals(that.reason);
    }

    @Override public int hashCode() {
        return reason.hashCode();
    }

    @Override public String toString() {
        return "Failure(reason=" + reason + ")";
    }
}
