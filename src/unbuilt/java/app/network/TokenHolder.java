/*
 * Wraps one TokenSource in a final field set at construction.
 */
package app.network;

import app.auth.TokenSource;

public final class TokenHolder {
    public final TokenSource token;

    public TokenHolder(TokenSource tokenSource) {
        this.token = tokenSource;
    }
}
