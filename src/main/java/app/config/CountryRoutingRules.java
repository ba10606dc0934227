/*
 * A value pair of Xray IP rule strings and domain rule strings for one country, with equality,
 * hash and string form over both lists. CountryRoutingTable keeps one of these for each listed
 * country code.
 */
package app.config;

import java.util.List;

public final class CountryRoutingRules {
    public final List<String> ipRules;
    public final List<String> domainRules;

    public CountryRoutingRules(List<String> ipRules, List<String> domainRules) {
        this.ipRules = ipRules;
        this.domainRules = domainRules;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof CountryRoutingRules
                && ipRules.equals(((CountryRoutingRules) obj).ipRules)
                && domainRules.equals(((CountryRoutingRules) obj).domainRules);
    }

    /**
     * Uses the same two lists as equals, combined with the multiplier 31.
     */
    public int hashCode() { return ipRules.hashCode() * 31 + domainRules.hashCode(); }

    public String toString() { return "CountryRoutingRules(ipRules=" + ipRules + ", domainRules=" + domainRules + ")"; }
}
