/*
 * Session event carrying a reason string, equal to another Stop and hashed only by that reason.
 */
package app.tasks2;

import app.format.TimeFormat;

public final class Stop extends SessionEvent {
    public final String reason;

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Stop) {
                // A Stop with a null reason throws NullPointerException here when compared with
                // another Stop.
                if (this.reason.equals(((Stop) obj).reason)) {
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
        return TimeFormat.concat("Stop(reason=", this.reason, ")");
    }

    public Stop(String reason) {
        this.reason = reason;
    }

}
