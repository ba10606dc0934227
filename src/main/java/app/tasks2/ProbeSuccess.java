/*
 * Successful probe result holding the measured duration in milliseconds and the check type, with
 * value equality over both fields.
 */
package app.tasks2;

public final class ProbeSuccess extends VpnResult {
    public final long durationMs;
    public final String checkType;

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ProbeSuccess) {
                ProbeSuccess Success = (ProbeSuccess) other;
                // Both fields must match. checkType is dereferenced, so a null checkType throws
                // when compared.
                if (this.durationMs == Success.durationMs && this.checkType.equals(Success.checkType)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is duration hash * 31 + checkType hash, consistent with the fields equals compares.
        return this.checkType.hashCode() + (Long.hashCode(this.durationMs) * 31);
    }

    @Override
    public final String toString() {
        // Prints under the label Success, not ProbeSuccess.
        return "Success(durationMs=" + this.durationMs + ", checkType=" + this.checkType + ")";
    }

    public ProbeSuccess(long durationMs, String checkType) {
        this.durationMs = durationMs;
        this.checkType = checkType;
    }

}
