/*
 * Holds a fixed load-failure rule for one ad type. AdShowGate.getShowBlockReason counts the type's
 * failures that are younger than windowSeconds. Once at least count of them are found, it blocks
 * shows while the newest failure is younger than cooldownSeconds. Equality and hashing compare all
 * three values.
 */
package ads;

public final class AdFailureCap {

    public final long windowSeconds;

    public final int count;

    public final long cooldownSeconds;

    /**
     * Takes count first, although the fields are declared window first. No value is range-checked:
     * a count of zero passes the count test even with no failures, and then only a stored failure
     * inside the cooldown blocks.
     */
    public AdFailureCap(int count, long windowSeconds, long cooldownSeconds) {
        this.windowSeconds = windowSeconds;
        this.count = count;
        this.cooldownSeconds = cooldownSeconds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdFailureCap)) {
            return false;
        }
        AdFailureCap adFailureCap = (AdFailureCap) obj;
        return this.windowSeconds == adFailureCap.windowSeconds && this.count == adFailureCap.count && this.cooldownSeconds == adFailureCap.cooldownSeconds;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.cooldownSeconds) + (Long.hashCode(this.windowSeconds) * 31 + Integer.hashCode(this.count)) * 31;
    }

    @Override
    public final String toString() {
        return "AdFailureCap(windowSeconds=" + this.windowSeconds + ", count=" + this.count + ", cooldownSeconds=" + this.cooldownSeconds + ")";
    }
}
