package app.config

/**
 * How a market outside the launch list is treated; wireName is the Remote Config value.
 */
enum class MarketBehavior(val wireName: String) {
    Allowed("allowed"),
    Blocked("blocked"),
    Limited("limited"),
}
