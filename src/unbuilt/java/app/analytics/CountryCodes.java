package app.analytics;

import java.util.Locale;
import java.util.Set;

import kb.l_2;

import oa.k_2;

public abstract class CountryCodes {

    public static final Set ISO_COUNTRIES = k_2.k0(Locale.getISOCountries());

    /**
     * Upper-cases with Locale.US and keeps only codes in Locale.getISOCountries: "de" gives "DE",
     * while "DEU" gives "".
     */
    public static String normalizeCountry(String str) {
        String upper = l_2.E0(str).toString().toUpperCase(Locale.US);
        if (ISO_COUNTRIES.contains(upper)) {
            return upper;
        }
        return "";
    }
}
