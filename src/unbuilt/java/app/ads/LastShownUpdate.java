/*
 * State update that stores, in typeFinished under the placement's statistics type, the later of
 * the stored time and timeMillis, so the value never moves backwards. checkBlockReason reads this
 * map when it measures the global interval.
 */
package app.ads;

import functions.ParamAction;
import lang.UnitResult;

import java.util.Map;

public final class LastShownUpdate implements ParamAction {
    public final AdSource placement;
    public final long timeMillis;

    public LastShownUpdate(AdSource placement, long now) {
        this.placement = placement;
        this.timeMillis = now;
    }

    @Override
    public final Object invoke(Object state) {
        AdFrequencyState frequencyState = (AdFrequencyState) state;
        frequencyState.getClass();
        String statsType = String.valueOf(this.placement.slotConfig.statisticsType);
        Map lastShown = frequencyState.typeFinished;
        Long existing = (Long) lastShown.get(statsType);
        long previous = existing != null ? existing : 0L;
        // For example, a stored 5000 with timeMillis 3000 keeps 5000, and a missing entry takes
        // timeMillis.
        lastShown.put(statsType, Math.max(previous, this.timeMillis));
        return UnitResult.INSTANCE;
    }
}
