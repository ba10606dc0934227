/*
 * Turns a JSON ad configuration into an AdConfig2, checking sizes, ranges and names as it reads
 * and reporting each rejected value through ErrorReporter or DebugLog. parseConfig is the entry
 * point. It hashes the raw text into a save key and picks the most specific manager and SDK
 * sections. From those it builds per-ad-type public policies, a table of ad sources keyed by SDK
 * name and ad code, and action configs that point at those sources. The private JSONObject
 * extensions below do the field reads so defaults and range checks sit in one place, and
 * readNamesAtPath rereads the text with a streaming reader to get the action keys in order.
 */
package app.ads

import android.util.JsonReader
import ads.loader.DebugLog
import ads.loader.ErrorReporter
import s4.IdValidator
import org.json.JSONArray
import org.json.JSONObject
import java.io.StringReader
import java.security.MessageDigest
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.floor

/**
 * debugMode only relaxes placement id checks: it admits the one allowed demo code and the
 * otherwise rejected AdMob-style prefix.
 */
internal class AdConfigParser(private val debugMode: Boolean) {
    /**
     * Letters, digits, underscore, dot and hyphen, 1 to 80 characters. It is used for the version,
     * placement names and action aliases.
     */
    private val validNamePattern = Regex("[A-Za-z0-9_.-]{1,80}")

