/*
 * Works out a country code for the device by taking the first usable value among several region
 * signals, with the time zone mapped through a fixed table as the last resort. The result is
 * trimmed and upper-cased, and is empty when no signal gives a value.
 */
package app.config;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public abstract class RegionResolver {

    /**
     * countryForZone runs on every call, even when an earlier signal wins, because the array is
     * built before the search starts.
     */
    public static final String resolveCountry(RegionSignals signals) {
        // The first non-blank signal wins, in priority order.
        Iterator iterator = ((Iterable) ArraysKt.filterNotNull(new String[]{
                signals.debugOverrideCountryIso,
                signals.networkCountryIso,
                signals.simCountryIso,
                signals.localeCountry,
                countryForZone(signals.timezoneRegion)
        })).iterator();
        // filterNotNull has already dropped nulls, and blank strings are skipped here; e.g. a
        // blank network value followed by SIM value "ru" yields "RU".
        String candidate = null;
        while (iterator.hasNext()) {
            String next = (String) iterator.next();
            if (!StringsKt.isBlank(next)) {
                candidate = next;
                break;
            }
        }
        // With no usable signal the candidate stays null and the result is the empty string.
        return StringsKt.trim((CharSequence) candidate == null ? "" : candidate).toString().toUpperCase(Locale.US);
    }

    /**
     * Looks up the trimmed zone id exactly; "Europe/Kiev" gives "UA", while an unlisted zone such
     * as "America/New_York" gives the empty string.
     */
    public static final String countryForZone(String zone) {
        String trimmed = StringsKt.trim((CharSequence) zone).toString();
        if (StringsKt.isBlank(trimmed)) return "";
        String mapped = (String) ((Map) ZONE_COUNTRY_MAP).get(trimmed);
        if (mapped != null) return mapped;
        // A second lookup substitutes the Kolkata name for the Calcutta one before giving up.
        mapped = (String) ((Map) ZONE_COUNTRY_MAP).get(StringsKt.replace(trimmed, "Asia/Calcutta", "Asia/Kolkata", false));
        return mapped == null ? "" : mapped;
    }

    /**
     * Keys are case-sensitive zone ids and include both old and current names for some places,
     * such as Kiev and Kyiv or Rangoon and Yangon, so either spelling resolves.
     */
    public static final Object ZONE_COUNTRY_MAP = MapsKt.mapOf(new Pair[]{
            new Pair("Asia/Anadyr", "RU"),
            new Pair("Asia/Barnaul", "RU"),
            new Pair("Asia/Chita", "RU"),
            new Pair("Asia/Irkutsk", "RU"),
            new Pair("Asia/Kamchatka", "RU"),
            new Pair("Asia/Khandyga", "RU"),
            new Pair("Asia/Krasnoyarsk", "RU"),
            new Pair("Asia/Magadan", "RU"),
            new Pair("Asia/Novokuznetsk", "RU"),
            new Pair("Asia/Novosibirsk", "RU"),
            new Pair("Asia/Omsk", "RU"),
            new Pair("Asia/Sakhalin", "RU"),
            new Pair("Asia/Srednekolymsk", "RU"),
            new Pair("Asia/Tomsk", "RU"),
            new Pair("Asia/Ust-Nera", "RU"),
            new Pair("Asia/Vladivostok", "RU"),
            new Pair("Asia/Yakutsk", "RU"),
            new Pair("Asia/Yekaterinburg", "RU"),
            new Pair("Europe/Kaliningrad", "RU"),
            new Pair("Europe/Moscow", "RU"),
            new Pair("Europe/Samara", "RU"),
            new Pair("Asia/Dubai", "AE"),
            new Pair("Asia/Rangoon", "MM"),
            new Pair("Asia/Yangon", "MM"),
            new Pair("Asia/Shanghai", "CN"),
            new Pair("Asia/Beijing", "CN"),
            new Pair("Asia/Chongqing", "CN"),
            new Pair("Asia/Tehran", "IR"),
            new Pair("Europe/Kyiv", "UA"),
            new Pair("Europe/Kiev", "UA"),
            new Pair("Europe/Minsk", "BY"),
            new Pair("Asia/Kolkata", "IN"),
            new Pair("Asia/Calcutta", "IN"),
            new Pair("Asia/Jakarta", "ID"),
            new Pair("Asia/Jayapura", "ID"),
            new Pair("Asia/Makassar", "ID"),
            new Pair("Asia/Pontianak", "ID")
    });
}
