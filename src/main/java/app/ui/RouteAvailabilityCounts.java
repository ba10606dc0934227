package app.ui;

/**
 * Value object holding route counts for auto and premium. Equality and hash use both counts.
 */
public final class RouteAvailabilityCounts {
    public final int auto;
    public final int premium;

    public RouteAvailabilityCounts(int i, int i2) {
        this.auto = i;
        this.premium = i2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteAvailabilityCounts)) {
            return false;
        }
        RouteAvailabilityCounts routeAvailabilityCounts = (RouteAvailabilityCounts) obj;
        if (this.auto != routeAvailabilityCounts.auto) {
            return false;
        }
        return this.premium == routeAvailabilityCounts.premium;
    }

    public final int hashCode() {
        // Computed as 31 * auto + premium for the int hashes. For example, (2, 3) gives 65.
        return Integer.hashCode(this.premium) + (Integer.hashCode(this.auto) * 31);
    }

    public final String toString() {
        int i = this.auto;
        int i2 = this.premium;
        return "RouteAvailabilityCounts(auto=" + i + ", premium=" + i2 + ")";
    }
}