    /**
     * Returns null when a hard limit or required section fails. Several nested lambdas below are
     * inline builders, so their return null exits this whole method, not just the lambda.
     */
    fun parseConfig(configJson: String): AdConfig2? {
        val rawBytes = configJson.toByteArray(Charsets.UTF_8)
        // The limit is on UTF-8 bytes, not characters, so multibyte text reaches it with fewer
        // characters.
        if (rawBytes.size > 262_144) {
            ErrorReporter.report("config_size")
            return null
        }

        // The org.json constructor throws JSONException on text that is not a JSON object, so
        // malformed input throws rather than returning null.
        val root = JSONObject(configJson)
        // Counts only top-level keys; nested objects are limited separately further down.
        if (root.length() > 512) {
            ErrorReporter.report("config_keys")
            return null
        }

        // Lowercase hex SHA-256 of the same UTF-8 bytes, always 64 characters. For example, a byte
        // of -1 masks to 255 and becomes "ff".
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(configJson.toByteArray(Charsets.UTF_8))
            .joinToString("") { byteValue -> "%02x".format(byteValue.toInt() and 255) }
        // The key found here is looked up again when the action keys are streamed, so both reads
        // use the same section.
        val managerKey = root.findConfigKey("AdManager")
        val androidManager = managerKey
            ?.let { key -> root.getJSONObject(key).getObject("android", required = true) }
            ?: run {
                DebugLog.log("manager_missing")
                return null
            }
        // An absent, non-string or badly formed version becomes an empty string instead of failing
        // the parse.
        val configVersion = (androidManager.opt("version") as? String)
            ?.takeIf { version ->
                version.length in 1..80 && validNamePattern.matches(version)
            }
            .orEmpty()

        val actionCfgs = androidManager.getObject(
            key = "actionCfgs",
            required = true,
        )!!
        // The early exits below still return a usable AdConfig2 with the save key and version, so
        // callers can store the hash even when no ads are configured.
        if (actionCfgs.length() > 64) {
            ErrorReporter.report("action_count")
            return null
        }
        if (actionCfgs.length() == 0) {
            return AdConfig2(
                saveKey = digest,
                supportedAdTypes = emptySet(),
                publicPolicies = emptyMap(),
                adPolicies = emptyMap(),
                version = configVersion,
            )
        }

        val openAdTypesArray = androidManager.getArray(
            key = "openAdTypes",
            required = true,
        )!!
        // This is checked before conversion, so at most seven ad type ids are read. Each must be a
        // whole number from 1 to 7.
        if (openAdTypesArray.length() > 7) {
            ErrorReporter.report("array_size")
            return null
        }
        // toSet drops repeats, so [1, 1, 3] becomes {1, 3}. An out-of-range element is reported
        // and adds 0 to the set.
        val openAdTypes = List(openAdTypesArray.length()) { index ->
            openAdTypesArray.get(index).toLongInRange(1, 7).toInt()
        }.toSet()
        // If either version list contains the listed value, ads are switched off in the same way
        // as an empty openAdTypes.
        val usesUnsafeAdVersion = "1.0.58" in androidManager.getStringSet("closeAdVersionNames")!! ||
            "google_play:1.0.58" in androidManager.getStringSet("closeAd[ChannelID:VersionName]s")!!
        if (openAdTypes.isEmpty() || usesUnsafeAdVersion) {
            return AdConfig2(
                saveKey = digest,
                supportedAdTypes = emptySet(),
                publicPolicies = emptyMap(),
                adPolicies = emptyMap(),
                version = configVersion,
            )
        }

        // Optional: a missing publicCfgs gives an empty object, so every policy array below reads
        // as empty.
        val publicConfig = androidManager.getObject(
            key = "publicCfgs",
            required = false,
        )
        // Keyed by ad type. Each policy key adds its own fields through copy, so a loadTimeout
        // entry and a showCapping entry for ad type 3 end up in one AdPolicy.
        val publicPolicies = buildMap<Int, AdPolicy> {
            val defaultTimeout = 20L
            for (policyKey in arrayOf(
                "loadTimeout",
                "globalIntervalTime",
                "showCapping",
                "unlockTraffic",
                "silentTime",
            )) {
                val entries = publicConfig!!.getArray(
                    key = policyKey,
                    required = false,
                )!!
                // Each policy array holds at most seven entries, one per ad type.
                if (entries.length() > 7) {
                    ErrorReporter.report("public_count")
                    return null
                }
                // Reset for each policy key, so a repeated ad_type is only an error within one
                // array; the same type may appear under every key.
                val adTypeIds = mutableSetOf<Int>()

                repeat(entries.length()) { entryIndex ->
                    val item = entries.getJSONObject(entryIndex)
                    // ad_type has no default, so a missing one is logged and read as 0.
                    val adType = item.getIntInRange(
                        key = "ad_type",
                        default = null,
                        min = 1,
                        max = 7,
                    )
                    if (!adTypeIds.add(adType)) {
                        ErrorReporter.report("duplicate_public_type")
                        return null
                    }

                    val existing = this[adType] ?: AdPolicy()
                    this[adType] = when (policyKey) {
                        "loadTimeout" -> existing.copy(
                            loadDuration = item.getLongInRange(
                                key = "loadTimeoutSec",
                                default = defaultTimeout,
                                min = 1,
                                max = 60,
                            ),
                            preloadDuration = item.getLongInRange(
                                key = "preloadTimeoutSec",
                                default = defaultTimeout,
                                min = 1,
                                max = 60,
                            ),
                        )

                        "showCapping" -> existing.copy(
                            showCapping = item.parseShowCapping(),
                            failedShowCapping = if (item.has("failedShowCapping")) {
                                // A present failedShowCapping must be an array, or getJSONArray
                                // throws.
                                val value = item.getJSONArray("failedShowCapping")
                                when (value.length()) {
                                    0 -> null
                                    // Triplet order is window, count, backoff. [3600, 5, 600]
                                    // gives durationMs 3600, count 5 and backoffDuration 600.
                                    3 -> AdFailureCap(
                                        durationMs = value.get(0).toLongInRange(1, 604800),
                                        count = value.get(1).toLongInRange(1, 64)
                                            .toInt(),
                                        backoffDuration = value.get(2).toLongInRange(1, 604800),
                                    )

                                    else -> {
                                        // Unlike parseShowCapping, a wrong length here aborts the
                                        // whole parse.
                                        ErrorReporter.report("failure_cap_size")
                                        return null
                                    }
                                }
                            } else {
                                null
                            },
                        )

                        "globalIntervalTime" -> existing.copy(
                            globalIntervalDuration = item.getDuration(
                                key = "globalIntervalTime",
                            ),
                        )

                        "silentTime" -> existing.copy(
                            silentDuration = item.getDuration(
                                key = "silentTime",
                            ),
                        )

                        else -> {
                            // This branch handles "unlockTraffic". It reads the unlockTrafficMB
                            // field with a wider ceiling than the other durations.
                            val duration = item.getDuration(
                                key = "unlockTrafficMB",
                                maxValue = 1_000_000L,
                            )
                            val maxShowCount = item.getIntInRange(
                                key = "unlockMaxShowCount",
                                default = 0,
                                min = 0,
                                max = 1_000,
                            )
                            // A traffic unlock is only recorded when both values are positive. A
                            // zero in either one clears any earlier unlock for that ad type.
                            existing.copy(
                                trafficUnlock = if (duration > 0L && maxShowCount > 0) {
                                    AdTrafficUnlock(
                                        unlockDuration = duration,
                                        cappedAdCount = maxShowCount,
                                    )
                                } else {
                                    null
                                },
                            )
                        }
                    }
                }
            }
        }

        val actionsByAlias = buildMap<String, AdActionConfig> {
            // Ad sources are keyed by "sdkName:adCode" so that action entries can resolve them.
            // The key is unique across all SDKs.
            val adSourcesByKey = buildMap<String, AdSource> {
                val adPlacements = AllowedKeys.sdkNames
                val requiresAppId = AllowedKeys.appIdSdkNames
                for (sdkName in adPlacements) {
                    // SDKs without any matching top-level section are skipped. A matching section
                    // without an "android" object is reported and read as null, so the following
                    // reads are made on null.
                    val platform = root.findConfigKey(sdkName)
                        ?.let { key -> root.getJSONObject(key).getObject("android", required = true) }
                        ?: continue

                    // For SDKs in appIdSdkNames, the string appId becomes the placement name of
                    // every slot. A non-string value or one longer than 256 characters aborts the
                    // parse. Otherwise the name stays empty.
                    val placementName = if (sdkName in requiresAppId && platform.has("appId")) {
                        (platform.get("appId") as? String)
                            ?.takeIf { it.length <= 256 }
                            ?: run {
                                ErrorReporter.report("app_id_value")
                                return null
                            }
                    } else {
                        ""
                    }

                    val isAntiIpRestricted = platform.readBoolean("isOffVpnAd")

                    val ads = platform.getArray(
                        key = "ads",
                        required = false,
                    )!!
                    if (ads.length() > 128) {
                        ErrorReporter.report("slot_count")
                        return null
                    }

                    repeat(ads.length()) { slotIndex ->
                        val item = ads.getJSONObject(slotIndex)
                        // ad_code_id must be present, or JSONObject.get throws. A blank or
                        // too-long value is reported and the !! then throws.
                        val adCode = item.getStringWithMaxLength(256, "ad_code_id")!!
                        val supportedAdType = item.getIntInRange(
                            key = "ad_type",
                            default = null,
                            min = 1,
                            max = 7,
                        )
                        // Defaults to the slot's own ad_type when statistics_type is missing.
                        val supportedPublicType = item.getIntInRange(
                            key = "statistics_type",
                            default = supportedAdType,
                            min = 1,
                            max = 7,
                        )
                        val publicName = item.getStringWithMaxLength(80, "ad_name")!!
                        if (!validNamePattern.matches(publicName)) {
                            ErrorReporter.report("placement_name")
                            return null
                        }
                        val rotationWeight = item.getIntInRange(
                            key = "weight",
                            default = 0,
                            min = 0,
                            max = 1_000_000,
                        )
                        val preloadEnabled = item.readBoolean("isPreload")
                        // A missing loadIntervalTime means 0.
                        val refillDuration = item.getDuration(key = "loadIntervalTime")
                        val loadTimeoutDuration = item.getLongInRange(
                            key = "loadTimeoutSec",
                            default = 8L,
                            min = 1,
                            max = 60,
                        )
                        // Every source is stored whatever these checks return; the result only
                        // sets its appIdValid flag.
                        val placementIdValid = adCode.isNotBlank() &&
                            adCode.length <= 256 &&
                            '<' !in adCode &&
                            '>' !in adCode && run {
                                // SDKs that take an app id check the code with IdValidator. Other
                                // SDKs go through the marker and pattern checks below.
                                if (sdkName in requiresAppId) {
                                    IdValidator.isValid(adCode)
                                } else {
                                    val normalizedId = adCode.lowercase(Locale.ROOT)
                                    when {
                                        // A code containing a marker word is rejected, whatever
                                        // its case. The only exception is the exact demo code for
                                        // that SDK in debug mode.
                                        listOf(
                                            "placeholder",
                                            "example",
                                            "test",
                                            "demo",
                                        ).any { marker -> normalizedId.contains(marker) } ->
                                            debugMode &&
                                                sdkName == "YandexMobileAdsManip" &&
                                                adCode == "demo-interstitial-yandex"

                                        sdkName == "AdMobManip" -> {
                                            // Needs 16 digits, a slash and 10 digits, for example
                                            // "ca-app-pub-1234567890123456/1234567890". The listed
                                            // prefix is also refused unless debugMode is set.
                                            Pattern.compile("ca-app-pub-[0-9]{16}/[0-9]{10}")
                                                .matcher(adCode)
                                                .matches() &&
                                                (debugMode || !adCode.startsWith("ca-app-pub-3940256099942544/"))
                                        }

                                        sdkName == "YandexMobileAdsManip" -> {
                                            // Two positive digit runs after "R-M-", for example
                                            // "R-M-123-4".
                                            Pattern.compile("R-M-[0-9]+-[0-9]+")
                                                .matcher(adCode)
                                                .matches()
                                        }

                                        else -> false
                                    }
                                }
                            }
                        // The app id is checked only after the placement id passes. Liftoff-style
                        // ids must be 24 hex characters.
                        val appIdValid = placementIdValid &&
                            if (sdkName in requiresAppId) {
                                when (sdkName) {
                                    "LiftoffManip" -> Pattern.compile("[a-fA-F0-9]{24}")
                                        .matcher(placementName)
                                        .matches()
                                    "BigoAdsManip" -> IdValidator.isValid(placementName)
                                    else -> false
                                }
                            } else {
                                true
                            }
                        val source = AdSource(
                            sdkName = sdkName,
                            id = adCode,
                            supportedAdType = supportedAdType,
                            supportedPublicType = supportedPublicType,
                            publicName = publicName,
                            rotationWeight = rotationWeight,
                            preloadEnabled = preloadEnabled,
                            refillDuration = refillDuration,
                            loadTimeoutDuration = loadTimeoutDuration,
                            isAntiIpRestricted = isAntiIpRestricted,
                            appIdValid = appIdValid,
                            placementName = placementName,
                        )
                        // put returns the previous value, so a second slot with the same SDK and
                        // ad code aborts the parse.
                        if (put("$sdkName:$adCode", source) != null) {
                            ErrorReporter.report("duplicate_slot")
                            return null
                        }
                    }
                }
            }

            // The manager key was already found above, so this lookup gives the same key.
            val actionManagerKey = root.findConfigKey("AdManager") ?: run {
                DebugLog.log("Required value was null.")
                return null
            }
            // The action keys are read with a streaming reader to keep their order from the document.
            val actionDefinitions = JsonReader(StringReader(configJson)).use { reader ->
                readNamesAtPath(
                    reader = reader,
                    path = listOf(actionManagerKey, "android", "actionCfgs"),
                )
            }

            for (aliasList in actionDefinitions) {
                // The limit applies to the raw key before it is split into aliases.
                if (aliasList.length > 640) {
                    ErrorReporter.report("action_alias_size")
                    return null
                }
                // A key such as "splash, home_open" becomes the aliases ["splash", "home_open"].
                // An empty piece, as in "a,,b", fails the pattern check below.
                val aliases = aliasList
                    .split(',')
                    .map { alias -> alias.trim() }
                if (aliases.size !in 1..8 || aliases.any { alias -> !validNamePattern.matches(alias) }) {
                    ErrorReporter.report("action_alias")
                    return null
                }
                // The underscore spelling is stored with a hyphen, so both spellings share one
                // name. Aliases already taken by an earlier key are dropped, which lets the first
                // definition in document order win.
                val newActionNames = aliases
                    .map { alias ->
                        if (alias == "disconnect_success") "disconnect-success" else alias
                    }
                    .distinct()
                    .filter { actionName -> actionName !in this }
                // When every alias is already taken, the whole entry is skipped, including its
                // adSourceList.
                if (newActionNames.isEmpty()) {
                    continue
                }

                // The raw key string is used to index actionCfgs, because the streamed names are
                // exactly the object's keys.
                val actionObject = actionCfgs.getJSONObject(aliasList)
                val placeholders = actionObject.getArray(
                    key = "adSourceList",
                    required = true,
                )!!
                if (placeholders.length() > 8) {
                    ErrorReporter.report("group_count")
                    return null
                }

                // Shared across every group of this action, so one source may appear only once in
                // the whole action, not just once per group.
                val seenKeys = mutableSetOf<String>()
                val adSourceSubGroups = List(placeholders.length()) { groupIndex ->
                    val group = placeholders.getJSONArray(groupIndex)
                    if (group.length() > 8) {
                        ErrorReporter.report("source_count")
                        return null
                    }
                    List(group.length()) { sourceIndex ->
                        val sourceObject = group.getJSONObject(sourceIndex)
                        val sdkName = sourceObject.getStringWithMaxLength(64, "sdkName")!!
                        if (sdkName !in AllowedKeys.sdkNames) {
                            ErrorReporter.report("source_sdk")
                            return null
                        }
                        val adCodeId = sourceObject.getStringWithMaxLength(256, "adCodeId")
                        // adCodeId is looked up without a null check here. Any reference that is
                        // not in the table built above aborts the parse.
                        val source = adSourcesByKey["$sdkName:$adCodeId"] ?: run {
                            DebugLog.log("source_missing")
                            return null
                        }
                        if (!seenKeys.add(source.buildKey())) {
                            ErrorReporter.report("duplicate_source")
                            return null
                        }
                        // A weight given on the reference overrides the source's own
                        // rotationWeight for this action only.
                        WeightedAdSource(
                            source,
                            sourceObject.getIntInRange(
                                key = "weight",
                                default = source.rotationWeight,
                                min = 0,
                                max = 1_000_000,
                            ),
                        )
                    }
                }.filter { group -> group.isNotEmpty() }
                val userTrafficDuration = actionObject.getDuration(
                    key = "userTrafficMB",
                    maxValue = 1_000_000L,
                )

                // Every alias gets its own AdActionConfig. All of them share the same group list
                // and read the same caps and durations.
                for (actionName in newActionNames) {
                    put(
                        actionName,
                        AdActionConfig(
                            name = actionName,
                            adSourceGroups = adSourceSubGroups,
                            showCapping = actionObject.parseShowCapping(),
                            intervalDuration = actionObject.getDuration(key = "intervalTime"),
                            publicIntervalDuration = actionObject.getDuration(
                                key = "publicIntervalTime",
                            ),
                            firstIntervalDuration = actionObject.getDuration(
                                key = "firstIntervalTime",
                            ),
                            preloadEnabled = actionObject.readBoolean("isPreload"),
                            userTrafficDuration = userTrafficDuration,
                        ),
                    )
                }
            }
            // Counts aliases after the renaming step, not action keys. Eight keys with sixteen
            // aliases each would reach 128.
            if (size > 128) {
                ErrorReporter.report("alias_count")
                return null
            }
        }

        // supportedAdTypes is openAdTypes extended by the result of IdValidator.select(1).
        return AdConfig2(
            saveKey = digest,
            supportedAdTypes = openAdTypes + IdValidator.select(1),
            publicPolicies = publicPolicies,
            adPolicies = actionsByAlias,
            version = configVersion,
        )
    }
}

