/*
 * Main-thread action that completes a pending initialisation on an AppIdValidatingAdSdk, with the
 * outcome chosen by mode: 0 reports an "initialization_timeout" failure, 1 reports success, and
 * any other value throws IllegalArgumentException. Both modes compare the owner's current
 * generation with the token captured when the action was created, so a timer or callback left over
 * from an earlier attempt does nothing.
 */
package ads2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InitCallbackAction implements Function0 {
    public final int token;
    public final Object owner;
    public final int mode;

    public InitCallbackAction(Object owner, int token, int i) {
        mode = i;
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final Object invoke() {

        switch (mode) {
            case 0: {
                AppIdValidatingAdSdk sdk = (AppIdValidatingAdSdk)owner;
                int expected = token;
                {
                    // Example: an action built with token 4 is ignored once generation has moved
                    // on to 5.
                    if (sdk.generation == expected) {
                        sdk.completePending(new InitFailure("initialization_timeout"));
                    }
                    return Unit.INSTANCE;
                }
            }
            case 1: {
                AppIdValidatingAdSdk sdk = (AppIdValidatingAdSdk)owner;
                int expected = token;
                {
                    if (sdk.generation == expected) {
                        sdk.completePending(InitSuccess.INSTANCE);
                    }
                    return Unit.INSTANCE;
                }
            }
            default:
                throw new IllegalArgumentException("mode " + mode);
        }
    }
}
