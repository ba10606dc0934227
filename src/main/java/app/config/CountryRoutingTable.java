/*
 * Turns region signals into an Xray routing policy. routingFor asks RegionResolver for a country
 * code and looks it up in the fixed countryRules table. It then builds an XrayRoutingPolicy from
 * that country's geoip and domain rules, or a default policy when the country is not listed.
 */
package app.config;

import kotlin.collections.MapsKt;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import kotlin.Pair;

public abstract class CountryRoutingTable {
    /**
     * Declared as Object and cast to Map when looked up. Keys are uppercase two-letter codes, and
     * the lookup is an exact match, so "ru" would not find "RU". CN uses a geosite list instead of
     * a domain rule, and RU carries three domain rules.
     */
    public static final Object countryRules = MapsKt.mapOf(
            new Pair("AE", new CountryRoutingRules(Collections.singletonList("geoip:ae"), Collections.singletonList("domain:ae"))),
            new Pair("BY", new CountryRoutingRules(Collections.singletonList("geoip:by"), Collections.singletonList("domain:by"))),
            new Pair("CN", new CountryRoutingRules(Collections.singletonList("geoip:cn"), Collections.singletonList("geosite:cn"))),
            new Pair("ID", new CountryRoutingRules(Collections.singletonList("geoip:id"), Collections.singletonList("domain:id"))),
            new Pair("IN", new CountryRoutingRules(Collections.singletonList("geoip:in"), Collections.singletonList("domain:in"))),
            new Pair("IR", new CountryRoutingRules(Collections.singletonList("geoip:ir"), Collections.singletonList("domain:ir"))),
            new Pair("MM", new CountryRoutingRules(Collections.singletonList("geoip:mm"), Collections.singletonList("domain:mm"))),
            new Pair("RU", new CountryRoutingRules(Collections.singletonList("geoip:ru"), Arrays.asList("domain:ru", "domain:su", "domain:xn--p1ai"))),
            new Pair("UA", new CountryRoutingRules(Collections.singletonList("geoip:ua"), Collections.singletonList("domain:ua")))
    );

    /**
     * A country not in the table gets an empty country and empty rule lists. Only listed countries
     * get country matchers.
     */
    public static XrayRoutingPolicy routingFor(RegionSignals signals) {
        String countryIso = RegionResolver.resolveCountry(signals);
        CountryRoutingRules rules = (CountryRoutingRules) ((Map) countryRules).get(countryIso);
        if (rules == null) {
            // The no-argument policy has no country and empty rule lists.
            return new XrayRoutingPolicy();
        }
        // For "RU" this passes ["geoip:ru"] and the three RU domain rules.
        return new XrayRoutingPolicy(countryIso, rules.ipRules, rules.domainRules);
    }
}
