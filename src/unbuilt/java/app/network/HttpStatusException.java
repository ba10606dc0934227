/*
 * TunnelException that records an HTTP status code alongside the message; the message-only
 * constructor stores -1 as the code.
 */
package app.network;

public final class HttpStatusException extends TunnelException {
    public final int statusCode;

    public HttpStatusException(int i, int i2, String str) {
        super(str);
        this.statusCode = i;
    }

    /**
     * Only another HttpStatusException can be chained as the cause here.
     */
    public HttpStatusException(int i, String str, HttpStatusException cause) {
        super(str, cause);
        this.statusCode = i;
    }

    public HttpStatusException(int i, String str) {
        super(str);
        this.statusCode = i;
    }

    public HttpStatusException(String str) {
        super(str);
        this.statusCode = -1;
    }
}
