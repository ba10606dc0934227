/*
 * A Function0 callback that disconnects the wrapped HttpURLConnection when invoked and returns
 * Unit, so a connection can be handed over as a cleanup action.
 */
package app.config;

import java.net.HttpURLConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConnectionCloser implements Function0<Unit> {
    public final int kind;
    public final HttpURLConnection connection;

    public ConnectionCloser(HttpURLConnection connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public Unit invoke() {
        // Both branches disconnect, so the value of kind does not change what happens.
        switch (kind) {
            case 0:
                this.connection.disconnect();
                break;
            default:
                this.connection.disconnect();
                break;
        }
        return Unit.INSTANCE;
    }
}
