package ads

/**
 * The persisted show history that AdShowGate checks: first connect, the UTC day and its show
 * count, the last show times, and per-type, per-action and per-source maps (keys are statistics
 * types, action names or "sdkName:statisticsType").
 */
class SourceStats(
    @JvmField var firstConnect: Boolean = false,
    @JvmField var day: Long = 0L,
    @JvmField var dayCount: Int = 0,
    @JvmField var lastShown: Long = 0L,
    @JvmField var lastPublic: Long = 0L,
    @JvmField val typeShows: MutableMap<String, List<Long>> = LinkedHashMap(),
    @JvmField val typeFinished: MutableMap<String, Long> = LinkedHashMap(),
    @JvmField val actionShows: MutableMap<String, List<Long>> = LinkedHashMap(),
    @JvmField val failures: MutableMap<String, List<Long>> = LinkedHashMap(),
    @JvmField val cooldowns: MutableMap<String, Long> = LinkedHashMap(),
    @JvmField val typeShowCounts: MutableMap<String, Long> = LinkedHashMap(),
    @JvmField val providerTypeShown: MutableMap<String, Long> = LinkedHashMap(),
)