/**
 * Returns the first key present, from most specific to least. If
 * "AdManager:channelID(google_play)" and "AdManager" both exist, the channel-specific one is
 * chosen.
 */
private fun JSONObject.findConfigKey(prefix: String): String? {
    return arrayOf(
        "$prefix:channelID(google_play):versionName(1.0.58)",
        "$prefix:channelID(google_play)",
        "$prefix:versionName(1.0.58)",
        prefix,
    )
        .firstOrNull { key -> has(key) }
}

/**
 * Accepts any JSON number whose double value is finite, whole and within [min, max]. For example,
 * 3.0 gives 3, while 2.5, or 8 when the maximum is 7, is reported and gives 0. Callers get 0 even
 * when 0 is below min.
 */
private fun Any.toLongInRange(
    min: Long,
    max: Long,
): Long {
    if (this !is Number) {
        ErrorReporter.report("number_type")
        return 0
    }

    val value = toDouble()
    if (!value.isFinite() || value != floor(value) || value < min || value > max) {
        ErrorReporter.report("number_range")
        return 0
    }
    return value.toLong()
}

/**
 * A missing key means false. A present value that is not a JSON boolean, such as the string
 * "true", is reported and also read as false.
 */
private fun JSONObject.readBoolean(key: String): Boolean {
    if (!has(key)) {
        return false
    }
    return get(key) as? Boolean ?: run {
        ErrorReporter.report("boolean_value")
        false
    }
}

