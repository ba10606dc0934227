/*
 * Holds the rules for numeric fields and config sources that the tracker uses. logEvent calls
 * isValidNumeric to decide whether a numeric field survives, and buildTelemetryParams turns a node
 * telemetry context into event fields for pro_action2 and ping_result.
 */
package app.analytics;

import java.util.Set;
import java.util.regex.Pattern;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import app.config.NodeTelemetryContext;

public abstract class EventFieldRules {
    /**
     * logEvent sends these fields as longs once isValidNumeric accepts them.
     */
    public static final Set NUMERIC_FIELDS = SetsKt.setOf(new String[]{"node_config_version", "inventory_revision", "event_schema_version"});

    /**
     * A configSource outside this set is reported as "unknown".
     */
    public static final Set CONFIG_SOURCES = SetsKt.setOf(new String[]{"api_network", "api_cache", "emergency_embedded", "emergency_cache", "github", "github_debug", "unknown"});

    /**
     * event_schema_version accepts only "2". Other fields need digits only, so "-1", "1.0" and ""
     * fail. The value must also be from 1 to 9007199254740991, so "0" fails, as does any value
     * that does not parse as a long.
     */
    public static final boolean isValidNumeric(String field, String value) {
        field.getClass();
        value.getClass();
        if (field.equals("event_schema_version")) {
            return value.equals("2");
        }
        // Example: "42" matches and parses. "99999999999999999999" matches the pattern but
        // overflows, so toLongOrNull returns null and the value fails.
        Pattern pattern = Pattern.compile("[0-9]+");
        if (pattern.matcher(value).matches()) {
            Number parsed = StringsKt.toLongOrNull(value);
            if (parsed != null) {
                long longValue = parsed.longValue();
                // Values must stay below 2^53
                if (1L <= longValue && longValue < 9007199254740992L) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always adds event_schema_version "2" and a config_source, which falls back to "unknown". The
     * two version fields are added only when present and from 1 to 2^53 − 1, so a
     * nodeConfigVersion of 0 is left out.
     */
    public static final Map<String, String> buildTelemetryParams(NodeTelemetryContext nodeTelemetryContext) {
        Map<String, String> builder = new LinkedHashMap<>();
        builder.put("event_schema_version", "2");
        String source = "unknown";
        if (nodeTelemetryContext != null && nodeTelemetryContext.configSource != null) {
            String configSource = nodeTelemetryContext.configSource;
            if (CONFIG_SOURCES.contains(configSource)) {
                source = configSource;
            }
        }
        builder.put("config_source", source);
        if (nodeTelemetryContext != null) {
            Number nodeConfigVersion = nodeTelemetryContext.nodeConfigVersion;
            if (nodeConfigVersion != null) {
                long longValue = nodeConfigVersion.longValue();
                if (1L <= longValue && longValue < 9007199254740992L) {
                    builder.put("node_config_version", String.valueOf(longValue));
                }
            }
        }
        if (nodeTelemetryContext != null) {
            Number inventoryRevision = nodeTelemetryContext.inventoryRevision;
            if (inventoryRevision != null) {
                long longValue = inventoryRevision.longValue();
                if (1L <= longValue && longValue < 9007199254740992L) {
                    builder.put("inventory_revision", String.valueOf(longValue));
                }
            }
        }
        return builder;
    }
}
