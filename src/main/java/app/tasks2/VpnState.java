/*
 * Lifecycle states of the VPN service. StatsPoller keeps polling only while the state is
 * Connected.
 */
package app.tasks2;

public enum VpnState {
    Idle,
    Preparing,
    Connecting,
    Verifying,
    Connected,
    Failed,
    Disconnecting,
}
