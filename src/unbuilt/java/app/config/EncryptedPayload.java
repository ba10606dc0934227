package app.config;

/**
 * Encrypted bytes paired with a completion action. The array is stored as passed and not copied.
 */
public final class EncryptedPayload {
    public final byte[] bytes;
    public final bb.a_2 completion;

    public EncryptedPayload(byte[] bytes, bb.a_2 completion) {
        this.bytes = bytes;
        this.completion = completion;
    }
}
