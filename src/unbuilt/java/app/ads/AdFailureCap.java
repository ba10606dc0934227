/*
 * Immutable limit on ad load failures: once count failures fall within windowSeconds,
 * AdFrequencyTracker.checkBlockReason blocks that statistics type until cooldownSeconds have
 * passed since the latest failure. Equality and hashing cover all three fields.
 */
package app.ads;

import text.Strings;

public final class AdFailureCap {
    public final long windowSeconds;
    public final int count;
    public final long cooldownSeconds;

    /**
     * Arguments arrive as count, window, cooldown, an order that differs from the field order, so
     * callers must pass count first.
     */
    public AdFailureCap(int count, long windowSeconds, long cooldownSeconds) {
        this.windowSeconds = windowSeconds;
        this.count = count;
        this.cooldownSeconds = cooldownSeconds;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AdFailureCap)) {
            return false;
        }
        AdFailureCap cap = (AdFailureCap) other;
        if (this.windowSeconds != cap.windowSeconds) {
            return false;
        }
        if (this.count != cap.count) {
            return false;
        }
        return this.cooldownSeconds == cap.cooldownSeconds;
    }

    @Override
    public final int hashCode() {
        // The hash folds window, then count, then cooldown with multiplier 31, so two caps that
        // are equal under equals hash alike.
        int window = Long.hashCode(this.windowSeconds) * 31;
        int withCount = Strings.mixHash(this.count, window, 31);
        return Long.hashCode(this.cooldownSeconds) + withCount;
    }

    @Override
    public final String toString() {
        return "AdFailureCap(windowSeconds=" + this.windowSeconds + ", count=" + this.count
                + ", cooldownSeconds=" + this.cooldownSeconds + ")";
    }
}
