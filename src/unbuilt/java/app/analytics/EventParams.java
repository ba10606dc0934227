/*
 * Builds the analytics parameter set for a config snapshot and checks numeric parameter strings.
 * toEventParams always writes a schema version of "2" and a config source. The source falls back
 * to "unknown" for a null snapshot, a null source, or a source outside configSources. The two
 * numeric fields are added only when they fall in [1, 2^53). isValidNumeric applies the same range
 * to incoming strings, except the schema version, which must equal "2" exactly.
 */
package app.analytics;

import strings.IntParser;

import java.util.Set;
import java.util.regex.Pattern;

import collections.ArrayListUtils;

import builders.ParamBuilder;

import app.config2.ConfigSnapshot;

public abstract class EventParams {
    /**
     * Allowed config_source values; any other source string is reported as "unknown".
     */
    public static final Set configSources = ArrayListUtils.toSet(new String[]{"api_network", "api_cache", "emergency_embedded", "emergency_cache", "github", "github_debug", "unknown"});
    public static final Set numericFields = ArrayListUtils.toSet(new String[]{"node_config_version", "inventory_revision", "event_schema_version"});

    public static final ParamBuilder toEventParams(ConfigSnapshot snapshot) {
        ParamBuilder params = new ParamBuilder();
        params.put("event_schema_version", "2");
        String configSource;
        if (snapshot == null || (configSource = snapshot.configSource) == null) {
            configSource = "unknown";
        } else {
            configSource = configSources.contains(configSource) ? configSource : "unknown";
        }
        params.put("config_source", configSource);
        if (snapshot != null) {
            Number nodeConfigVersion = snapshot.nodeConfigVersion;
            if (nodeConfigVersion != null) {
                long versionValue = nodeConfigVersion.longValue();
                // Values are read through longValue, so a fractional Number is truncated first.
                // Zero, negatives and anything at or above 2^53 drop the key entirely: 42 becomes
                // "42", while 0 is omitted.
                if (1 > versionValue || versionValue >= 9007199254740992L) {
                    nodeConfigVersion = null;
                }
                if (nodeConfigVersion != null) {
                    params.put("node_config_version", String.valueOf(nodeConfigVersion.longValue()));
                }
            }
        }
        if (snapshot != null) {
            Number inventoryRevision = snapshot.inventoryRevision;
            if (inventoryRevision != null) {
                long revisionValue = inventoryRevision.longValue();
                if (1 > revisionValue || revisionValue >= 9007199254740992L) {
                    inventoryRevision = null;
                }
                if (inventoryRevision != null) {
                    params.put("inventory_revision", String.valueOf(inventoryRevision.longValue()));
                }
            }
        }
        return params.build();
    }

    public static final boolean isValidNumeric(String key, String value) {
        // Both calls throw NullPointerException on a null argument before any check runs.
        key.getClass();
        value.getClass();
        if (key.equals("event_schema_version")) {
            return value.equals("2");
        }
        // Only non-empty runs of ASCII digits reach parsing, so signs, spaces and decimals return
        // false; a parse that yields null also returns false.
        if (Pattern.compile("[0-9]+").matcher(value).matches()) {
            Number parsed = IntParser.parseLongOrNull(value);
            if (parsed != null) {
                long longValue = parsed.longValue();
                if (1 <= longValue && longValue < 9007199254740992L) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
