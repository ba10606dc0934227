/*
 * Pairs an ad slot with an integer weight, compared, hashed and printed by both fields.
 */
package ads;

import app.ads.AdSlotConfig;

public final class AdSourceConfig {
    public final AdSlotConfig slot;
    public final int weight;

    public AdSourceConfig(AdSlotConfig slot, int weight) {
        this.slot = slot;
        this.weight = weight;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdSourceConfig)) {
            return false;
        }
        AdSourceConfig adSourceConfig = (AdSourceConfig) obj;
        // The slot is compared with its own equals, so a null slot on this object throws
        // NullPointerException.
        return this.slot.equals(adSourceConfig.slot) && this.weight == adSourceConfig.weight;
    }

    public final int hashCode() {
        // Hash is slotHash*31 + weight, matching the field order of equals.
        return Integer.hashCode(this.weight) + (this.slot.hashCode() * 31);
    }

    public final String toString() {
        return "AdSourceConfig(slot=" + this.slot + ", weight=" + this.weight + ")";
    }
}