/**
 * JSONObject.get throws when the key is missing. A present value that is not a string, is blank or
 * is too long is reported and returns null.
 */
private fun JSONObject.getStringWithMaxLength(
    maxLength: Int,
    key: String,
): String? {
    return (get(key) as? String)
        ?.takeIf(String::isNotBlank)
        ?.takeIf { value -> value.length <= maxLength } ?: run {
        ErrorReporter.report("string_value")
        null
    }
}

/**
 * Missing means an empty set. More than 128 entries, or any entry that is not a string of up to
 * 128 characters, gives null.
 */
private fun JSONObject.getStringSet(key: String): Set<String>? {
    val entries = getArray(key = key, required = false)!!
    if (entries.length() > 128) {
        ErrorReporter.report("array_size")
        return null
    }

    return List(entries.length()) { index ->
        val value = entries.get(index)
        if (value is String && value.length <= 128) {
            value
        } else {
            ErrorReporter.report("string_array")
            return null
        }
    }.toSet()
}

/**
 * A missing optional key gives a new empty array, so callers can loop over it without a null
 * check. A present value of another type makes getJSONArray throw.
 */
private fun JSONObject.getArray(
    key: String,
    required: Boolean,
): JSONArray? {
    return if (has(key)) {
        getJSONArray(key)
    } else if (!required) {
        JSONArray()
    } else {
        ErrorReporter.report("missing_array")
        null
    }
}

