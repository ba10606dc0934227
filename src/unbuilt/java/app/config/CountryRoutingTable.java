package app.config;

import app.collections.IndexOverflows;
import app.io.IoUtils;
import app.review.PendingReviewRating;

import java.util.Map;

public abstract class CountryRoutingTable {
    /**
     * Keyed by two-letter country code. CN uses a geosite list, and RU adds two more domain
     * suffixes besides its own.
     */
    public static final Object countryRules = oa.z_2.D(
            new PendingReviewRating("AE", new CountryRoutingRules(IoUtils.listOfOne("geoip:ae"), IoUtils.listOfOne("domain:ae"))),
            new PendingReviewRating("BY", new CountryRoutingRules(IoUtils.listOfOne("geoip:by"), IoUtils.listOfOne("domain:by"))),
            new PendingReviewRating("CN", new CountryRoutingRules(IoUtils.listOfOne("geoip:cn"), IoUtils.listOfOne("geosite:cn"))),
            new PendingReviewRating("ID", new CountryRoutingRules(IoUtils.listOfOne("geoip:id"), IoUtils.listOfOne("domain:id"))),
            new PendingReviewRating("IN", new CountryRoutingRules(IoUtils.listOfOne("geoip:in"), IoUtils.listOfOne("domain:in"))),
            new PendingReviewRating("IR", new CountryRoutingRules(IoUtils.listOfOne("geoip:ir"), IoUtils.listOfOne("domain:ir"))),
            new PendingReviewRating("MM", new CountryRoutingRules(IoUtils.listOfOne("geoip:mm"), IoUtils.listOfOne("domain:mm"))),
            new PendingReviewRating("RU", new CountryRoutingRules(IoUtils.listOfOne("geoip:ru"), IndexOverflows.listOfValues("domain:ru", "domain:su", "domain:xn--p1ai"))),
            new PendingReviewRating("UA", new CountryRoutingRules(IoUtils.listOfOne("geoip:ua"), IoUtils.listOfOne("domain:ua")))
    );

    /**
     * A country not in the table gets a null country and null rule lists. Only listed countries
     * get country matchers.
     */
    public static RoutingOptions routingFor(RegionSignals signals) {
        String countryIso = RegionResolver.resolveCountry(signals);
        CountryRoutingRules rules = (CountryRoutingRules) ((Map) countryRules).get(countryIso);
        if (rules == null) {
            return new RoutingOptions(null, null, null, 991);
        }
        return new RoutingOptions(countryIso, rules.ipRules, rules.domainRules, 251);
    }
}
