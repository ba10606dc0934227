/*
 * Four market-access states with no fields or behavior of their own.
 */
package app.config;

public enum MarketAccess {

    Allowed,

    RegionBlocked,

    UnsupportedMarket,

    LimitedUnknownMarket
}
