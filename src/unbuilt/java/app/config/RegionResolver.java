package app.config;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Derives an uppercase country code from device signals, taking the first one the h0 check
 * rejects, in the array order below.
 */
public abstract class RegionResolver {

    /**
     * Upper-casing uses Locale.US so a value such as "ru" becomes "RU" on every device locale.
     * When no signal qualifies, the result is built from an empty string.
     */
    public static final String resolveCountry(RegionSignals signals) {
        // The first non-blank signal wins, in priority order.
        Iterator iterator = ((Iterable) oa.m_2.Y(new String[]{
                signals.debugOverrideCountryIso,
                signals.networkCountryIso,
                signals.simCountryIso,
                signals.localeCountry,
                countryForZone(signals.timezoneRegion)
        })).iterator();
        String candidate = null;
        while (iterator.hasNext()) {
            String next = (String) iterator.next();
            if (!kb.l_2.h0(next)) {
                candidate = next;
                break;
            }
        }
        return kb.l_2.E0(candidate == null ? "" : candidate).toString().toUpperCase(Locale.US);
    }

    /**
     * Never returns null: every path yields either a map value or an empty string. Zones not in
     * the map give an empty string.
     */
    public static final String countryForZone(String zone) {
        String trimmed = kb.l_2.E0(zone).toString();
        if (kb.l_2.h0(trimmed)) return "";
        // Map.get is case-sensitive, so the zone must match a key's spelling exactly.
        String mapped = (String) ((Map) ZONE_COUNTRY_MAP).get(trimmed);
        if (mapped != null) return mapped;
        // The second lookup runs only when the exact zone has no entry. Its key comes from the
        // zone together with the Calcutta/Kolkata pair.
        mapped = (String) ((Map) ZONE_COUNTRY_MAP).get(kb.t_2.R(trimmed, "Asia/Calcutta", "Asia/Kolkata"));
        return mapped == null ? "" : mapped;
    }

    /**
     * Older and current zone names both appear, for example Asia/Rangoon and Asia/Yangon, and
     * Europe/Kiev and Europe/Kyiv, because devices can report either one.
     */
    public static final Object ZONE_COUNTRY_MAP = oa.z_2.D(new na.g_2[]{
            new na.g_2("Asia/Anadyr", "RU"),
            new na.g_2("Asia/Barnaul", "RU"),
            new na.g_2("Asia/Chita", "RU"),
            new na.g_2("Asia/Irkutsk", "RU"),
            new na.g_2("Asia/Kamchatka", "RU"),
            new na.g_2("Asia/Khandyga", "RU"),
            new na.g_2("Asia/Krasnoyarsk", "RU"),
            new na.g_2("Asia/Magadan", "RU"),
            new na.g_2("Asia/Novokuznetsk", "RU"),
            new na.g_2("Asia/Novosibirsk", "RU"),
            new na.g_2("Asia/Omsk", "RU"),
            new na.g_2("Asia/Sakhalin", "RU"),
            new na.g_2("Asia/Srednekolymsk", "RU"),
            new na.g_2("Asia/Tomsk", "RU"),
            new na.g_2("Asia/Ust-Nera", "RU"),
            new na.g_2("Asia/Vladivostok", "RU"),
            new na.g_2("Asia/Yakutsk", "RU"),
            new na.g_2("Asia/Yekaterinburg", "RU"),
            new na.g_2("Europe/Kaliningrad", "RU"),
            new na.g_2("Europe/Moscow", "RU"),
            new na.g_2("Europe/Samara", "RU"),
            new na.g_2("Asia/Dubai", "AE"),
            new na.g_2("Asia/Rangoon", "MM"),
            new na.g_2("Asia/Yangon", "MM"),
            new na.g_2("Asia/Shanghai", "CN"),
            new na.g_2("Asia/Beijing", "CN"),
            new na.g_2("Asia/Chongqing", "CN"),
            new na.g_2("Asia/Tehran", "IR"),
            new na.g_2("Europe/Kyiv", "UA"),
            new na.g_2("Europe/Kiev", "UA"),
            new na.g_2("Europe/Minsk", "BY"),
            new na.g_2("Asia/Kolkata", "IN"),
            new na.g_2("Asia/Calcutta", "IN"),
            new na.g_2("Asia/Jakarta", "ID"),
            new na.g_2("Asia/Jayapura", "ID"),
            new na.g_2("Asia/Makassar", "ID"),
            new na.g_2("Asia/Pontianak", "ID")
    });
}
