/*
 * Mutable holder of per-key counts, a last time and two flags.
 */
package ads;

import java.util.LinkedHashMap;

public final class DisplayCounters {

    public final LinkedHashMap counts = new LinkedHashMap<>();

    public long lastTime;

    public boolean pending;

    public boolean active;
}
