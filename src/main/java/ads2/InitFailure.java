/*
 * Failed InitResult carrying an error code, compared and hashed by that code, so two separately
 * built "initialization_timeout" failures are equal; a null code makes equals and hashCode throw.
 */
package ads2;

public final class InitFailure implements InitResult {

    public final String errorCode;

    public InitFailure(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InitFailure)) {
            return false;
        }
        InitFailure that = (InitFailure) other;
        return errorCode.equals(that.errorCode);
    }

    @Override
    public int hashCode() {
        return errorCode.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(errorCode=" + errorCode + ")";
    }
}
