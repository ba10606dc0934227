/*
 * Picks one of three cache operations on node ping state by the kind fixed at construction. Kind 0
 * deletes map entries in place, using a kind 1 instance built from the same map, timestamp and
 * bounds as its predicate. Kind 2 turns a possibly null cached state into a new one.
 */
package app.config

import java.io.Serializable

/**
 * kind 0: prunes a node-state map, kind 1: decides whether one entry is removed,
 * kind 2: builds a fresh node state reusing a still valid cached result.
 */
class CacheLookupFunction private constructor(
    private val kind: Int,
    private val timestamp: Long,
    private val bounds: NodePingCachePolicy,
    private val payload: Serializable
) : Function1<Any?, Any?> {

    /**
     * The payload is the probe id String that kind 2 casts back.
     */
    constructor(timestamp: Long, bounds: NodePingCachePolicy, probeId: String) : this(2, timestamp, bounds, probeId)

    /**
     * The kind is passed through unchanged, and kinds 0 and 1 cast the payload back to the
     * key-to-probe map.
     */
    constructor(expected: LinkedHashMap<String, String>, timestamp: Long, bounds: NodePingCachePolicy, kind: Int) :
        this(kind, timestamp, bounds, expected)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            val expected = payload as LinkedHashMap<String, String>
            val predicate = CacheLookupFunction(expected, timestamp, bounds, 1)
            (input as MutableMap<String, NodePoolNodeState>).entries.removeAll { predicate(it) as Boolean }
            Unit
        }
        1 -> {
            val expected = payload as LinkedHashMap<String, String>
            val entry = input as MutableMap.MutableEntry<String, NodePoolNodeState>
            val id = entry.key
            val cached = entry.value
            // Looks up the part of the key before the first '|', or the whole key if it has none,
            // so "n1|x" uses "n1". Keys with no expected probe are removed.
            val probeId = expected[id.substringBefore('|', id)]
            // An entry stays only while it is fresh and belongs to the expected probe.
            probeId == null || !(NodePoolStateStore.isFresh(cached, timestamp, bounds.successCacheMs, bounds.failureCacheMs) &&
                cached.probeIdentity.isNotBlank() && cached.probeIdentity == probeId)
        }
        else -> {
            val probeId = payload as String
            // Counters are reused only from a fresh state of the same probe; otherwise
            // failureCount and pingMs start at 0 and status is empty.
            val matches = (input as NodePoolNodeState?)?.takeIf { it.probeIdentity == probeId && NodePoolStateStore.isFresh(it, timestamp, bounds.successCacheMs, bounds.failureCacheMs) }
            NodePoolNodeState(
                failureCount = matches?.failureCount ?: 0,
                lastCheckedAtEpochMillis = timestamp,
                pingMs = matches?.pingMs ?: 0L,
                status = matches?.status.orEmpty(),
                probeIdentity = probeId
            )
        }
    }
}