/**
 * Works the same way as getArray, but returns an empty JSONObject for a missing optional key.
 */
private fun JSONObject.getObject(
    key: String,
    required: Boolean,
): JSONObject? {
    return if (has(key)) {
        getJSONObject(key)
    } else if (!required) {
        JSONObject()
    } else {
        ErrorReporter.report("missing_object")
        null
    }
}

/**
 * Reads [windowDuration, maxCount]. For example, [86400, 3] allows at most 3 in that window. An
 * empty array means no cap, and any other length is reported and read as no cap without stopping
 * the parse.
 */
private fun JSONObject.parseShowCapping(): RollingWindowCap? {
    if (!has("showCapping")) {
        return null
    }
    val value = getJSONArray("showCapping")
    return when (value.length()) {
        0 -> null
        2 -> RollingWindowCap(
            windowDuration = value.get(0).toLongInRange(1, 604800),
            maxCount = value.get(1).toLongInRange(0, 64).toInt(),
        )

        else -> {
            ErrorReporter.report("cap_size")
            null
        }
    }
}

/**
 * Durations default to 0 and must fall in 0 to maxValue.
 */
private fun JSONObject.getDuration(
    key: String,
    maxValue: Long = 604_800L,
): Long {
    return getLongInRange(
        key = key,
        default = 0L,
        min = 0L,
        max = maxValue,
    )
}

