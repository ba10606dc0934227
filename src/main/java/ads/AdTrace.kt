package ads

import app.ads.AdLoadIdentity
import java.util.UUID

/**
 * The analytics context of one ad request: its events carry [traceId] as ad_attempt_id, and
 * [loggedKeys] keeps each source decision to one event. A silent trace (debug requests) reports
 * nothing. A preload started for a candidate shares the candidate's id and keys.
 */
class AdTrace @JvmOverloads constructor(
    val action: String,
    val config: AdConfiguration,
    val isSilent: Boolean = false,
    val mode: String = "on_demand",
    val traceId: String = UUID.randomUUID().toString(),
    val loggedKeys: MutableSet<String> = LinkedHashSet(),
) {
    fun baseParams(load: AdLoadIdentity?): Map<String, String> {
        val params = linkedMapOf("ad_attempt_id" to traceId, "ad_load_mode" to (load?.mode ?: mode))
        if (load != null) params["ad_load_id"] = load.id
        return params
    }
}
