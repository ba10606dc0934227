/*
 * Failed envelope result holding a reason, the counterpart of SuccessResult; equality and hashing
 * use the reason alone.
 */
package app.config;

import app.format.TimeFormat;

public final class FailureResult extends EnvelopeResult {
    public final String reason;

    public FailureResult(String reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof FailureResult that && reason.equals(that.reason);
    }

    @Override
    public int hashCode() {
        return reason.hashCode();
    }

    @Override
    public String toString() {
        // The text matches ErrorResult's output, so the two types cannot be told apart by
        // toString.
        return TimeFormat.concat("Failure(reason=", reason, ")");
    }
}