/**
 * Narrowing to Int cannot overflow, because the bounds are Int values and out-of-range numbers
 * come back as 0.
 */
private fun JSONObject.getIntInRange(
    key: String,
    default: Int?,
    min: Int,
    max: Int,
): Int {
    return getLongInRange(
        key = key,
        default = default?.toLong(),
        min = min.toLong(),
        max = max.toLong(),
    ).toInt()
}

/**
 * A missing key returns the default. When there is no default, it logs "missing_number" and
 * returns 0 instead of failing.
 */
private fun JSONObject.getLongInRange(
    key: String,
    default: Long?,
    min: Long,
    max: Long,
): Long {
    if (!has(key)) {
        return default ?: run {
            DebugLog.log("missing_number")
            return 0
        }
    }
    return get(key).toLongInRange(min, max)
}

// Collects the field names of the object found by following [path] from the current object.
private fun readNamesAtPath(
    reader: JsonReader,
    path: List<String>,
): List<String> {
    // Expects the reader to be just before an object. A path element whose value is not an object
    // makes beginObject throw.
    return buildList {
        reader.beginObject()
        while (reader.hasNext()) {
            val fieldName = reader.nextName()
            // Once the path is used up, this collects the current object's keys in document order
            // and skips their values.
            if (path.isEmpty()) {
                add(fieldName)
                reader.skipValue()
            } else if (fieldName == path.first()) {
                // Recurses into the matching field. The path ["AdManager", "android",
                // "actionCfgs"] yields the actionCfgs keys, and a repeated matching key adds its
                // names a second time.
                addAll(readNamesAtPath(reader, path.drop(1)))
            } else {
                reader.skipValue()
            }
        }
        // Ending each object here keeps the reader in step, so sibling fields after a nested match
        // are still read correctly.
        reader.endObject()
    }
}
