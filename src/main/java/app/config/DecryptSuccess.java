/*
 * Successful decryption result wrapping an ActiveConfig; equality, hash and text all delegate to
 * that config, so it must be non-null.
 */
package app.config;

public final class DecryptSuccess extends PersistedConfigResult {
    public final ActiveConfig config;

    public DecryptSuccess(ActiveConfig config) {
        this.config = config;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DecryptSuccess)) return false;
        DecryptSuccess that = (DecryptSuccess) o;
        return config.equals(that.config);
    }

    @Override public int hashCode() {
        return config.hashCode();
    }

    @Override public String toString() {
        return "Success(config=" + config + ")";
    }
}
