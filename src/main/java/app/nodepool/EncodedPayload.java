/*
 * Immutable holder that pairs a byte payload with a version number and a flag saying whether the
 * payload is compressed.
 */
package app.nodepool;

public final class EncodedPayload {
    public final boolean compressed;
    public final int version;
    public final byte[] payload;

    public EncodedPayload(boolean compressed, int version, byte[] payload) {
        this.version = version;
        this.payload = payload;
        this.compressed = compressed;
    }
}
