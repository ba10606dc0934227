/*
 * Decryption failure result with no data: every instance equals every other and all share one
 * constant hash code.
 */
package app.config;

public final class DecryptFailure extends PersistedConfigResult {
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof DecryptFailure;
    }

    @Override public int hashCode() {
        return 1469370159;
    }

    @Override public String toString() {
        return "Failure(reason=decrypt_failed)";
    }
}
