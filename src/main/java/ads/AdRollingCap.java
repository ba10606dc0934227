/*
 * Value pairing a window length in seconds with a count, with equality, hashing and a readable
 * string over both fields.
 */
package ads;

public final class AdRollingCap {
    public final long windowSeconds;
    public final int count;

    public AdRollingCap(long windowSeconds, int count) {
        this.windowSeconds = windowSeconds;
        this.count = count;
    }

    public final boolean equals(Object obj) {
        boolean z;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdRollingCap)) {
            return false;
        }
        AdRollingCap adRollingCap = (AdRollingCap) obj;
        // Two caps are equal only when both window and count match; for example (60, 3) and (60,
        // 4) differ.
        if (this.windowSeconds == adRollingCap.windowSeconds) {
            z = true;
        } else {
            z = false;
        }
        if (z && this.count == adRollingCap.count) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Hash is windowHash*31 + count; for (1, 0) that is 1*31 + 0 = 31.
        return Integer.hashCode(this.count) + (Long.hashCode(this.windowSeconds) * 31);
    }

    public final String toString() {
        return "AdRollingCap(windowSeconds=" + this.windowSeconds + ", count=" + this.count + ")";
    }
}
