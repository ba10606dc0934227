package app.config;

import app.action.Action;

import java.net.HttpURLConnection;

/**
 * Disconnects the connection. Both branches do the same, so kind never changes the effect.
 */
public final class ConnectionCloser implements Action {
    public final int kind;
    public final HttpURLConnection connection;

    public ConnectionCloser(HttpURLConnection connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                this.connection.disconnect();
                break;
            default:
                this.connection.disconnect();
                break;
        }
        return na.v_2.a;
    }
}
