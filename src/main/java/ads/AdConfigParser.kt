/*
 * Turns a JSON ad configuration payload into an AdConfiguration, throwing IllegalArgumentException
 * or IllegalStateException with a short code on any malformed or out-of-range value. It first
 * checks size limits and hashes the raw text. It then finds the AdManager section by its most
 * specific key variant and builds per-ad-type policies from publicCfgs. Next it collects ad slots
 * from each SDK's own top-level section into a map keyed "sdk:code". Actions come last because
 * their sources are resolved against that slot map, and their keys are read a second time with a
 * streaming JsonReader so that document order decides which key claims an alias first.
 */
package ads

import android.util.JsonReader
import app.ads.AdActionConfig
import app.ads.AdSlotConfig
import validation.isValidId
import java.io.StringReader
import java.security.MessageDigest
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.floor
import org.json.JSONArray
import org.json.JSONObject

/**
 * debugMode matters only when deciding whether an ad code counts as usable.
 */
class AdConfigParser(
    private val debugMode: Boolean,
) {
    companion object {
        /**
         * Used with matches, so the whole string must be 1 to 80 letters, digits, underscores,
         * dots or hyphens; version names, placement names and action aliases are checked against
         * it.
         */
        @JvmField
        val NAME_PATTERN = Regex("[A-Za-z0-9_.-]{1,80}")

        /**
         * Walks the object path given by [path] and returns the keys of the object found at its end,
         * in document order.
         */
        @JvmStatic
        fun collectKeys(
            reader: JsonReader,
            path: List<String>,
        ): ArrayList<String> {
            // Example: path [m, android, actionCfgs] over
            // {"m":{"android":{"actionCfgs":{"a":1,"b,c":2}}}} yields ["a", "b,c"]; if the path is
            // never found the result is empty.
            val output = ArrayList<String>()
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                // An empty path means the reader is inside the target object, so only names are
                // kept and values are skipped.
                if (path.isEmpty()) {
                    output += name
                    reader.skipValue()
                } else if (name == path.first()) {
                    // The recursive call consumes the whole nested object, including its
                    // endObject, so this loop resumes at the next sibling name; a matching value
                    // that is not an object makes beginObject throw.
                    collectKeys(reader, path.drop(1)).toCollection(output)
                } else {
                    reader.skipValue()
                }
            }
            // Closing the object here leaves the caller's reader positioned after it, which the
            // recursion relies on.
            reader.endObject()
            return output
        }

        /**
         * A missing optional array becomes an empty one, so callers can loop over it without null
         * checks.
         */
        @JvmStatic
        fun getArray(json: JSONObject, key: String, required: Boolean): JSONArray {
            if (json.has(key)) {
                return json.getJSONArray(key)
            }
            if (!required) {
                return JSONArray()
            }
            throw IllegalArgumentException("missing_array")
        }

        /**
         * An absent flag means false, but a present one must be a real JSON boolean; "true" as a
         * string or 1 is rejected.
         */
        @JvmStatic
        fun getFlag(key: String, json: JSONObject): Boolean {
            if (!json.has(key)) {
                return false
            }
            val value = json.get(key)
            if (value !is Boolean) {
                throw IllegalArgumentException("boolean_value")
            }
            return value
        }

        /**
         * An absent or empty array means no cap; otherwise exactly [windowSeconds 1..604,800,
         * maxCount 0..64] is required, e.g. [3600, 5] gives AdRollingCap(3600, 5).
         */
        @JvmStatic
        fun parseShowCapping(json: JSONObject): AdRollingCap? {
            if (json.has("showCapping")) {
                val array = json.getJSONArray("showCapping")
                if (array.length() != 0) {
                    if (array.length() != 2) {
                        throw IllegalArgumentException("cap_size")
                    }
                    val windowSeconds = readNumber(array.get(0), 1, 604_800)
                    val maxCount = readNumber(array.get(1), 0, 64).toInt()
                    return AdRollingCap(windowSeconds, maxCount)
                }
            }
            return null
        }

        /** Accepts only finite whole numbers within [min]..[max]. */
        @JvmStatic
        fun readNumber(value: Any, min: Long, max: Long): Long {
            // Strings such as "5" are rejected even if they hold a number.
            if (value !is Number) {
                throw IllegalArgumentException("number_type")
            }
            // Going through Double lets 5.0 pass as 5 while 5.5, NaN and infinities fail.
            val number = value.toDouble()
            if (!number.isFinite() || number != floor(number) || number < min || number > max) {
                throw IllegalArgumentException("number_range")
            }
            return number.toLong()
        }

        /**
         * The result fits in an Int because the bounds passed in are Ints.
         */
        @JvmStatic
        fun getInt(json: JSONObject, key: String, default: Int?, min: Int, max: Int): Int =
            getLongField(json, key, default?.toLong(), min.toLong(), max.toLong()).toInt()

        /**
         * With a null default the key is required, and a missing key throws missing_number.
         */
        @JvmStatic
        fun getLongField(json: JSONObject, key: String, default: Long?, min: Long, max: Long): Long {
            if (!json.has(key)) {
                return default ?: throw IllegalStateException("missing_number")
            }
            return readNumber(json.get(key), min, max)
        }

        /**
         * A missing optional object becomes an empty one, so later lookups on it fall back to
         * their defaults.
         */
        @JvmStatic
        fun getObject(json: JSONObject, key: String, required: Boolean): JSONObject {
            if (json.has(key)) {
                return json.getJSONObject(key)
            }
            if (!required) {
                return JSONObject()
            }
            throw IllegalArgumentException("missing_object")
        }

        /**
         * The key must be present; the value must be a non-blank String of at most maxLength
         * characters.
         */
        @JvmStatic
        fun getStringMaxLength(maxLength: Int, key: String, json: JSONObject): String {
            val value = json.get(key)
            if (value is String && !value.isBlank() && value.length <= maxLength) {
                return value
            }
            throw IllegalArgumentException("string_value")
        }
    }

    fun parse(payload: String): AdConfiguration {
        // The limit counts UTF-8 bytes, not characters, so 262,144 bytes is the most accepted.
        if (payload.toByteArray(Charsets.UTF_8).size > 256 * 1024) {
            throw IllegalArgumentException("config_size")
        }
        val root = JSONObject(payload)
        // Only top-level keys are counted here; nested sections have their own limits below.
        if (root.length() > 512) {
            throw IllegalArgumentException("config_keys")
        }
        // Yields 64 lowercase hex characters over the exact payload bytes, so even whitespace
        // changes alter it.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(payload.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        // A missing AdManager variant throws manager_missing, and a found one without an android
        // object throws missing_object.
        val android = findConfigKey("AdManager", root)?.let {
            getObject(root.getJSONObject(it), "android", true)
        } ?: throw IllegalStateException("manager_missing")
        // An invalid or non-string version falls back to an empty string instead of failing.
        val version = android.opt("version").let { it as? String }
            ?.takeIf { it.length in 1..80 && NAME_PATTERN.matches(it) } ?: ""
        val actionObject = getObject(android, "actionCfgs", true)
        if (actionObject.length() > 64) {
            throw IllegalArgumentException("action_count")
        }
        // An empty actionCfgs returns early, so openAdTypes, publicCfgs and the SDK sections are
        // never validated in that case.
        if (actionObject.length() == 0) {
            return AdConfiguration(digest, emptySet<Int>(), emptyMap<String, AdActionConfig>(), emptyMap<Int, AdTypePolicy>(), version)
        }
        // At most 7 entries, each a whole number 1..7; the set drops repeats, so [2, 2, 5] becomes
        // {2, 5}.
        val validOpenTypes = getArray(android, "openAdTypes", true).let { array ->
            if (array.length() > 7) {
                throw IllegalArgumentException("array_size")
            }
            buildSet {
                repeat(array.length()) { index ->
                    add(readNumber(array[index], 1, 7).toInt())
                }
            }
        }
        // Either list naming the exact version string, with or without the channel prefix, turns
        // all ads off.
        val shouldClose = getStringSet("closeAdVersionNames", android)
            .contains("1.0.59") ||
            getStringSet("closeAd[ChannelID:VersionName]s", android)
                .contains("google_play:1.0.59")
        if (validOpenTypes.isEmpty() || shouldClose) {
            return AdConfiguration(digest, emptySet<Int>(), emptyMap<String, AdActionConfig>(), emptyMap<Int, AdTypePolicy>(), version)
        }

        // publicCfgs is optional, and a missing object yields no policies.
        val publicConfig = getObject(android, "publicCfgs", false)
        val policies = linkedMapOf<Int, AdTypePolicy>()
        // Each section adds its fields to one AdTypePolicy per ad type through copy; a loadTimeout
        // entry and a silentTime entry for type 3 merge into a single policy.
        listOf(
            "loadTimeout",
            "globalIntervalTime",
            "showCapping",
            "unlockTraffic",
            "silentTime",
        ).forEach { section ->
            val array = getArray(publicConfig, section, false)
            if (array.length() > 7) {
                throw IllegalArgumentException("public_count")
            }
            // Repeats are checked per section, so a type may appear once in each of the five
            // sections.
            val seen = linkedSetOf<Int>()
            repeat(array.length()) { index ->
                val item = array.getJSONObject(index)
                val adType = getInt(item, "ad_type", null, 1, 7)
                if (!seen.add(adType)) {
                    throw IllegalArgumentException("duplicate_public_type")
                }
                // A type seen for the first time starts from the AdTypePolicy defaults.
                val current = policies[adType] ?: AdTypePolicy()
                policies[adType] = when (section) {
                    "loadTimeout" -> current.copy(
                        loadTimeoutSeconds = getLongField(item, "loadTimeoutSec", 20L, 1, 60),
                        preloadTimeoutSeconds = getLongField(item, "preloadTimeoutSec", 20L, 1, 60),
                    )

                    "globalIntervalTime" -> current.copy(
                        globalIntervalSeconds = item.intervalField("globalIntervalTime"),
                    )

                    "silentTime" -> current.copy(
                        silentTimeSeconds = item.intervalField("silentTime"),
                    )

                    "showCapping" -> current.copy(
                        showCap = parseShowCapping(item),
                        failureCap = if (!item.has("failedShowCapping")) {
                            null
                        } else {
                            item.getJSONArray("failedShowCapping").let { array ->
                                when (array.length()) {
                                    0 -> null
                                    // The array order is window, count, cooldown, but the
                                    // constructor takes the count first: [600, 3, 1800] gives
                                    // AdFailureCap(3, 600, 1800).
                                    3 -> {
                                        val windowSeconds = readNumber(array.get(0), 1, 604_800)
                                        val eventCount = readNumber(array.get(1), 1, 64).toInt()
                                        val cooldownSeconds = readNumber(array.get(2), 1, 604_800)
                                        AdFailureCap(eventCount, windowSeconds, cooldownSeconds)
                                    }

                                    else -> throw IllegalArgumentException("failure_cap_size")
                                }
                            }
                        },
                    )

                    else -> {
                        // This branch handles unlockTraffic, the only section name left after the
                        // others.
                        val trafficMb = item.intervalField("unlockTrafficMB", max = 1_000_000L)
                        val maxShowCount = getInt(item, "unlockMaxShowCount", 0, 0, 1_000)
                        current.copy(
                            trafficUnlock = if (trafficMb > 0L && maxShowCount > 0) {
                                TrafficUnlock(trafficMb, maxShowCount)
                            } else {
                                null
                            },
                        )
                    }
                }
            }
        }
        // Copies the map so later changes to policies cannot reach the result.
        val typePolicies = policies.toMap()

        // Insertion order follows ManipTypes.manipTypes and then each SDK's ads array.
        val slotsByKey = linkedMapOf<String, AdSlotConfig>()
        // Each SDK section is found with the same key variants as AdManager, and an SDK with no
        // section is skipped.
        ManipTypes.manipTypes.forEach { sdk ->
            val slotObject = findConfigKey(sdk, root)?.let {
                getObject(root.getJSONObject(it), "android", true)
            } ?: return@forEach
            // appId is read only for SDKs in autoManipTypes and must then be a string of at most
            // 256 characters; every other SDK gets an empty string.
            val appId = if (sdk in ManipTypes.autoManipTypes && slotObject.has("appId")) {
                when (val value = slotObject.get("appId")) {
                    is String -> value.takeIf { it.length <= 256 }
                        ?: throw IllegalArgumentException("app_id_value")

                    else -> throw IllegalArgumentException("app_id_value")
                }
            } else {
                ""
            }
            // The flag is read once per SDK section and applies to every slot in it.
            val offVpn = getFlag("isOffVpnAd", slotObject)
            val ads = getArray(slotObject, "ads", false)
            if (ads.length() > 128) {
                throw IllegalArgumentException("slot_count")
            }
            repeat(ads.length()) { index ->
                val item = ads.getJSONObject(index)
                val code = getStringMaxLength(256, "ad_code_id", item)
                val type = getInt(item, "ad_type", null, 1, 7)
                // statistics_type defaults to the slot's own ad_type.
                val statisticsType = getInt(item, "statistics_type", type, 1, 7)
                val name = getStringMaxLength(80, "ad_name", item)
                if (!NAME_PATTERN.matches(name)) {
                    throw IllegalArgumentException("placement_name")
                }
                val weight = getInt(item, "weight", 0, 0, 1_000_000)
                val forPreload = getFlag("isPreload", item)
                val loadInterval = item.intervalField("loadIntervalTime")
                // A slot's default load timeout is 8 seconds, while the per-type policy default is
                // 20.
                val loadTimeout = getLongField(item, "loadTimeoutSec", 8L, 1, 60)
                // A code that fails these checks does not throw; the slot is still stored, but
                // appIdUsable becomes false. Codes with angle brackets are refused. For the
                // non-auto SDKs, AdMob needs ca-app-pub- plus 16 digits, a slash and 10 digits,
                // and codes starting with ca-app-pub-3940256099942544/ pass only in debug mode.
                // Yandex needs R-M-digits-digits, and any other SDK fails.
                val codeUsable = code.isNotBlank() && code.length <= 256 &&
                    '<' !in code &&
                    '>' !in code &&
                    if (sdk in ManipTypes.autoManipTypes) {
                        isValidId(code)
                    } else {
                        val lowerCode = code.lowercase(Locale.ROOT)
                        // Codes that look like placeholders are only accepted for the Yandex demo unit in debug mode
                        if (listOf("placeholder", "example", "test", "demo").any { lowerCode.contains(it) }) {
                            // The word check is a substring match on the lowercased code, so a
                            // code such as "latest-1" counts as a placeholder because it contains
                            // "test".
                            debugMode && sdk == "YandexMobileAdsManip" && code == "demo-interstitial-yandex"
                        } else when (sdk) {
                            "AdMobManip" -> Pattern.compile("ca-app-pub-[0-9]{16}/[0-9]{10}")
                                .matcher(code)
                                .matches() && (debugMode || !code.startsWith("ca-app-pub-3940256099942544/"))

                            "YandexMobileAdsManip" -> Pattern.compile("R-M-[0-9]+-[0-9]+").matcher(code).matches()

                            else -> false
                        }
                    }
                // SDKs outside autoManipTypes need only a usable code. LiftoffManip also needs an
                // appId of exactly 24 hex characters, so an empty appId fails. BigoAdsManip needs
                // isValidId(appId), and any other auto SDK is never usable.
                val appIdUsable = when {
                    !codeUsable -> false
                    sdk !in ManipTypes.autoManipTypes -> true
                    sdk == "LiftoffManip" ->
                        Pattern.compile("[a-fA-F0-9]{24}").matcher(appId).matches()

                    sdk == "BigoAdsManip" -> isValidId(appId)
                    else -> false
                }
                // The same code under two different SDKs gives two distinct keys.
                val key = "$sdk:$code"
                // put returns the earlier slot for a repeated "sdk:code" key, which turns a
                // duplicate into duplicate_slot.
                if (slotsByKey.put(
                        key,
                        AdSlotConfig(
                            sdk,
                            code,
                            type,
                            statisticsType,
                            name,
                            weight,
                            forPreload,
                            loadInterval,
                            loadTimeout,
                            offVpn,
                            appIdUsable,
                            appId,
                        ),
                    ) != null
                ) {
                    throw IllegalArgumentException("duplicate_slot")
                }
            }
        }

        // Maps each alias to its action, in the order aliases are first defined.
        val parsedActions = linkedMapOf<String, AdActionConfig>()
        // Yields the same key as the earlier lookup, since root has not changed.
        val managerKey = findConfigKey("AdManager", root) ?: throw IllegalStateException("Required value was null.")
        // Keys of actionCfgs are read in document order, which JSONObject does not keep
        val aliasWrappers = JsonReader(StringReader(payload)).use { reader ->
            collectKeys(
                reader,
                listOf(managerKey, "android", "actionCfgs"),
            )
        }
        // Each key is a comma-separated alias list, e.g. "home, exit" gives ["home", "exit"]; an
        // empty piece such as in "a,,b" fails the pattern.
        aliasWrappers.forEach { wrapper ->
            if (wrapper.length > 640) {
                throw IllegalArgumentException("action_alias_size")
            }
            val aliases = wrapper.split(',')
                .map { it.trim() }
            if (aliases.size !in 1..8 || !aliases.all { NAME_PATTERN.matches(it) }) {
                throw IllegalArgumentException("action_alias")
            }
            // disconnect_success is stored as disconnect-success. Aliases already claimed by an
            // earlier key are dropped, so the first key in document order wins, and a key whose
            // aliases are all taken is never read further.
            val pendingAliases = aliases
                .map { if (it == "disconnect_success") "disconnect-success" else it }
                .distinct()
                .filter { it !in parsedActions }
            if (pendingAliases.isNotEmpty()) {
                // The raw key string is used to look up its object in actionCfgs.
                val item = actionObject.getJSONObject(wrapper)
                // adSourceList is required: up to 8 groups, each an array of up to 8 sources.
                val groups = getArray(item, "adSourceList", true)
                if (groups.length() > 8) {
                    throw IllegalArgumentException("group_count")
                }
                // The set spans every group of this action, so a slot can be listed only once per
                // action.
                val sourceOwners = linkedSetOf<String>()
                val nestedGroups = (0 until groups.length()).map { groupIndex ->
                    val sources = groups.getJSONArray(groupIndex)
                    if (sources.length() > 8) {
                        throw IllegalArgumentException("source_count")
                    }
                    (0 until sources.length()).map { sourceIndex ->
                        val source = sources.getJSONObject(sourceIndex)
                        // The SDK must be known, and the slot named by sdkName and adCodeId must
                        // have been parsed above, or source_missing is thrown.
                        val sdkName = getStringMaxLength(64, "sdkName", source)
                        if (sdkName !in ManipTypes.manipTypes) {
                            throw IllegalArgumentException("source_sdk")
                        }
                        val slot = slotsByKey["$sdkName:${getStringMaxLength(256, "adCodeId", source)}"]
                            ?: throw IllegalStateException("source_missing")
                        if (!sourceOwners.add(slot.buildKey())) {
                            throw IllegalArgumentException("duplicate_source")
                        }
                        // A source without its own weight inherits the slot's weight.
                        AdSourceConfig(slot, getInt(source, "weight", slot.weight, 0, 1_000_000))
                    }
                }
                // Empty groups are dropped, e.g. [[a], [], [b]] becomes [[a], [b]].
                val nonEmptyGroups = nestedGroups.filter { it.isNotEmpty() }
                val userTraffic = item.intervalField("userTrafficMB", max = 1_000_000L)
                // All aliases of one key get identical settings; parseShowCapping runs again for
                // each alias, giving equal but separate cap objects.
                pendingAliases.forEach { alias ->
                    parsedActions[alias] = AdActionConfig(
                        alias,
                        nonEmptyGroups,
                        parseShowCapping(item),
                        item.intervalField("intervalTime"),
                        item.intervalField("publicIntervalTime"),
                        item.intervalField("firstIntervalTime"),
                        getFlag("isPreload", item),
                        userTraffic,
                    )
                }
            }
        }
        // The limit is checked after expansion: 64 keys with 8 aliases each could yield 512
        // aliases.
        if (parsedActions.size > 128) {
            throw IllegalArgumentException("alias_count")
        }
        // Adding 1 means the open-type set always contains type 1, e.g. {3, 5} becomes {3, 5, 1}.
        return AdConfiguration(
            digest,
            validOpenTypes + 1,
            parsedActions.toMap(),
            typePolicies,
            version,
        )
    }

    /** Returns the most specific key variant for [name] that is present in [json]. */
    fun findConfigKey(name: String, json: JSONObject): String? =
        listOf(
            "$name:channelID(google_play):versionName(1.0.59)",
            "$name:channelID(google_play)",
            "$name:versionName(1.0.59)",
            name,
        ).firstOrNull { json.has(it) }

    /**
     * The array is optional and may hold up to 128 strings of at most 128 characters each;
     * repeated strings collapse into one.
     */
    fun getStringSet(key: String, json: JSONObject): Set<String> {
        val array = getArray(json, key, false)
        if (array.length() > 128) {
            throw IllegalArgumentException("array_size")
        }
        return (0 until array.length()).map { index ->
            val value = array.get(index)
            if (value !is String || value.length > 128) {
                throw IllegalArgumentException("string_array")
            }
            value
        }.toSet()
    }

    /**
     * An absent key reads as 0; the range defaults to 0..604,800 and callers widen max for the
     * traffic fields.
     */
    fun JSONObject.intervalField(key: String, min: Long = 0L, max: Long = 604_800L): Long =
        getLongField(this, key, 0L, min, max)
}
