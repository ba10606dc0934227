package app.dispatch3

import android.content.Context
import app.config.ConfigApiRepository
import app.config.ProbeScope
import app.tasks2.CapturedTask
import app.usage.UsageSnapshot
import org.json.JSONObject

// One-argument callback; id selects which captured call it forwards to.
class CallbackDispatcher : (Any?) -> Any? {
    /**
     * Selects both the target call and how each slot is cast. The repository launch is the only
     * case built here (ids 0 to 13 are SDK calls, left out).
     */
    val id: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    /**
     * Slots are cast only here, so a value stored in the wrong slot for id throws
     * ClassCastException on the first call, not at construction.
     */
    override fun invoke(p0: Any?): Any? {
        when (id) {
            else -> {
                val repository = first as ConfigApiRepository
                val scope = second as ProbeScope
                val context = third as Context
                val snapshot = fourth as UsageSnapshot
                val json = p0 as JSONObject
                ConfigApiRepository.launch(scope, CapturedTask(repository, context, json, snapshot))
                // This branch returns Unit once launch returns. Nothing from the captured task is
                // passed back.
                return Unit
            }
        }
    }

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, id: Int) {
        this.id = id
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }
}
