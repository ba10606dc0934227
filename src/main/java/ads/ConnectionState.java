/*
 * Connection states ordered from UNKNOWN to FAILED; ordinal() follows this declaration order.
 */
package ads;

public enum ConnectionState {
    UNKNOWN,
    DISCONNECTED,
    CONNECTING,
    VERIFYING,
    CONNECTED,
    DISCONNECTING,
    FAILED;
}
