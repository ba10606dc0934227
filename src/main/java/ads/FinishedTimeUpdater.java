/*
 * Records when a show of a slot's statistics type finished, as an update that AdShowGate applies
 * to its SourceStats. It stores the later of the existing time and finishedAt, so an older finish
 * never moves the type's last activity backwards for the global interval check.
 */
package ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Map;

public final class FinishedTimeUpdater implements Function1 {

    public final AdSourceConfig sourceConfig;

    public final long finishedAt;

    public FinishedTimeUpdater(AdSourceConfig sourceConfig, long finishedAt) {
        this.sourceConfig = sourceConfig;
        this.finishedAt = finishedAt;
    }

    @Override
    public final Object invoke(Object obj) {
        SourceStats sourceStats = (SourceStats) obj;
        String key = String.valueOf(this.sourceConfig.slot.statisticsType);
        Map map = sourceStats.typeFinished;
        Long l = (Long) map.get(key);
        long longValue = l != null ? l.longValue() : 0L;
        long j = this.finishedAt;
        map.put(key, Long.valueOf(Math.max(longValue, j)));
        return Unit.INSTANCE;
    }
}
