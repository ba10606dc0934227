package app.config;

import kotlin.jvm.functions.Function0;

/**
 * Encrypted bytes paired with the action that decrypts them. The array is stored as passed and not copied.
 */
public final class EncryptedPayload {
    public final byte[] bytes;
    public final Function0<byte[]> decrypt;

    public EncryptedPayload(byte[] bytes, Function0<byte[]> decrypt) {
        this.bytes = bytes;
        this.decrypt = decrypt;
    }
}
