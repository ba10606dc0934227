// SDK-only cases and members cut from app.dispatch3.CallbackFunction (built at src/main/java/app/dispatch3/CallbackFunction.kt); not compiled.
import android.view.View
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.history.HistoryStore
import app.prefs.PrefsExt
import yads.b51
import yads.ct1
import yads.d82
import yads.fy0
import yads.fz2
import yads.gl1
import yads.go3
import yads.gt1
import yads.j75
import yads.kz3
import yads.lj1
import yads.mt1
import yads.n75
import yads.nf2
import yads.nt3
import yads.nw
import yads.nx5
import yads.o51
import yads.px0
import yads.s8_2
import yads.so1
import yads.tb4
import yads.u51
import yads.uh5
import yads.ur2
import yads.uu5
import yads.x72
import yads.xc1
import yads.y61
import yads.z11
import yads.zl1
    /**
     * Builds the kind 12 history update; store is not kept.
     */
    constructor(store: HistoryStore, itemId: String, groupName: String, groupKey: Preferences.Key<Set<String>>) : this(
        12,
        itemId,
        groupName,
        groupKey,
    )
            /**
             * Kinds 0 to 11 pass dataA, dataB, dataC and value straight on to static helpers,
             * casting each slot to the type that case expects; a slot holding another type fails
             * the cast. Cases 7 and 11 pass dataB on uncast, and cases 2, 4, 9 and 10 do the same
             * with value.
             */
            0 -> fy0.a(dataA as fy0, dataB as View, dataC as b51, value as Boolean)
            1 -> fz2.a(dataA as nf2, dataB as s8_2, dataC as go3, value as nt3)
            2 -> gl1.a(dataA as zl1, dataB as y61, dataC as nw, value)
            3 -> gt1.a(dataA as mt1, dataB as gt1, dataC as ct1, value as Boolean)
            4 -> gt1.a(dataA as ct1, dataB as d82, dataC as uh5, value)
            5 -> kz3.a(dataA as (Any?) -> Any?, dataB as kz3, dataC as d82, value)
            6 -> lj1.a(dataA as lj1, dataB as x72, dataC as d82, value as Long)
            7 -> n75.a(dataA as n75, dataB, dataC as j75, value as Throwable)
            8 -> tb4.a(dataA as nx5, dataB as tb4, dataC as String, value as ur2)
            9 -> u51.a(dataA as u51, dataB as o51, dataC as d82, value)
            10 -> xc1.a(dataA as so1, dataB as y61, dataC as nw, value)
            11 -> z11.a(dataA as px0, dataB, dataC as String, value as uu5)
            /**
             * Kind 12 edits the history preferences in place and returns null. Item ids are filed
             * in string-set preferences, one per group, next to a stored count and the last
             * recorded item id.
             */
            12 -> {
                val itemId = dataA as String
                val groupName = dataB as String
                val groupKey = dataC as Preferences.Key<Set<String>>
                val prefs = value as MutablePreferences
                val countKey = HistoryStore.countKey
                val lastItemKey = HistoryStore.lastItemKey
                var evictedGroup = ""
                // Repeating the last recorded item never changes the count. It only moves the item
                // to groupName if it is currently filed under another group.
                if ((PrefsExt.getOrDefault(prefs, lastItemKey, "") as String) == itemId) {
                    // currentKey is null when no group holds itemId, and then nothing is written
                    // at all.
                    val currentKey = HistoryStore.findGroupKey(prefs, itemId)
                    if (currentKey != null && currentKey.name != groupName) {
                        val previousKey = HistoryStore.findGroupKey(prefs, itemId)
                        if (previousKey != null) {
                            // The stored set is copied into a new HashSet before the removal, and
                            // the changed copy is written back under the same key.
                            val previous = HashSet(PrefsExt.getOrDefault(prefs, previousKey, HashSet<String>()) as Collection<String>)
                            previous.remove(itemId)
                            if (previous.isEmpty()) {
                                // A group left empty by the move is removed from prefs.
                                prefs.remove(previousKey)
                            } else {
                                prefs[previousKey] = previous
                            }
                        }
                        // Adds itemId to the target group. On this path countKey and lastItemKey
                        // are left as they are.
                        val group = HashSet(PrefsExt.getOrDefault(prefs, groupKey, HashSet<String>()) as Collection<String>)
                        group.add(itemId)
                        prefs[groupKey] = group
                    }
                } else {
                    // Any item other than the last one recorded is first taken out of the group
                    // that holds it, so after this call it sits only in groupKey.
                    val existingKey = HistoryStore.findGroupKey(prefs, itemId)
                    if (existingKey != null) {
                        val existing = HashSet(PrefsExt.getOrDefault(prefs, existingKey, HashSet<String>()) as Collection<String>)
                        existing.remove(itemId)
                        if (existing.isEmpty()) prefs.remove(existingKey) else prefs[existingKey] = existing
                    }
                    // count is 0 when countKey has not been written yet.
                    var count = PrefsExt.getOrDefault(prefs, countKey, 0L) as Long
                    // The store holds at most 29 items. With 29 stored, adding another evicts one
                    // (28) and then writes 29.
                    if (existingKey == null && count + 1L == 30L) {
                        // Re-reads the same count, so with 29 stored, storedCount is 29.
                        val storedCount = PrefsExt.getOrDefault(prefs, countKey, 0L) as Long
                        var oldestGroup: Set<String> = HashSet()
                        var oldest: String? = null
                        // Evict the smallest stored item across all groups.
                        for ((key, entryValue) in prefs.asMap()) {
                            if (entryValue is Set<*>) {
                                val members = entryValue as Set<String>
                                for (candidate in members) {
                                    // Keeps the lexicographically smallest string across every
                                    // string-set preference, not only the history groups.
                                    if (oldest != null && oldest <= candidate) {
                                        continue
                                    }
                                    evictedGroup = key.name
                                    oldestGroup = members
                                    oldest = candidate
                                }
                            }
                        }
                        // When no string-set preference holds a member, oldest stays null and an
                        // empty set is written.
                        val remaining = HashSet(oldestGroup)
                        oldest?.let { remaining.remove(it) }
                        // Unlike the move path, an emptied group is written back as an empty set,
                        // not removed.
                        prefs[stringSetPreferencesKey(evictedGroup)] = remaining
                        count = storedCount - 1L
                        prefs[countKey] = count
                    }
                    val group = HashSet(PrefsExt.getOrDefault(prefs, groupKey, HashSet<String>()) as Collection<String>)
                    group.add(itemId)
                    prefs[groupKey] = group
                    // The count grows only for an item that was in no group. A new item at count 5
                    // writes 6, while an item moved from another group keeps its count, even at
                    // 29, and so never triggers eviction.
                    prefs[countKey] = if (existingKey == null) count + 1L else count
                    // Recording itemId here means an immediate repeat of the same item takes the
                    // move-only branch above.
                    prefs[lastItemKey] = itemId
                }
                // Every change is made to prefs directly, so there is nothing to return.
                null
            }
