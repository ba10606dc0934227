/*
 * Connection phases that OrbView reads to choose its arc sweep and subtitle text.
 */
package app.ui;

public enum OrbState {
    Idle,
    PermissionRequired,
    Connecting,
    Verifying,
    Connected,
    Failed,
    Disconnecting,
    RegionBlocked,
    UnsupportedMarket,
    LimitedUnknownMarket,
}
