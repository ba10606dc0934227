/*
 * Unchecked exception whose reason code is also its message.
 */
package app.proxy;

public final class PolicyException extends IllegalArgumentException {
    public final String reason;

    public PolicyException(String reason) {
        super(reason);
        this.reason = reason;
    }
}
