/*
 * TunnelException for handshake failures; it takes only a message.
 */
package app.network;

public final class HandshakeException extends TunnelException {
    public HandshakeException(String str) {
        super(str);
    }
}
