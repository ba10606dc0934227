/*
 * Load result that carries failure text and is compared by the value of that text.
 */
package ads.adapters;

import strings.TextConcat;

public final class FailureText implements LoadResult {
    public final String errorText;

    /**
     * The text must be non-null, because equals and hashCode call methods on it.
     */
    public FailureText(String str) {
        this.errorText = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because of this type check, a FailureText never equals a FailureCode, even when both
        // hold the same string.
        if (!(obj instanceof FailureText)) {
            return false;
        }
        return this.errorText.equals(((FailureText) obj).errorText);
    }

    @Override
    public final int hashCode() {
        return this.errorText.hashCode();
    }

    @Override
    public final String toString() {
        return TextConcat.concat("Failure(errorCode=", this.errorText, ")");
    }
}
