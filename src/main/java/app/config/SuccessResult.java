/*
 * Successful envelope result carrying plaintext and a key version; equality and hashing cover both
 * fields.
 */
package app.config;

public final class SuccessResult extends EnvelopeResult {
    public final String plaintext;
    public final String keyVersion;

    public SuccessResult(String plaintext, String keyVersion) {
        this.plaintext = plaintext;
        this.keyVersion = keyVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return (o instanceof SuccessResult that
                && plaintext.equals(that.plaintext)
                && keyVersion.equals(that.keyVersion));
    }

    @Override
    public int hashCode() {
        int result = plaintext.hashCode();
        // The hash is plaintext * 31 + keyVersion, matching the two fields that equals compares.
        return (result * 31) + keyVersion.hashCode();
    }

    @Override
    public String toString() {
        return "Success(plaintext=" + plaintext + ", keyVersion=" + keyVersion + ")";
    }
}
