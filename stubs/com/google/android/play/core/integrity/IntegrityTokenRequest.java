// Stand-in for Play Integrity's token request (nonce only).
package com.google.android.play.core.integrity;

public final class IntegrityTokenRequest {
    public final String nonce;

    private IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Builds with no nonce set; the real builder requires one.
         */
        private String nonce = "";

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
