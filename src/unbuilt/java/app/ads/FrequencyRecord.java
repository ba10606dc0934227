/*
 * Mutable load and show flags, a last-shown time and an insertion-ordered map of per-placement
 * counts.
 */
package app.ads;

import java.util.LinkedHashMap;

public final class FrequencyRecord {
    public boolean loaded;
    public boolean shown;
    public long lastShownTime;
    public final LinkedHashMap placementCounts = new LinkedHashMap();
}
