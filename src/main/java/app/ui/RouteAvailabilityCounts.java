/*
 * A value object for two route counts, auto and premium, compared and hashed by both fields.
 */
package app.ui;

public final class RouteAvailabilityCounts {
    public final int auto;
    public final int premium;

    public RouteAvailabilityCounts(int auto, int premium) {
        this.auto = auto;
        this.premium = premium;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteAvailabilityCounts)) {
            return false;
        }
        RouteAvailabilityCounts other = (RouteAvailabilityCounts) obj;
        if (this.auto != other.auto) {
            return false;
        }
        return this.premium == other.premium;
    }

    public final int hashCode() {
        // The hash is auto times 31 plus premium, so counts (2, 3) give 65, matching equals on
        // both fields.
        return Integer.hashCode(this.premium) + (Integer.hashCode(this.auto) * 31);
    }

    public final String toString() {
        return "RouteAvailabilityCounts(auto=" + this.auto + ", premium=" + this.premium + ")";
    }
}
