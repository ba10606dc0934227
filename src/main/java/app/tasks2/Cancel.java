/*
 * Session event carrying a reason string, with equality and hashing based only on that reason.
 */
package app.tasks2;

import app.format.TimeFormat;

public final class Cancel extends SessionEvent {
    public final String reason;

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Cancel) {
                // this.reason is dereferenced, so a Cancel built with a null reason throws
                // NullPointerException when compared with another Cancel.
                if (this.reason.equals(((Cancel) obj).reason)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return TimeFormat.concat("Cancel(reason=", this.reason, ")");
    }

    public Cancel(String reason) {
        this.reason = reason;
    }

}
