/*
 * Failed AdResult carrying an error code, compared and hashed by that code, so every
 * "not_initialized_or_permitted" result from AdMobAdapter equals every other. Its toString has the
 * same format as InitFailure's, so the two read alike when printed.
 */
package ads2;

public final class LoadFailure implements AdResult {

    public final String errorCode;

    public LoadFailure(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LoadFailure)) {
            return false;
        }
        LoadFailure that = (LoadFailure) other;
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
