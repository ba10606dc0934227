/*
 * Immutable pair of counts with value equality on both fields, so instances with the same
 * effective and unavailable counts are equal and hash alike.
 */
package app.proxy;

import app.format.TextJoiner;

public final class AppliedPolicyCounts {
    public final int effectiveCount;
    public final int unavailableCount;

    public AppliedPolicyCounts(int effectiveCount, int unavailableCount) {
        this.effectiveCount = effectiveCount;
        this.unavailableCount = unavailableCount;
    }

    @Override
    public final boolean equals(Object other) {
        boolean same = false;
        if (this == other) {
            same = true;
        }
        else if (other instanceof AppliedPolicyCounts) {
            AppliedPolicyCounts counts = (AppliedPolicyCounts)other;
            if (this.effectiveCount == counts.effectiveCount && this.unavailableCount == counts.unavailableCount) {
                same = true;
            }
        }
        return same;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so counts (2, 3) hash to 2*31 + 3 = 65.
        int result = (Integer.hashCode(this.effectiveCount) * 31) + Integer.hashCode(this.unavailableCount);
        return result;
    }

    @Override
    public final String toString() {
        // Formatting is delegated to TextJoiner with both counts and three label fragments.
        return TextJoiner.concat(this.effectiveCount, this.unavailableCount, "AppliedAppProxyPolicy(effectiveCount=", ", unavailableCount=", ")");
    }
}
