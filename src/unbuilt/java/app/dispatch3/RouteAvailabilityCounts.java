/*
 * An immutable pair holding the auto route count and the premium route count, with equality,
 * hashing and text form defined over both.
 */
package app.dispatch3;

public final class RouteAvailabilityCounts {
    public final int autoCount;
    public final int premiumCount;

    public RouteAvailabilityCounts(
            final int autoCount,
            final int premiumCount
    ) {
        this.autoCount = autoCount;
        this.premiumCount = premiumCount;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof RouteAvailabilityCounts)) {
            return false;
        }
        final RouteAvailabilityCounts that =
                (RouteAvailabilityCounts) other;
        // Both counts must match; for example, (2, 3) equals (2, 3) but not (3, 2).
        return autoCount == that.autoCount &&
                premiumCount == that.premiumCount;
    }

    @Override
    public final int hashCode() {
        // For example, auto 2 and premium 3 hash to 31*2+3 = 65.
        int result = Integer.hashCode(autoCount);
        result = 31 * result + Integer.hashCode(premiumCount);
        return result;
    }

    @Override
    public final String toString() {
        // The labels are auto and premium rather than the field names, giving text such as
        // RouteAvailabilityCounts(auto=2, premium=3).
        return "RouteAvailabilityCounts(" +
                "auto=" + autoCount +
                ", premium=" + premiumCount +
                ')';
    }
}
