/*
 * Outcome carrying only a reason string; two instances are equal when their reasons are equal, and
 * the hash is the reason's own hash.
 */
package app.config;

import app.format.TimeFormat;

public final class ErrorResult extends OutcomeBase {
    public final String reason;

    public ErrorResult(String reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof ErrorResult that && reason.equals(that.reason);
    }

    @Override
    public int hashCode() {
        return reason.hashCode();
    }

    @Override
    public String toString() {
        // Prints with the same Failure label that FailureResult uses.
        return TimeFormat.concat("Failure(reason=", reason, ")");
    }
}
