/*
 * An HTTP status code paired with a response body string, with value equality over both fields and
 * a readable string form.
 */
package app.config;

public final class StateHttpResponse {
    public final int statusCode;
    public final String body;

    public StateHttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof StateHttpResponse
                && statusCode == ((StateHttpResponse) obj).statusCode
                && body.equals(((StateHttpResponse) obj).body);
    }

    @Override
    public int hashCode() { return Integer.hashCode(statusCode) * 31 + body.hashCode(); }

    @Override
    public String toString() { return "StateHttpResponse(statusCode=" + statusCode + ", body=" + body + ")"; }
}
