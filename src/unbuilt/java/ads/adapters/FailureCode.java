/*
 * Init result that carries an error code and uses value equality: two instances are equal when
 * their codes are equal, for example both "initialization_timeout".
 */
package ads.adapters;

import strings.TextConcat;

public final class FailureCode implements InitResult {
    public final String errorCode;

    /**
     * The code must not be null, because equals and hashCode both dereference it.
     */
    public FailureCode(String str) {
        this.errorCode = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailureCode)) {
            return false;
        }
        return this.errorCode.equals(((FailureCode) obj).errorCode);
    }

    @Override
    public final int hashCode() {
        return this.errorCode.hashCode();
    }

    @Override
    public final String toString() {
        return TextConcat.concat("Failure(errorCode=", this.errorCode, ")");
    }
}
