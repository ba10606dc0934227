/*
 * Invalid validation outcome carrying a reason string, equal to another when the reasons match as
 * text.
 */
package app.config;

public final class InvalidResult extends ValidationResult {
    public final String reason;

    /**
     * reason must be non-null, since equals and hashCode call methods on it.
     */
    public InvalidResult(String reason) {
        this.reason = reason;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InvalidResult)) return false;
        InvalidResult that = (InvalidResult) o;
        return reason.equals(that.reason);
    }

    @Override public int hashCode() {
        return reason.hashCode();
    }

    @Override public String toString() {
        return "Invalid(reason=" + reason + ")";
    }
}
