/*
 * TunnelException for connection failures, optionally carrying the underlying cause.
 */
package app.network;

public final class ConnectionException extends TunnelException {
    public ConnectionException(String str) {
        super(str);
    }

    public ConnectionException(String str, Throwable th) {
        super(str, th);
    }
}
