/*
 * Trims a country string and upper-cases it, then returns it only if Locale lists it as an ISO
 * two-letter country; otherwise, as with "usa", it returns "".
 */
package app.analytics;

import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public abstract class CountryCodes {

    public static final Set ISO_COUNTRIES = SetsKt.setOf(Locale.getISOCountries());

    public static String normalizeCountry(String str) {
        String upper = StringsKt.trim((CharSequence) str).toString().toUpperCase(Locale.US);
        if (ISO_COUNTRIES.contains(upper)) {
            return upper;
        }
        return "";
    }
}
