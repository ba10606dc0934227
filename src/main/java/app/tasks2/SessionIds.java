/*
 * Generates one random UUID string when the class is first initialized and exposes it as
 * sessionId.
 */
package app.tasks2;

import java.util.UUID;

public abstract class SessionIds {
    public static final String sessionId;

    static {
        String uuid = UUID.randomUUID().toString();
        uuid.getClass();
        sessionId = uuid;
    }
}
