/*
 * States that pick the orb view's arc sweep and subtitle text.
 */
package app.dispatch3;

public enum ConnectionState {
   Idle,
   PermissionRequired,
   Connecting,
   Verifying,
   Connected,
   Failed,
   Disconnecting,
   RegionBlocked,
   UnsupportedMarket,
   LimitedUnknownMarket;

   ConnectionState() {}
}
