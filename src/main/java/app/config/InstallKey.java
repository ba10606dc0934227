/*
 * Immutable install-key record of an id, a public-key algorithm name and the Base64 public-key
 * text, compared and hashed by string content.
 */
package app.config;

public final class InstallKey {

    public final String installKeyId;

    public final String publicKeyAlg;

    public final String publicKeySpkiBase64;

    /**
     * All three strings must be non-null, because equals and hashCode dereference each one.
     */
    public InstallKey(
            String installKeyId,
            String publicKeyAlg,
            String publicKeySpkiBase64
    ) {
        this.installKeyId = installKeyId;
        this.publicKeyAlg = publicKeyAlg;
        this.publicKeySpkiBase64 = publicKeySpkiBase64;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InstallKey)) return false;
        InstallKey that = (InstallKey) o;
        if (!installKeyId.equals(that.installKeyId)) return false;
        if (!publicKeyAlg.equals(that.publicKeyAlg)) return false;
        if (!publicKeySpkiBase64.equals(that.publicKeySpkiBase64)) return false;
        return true;
    }

    @Override public int hashCode() {
        int hash = 0;
        hash = 31 * hash + installKeyId.hashCode();
        hash = 31 * hash + publicKeyAlg.hashCode();
        hash = 31 * hash + publicKeySpkiBase64.hashCode();
        return hash;
    }

    /**
     * The text form prints the full key string along with the id and algorithm.
     */
    @Override public String toString() {
        return "InstallKey("
                + "installKeyId=" + installKeyId
                + ", publicKeyAlg=" + publicKeyAlg
                + ", publicKeySpkiBase64=" + publicKeySpkiBase64
                + ")";
    }
}
