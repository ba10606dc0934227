/*
 * Main-thread action that completes a pending initialisation on a HexIdValidatingAdSdk: mode 0
 * reports an "initialization_timeout" failure and any other mode reports success. Either outcome
 * applies only if the sdk's generation still equals the token taken when the action was built, so
 * a late result from an older attempt does nothing. VungleInitListener posts this action with mode
 * 1 on success.
 */
package ads2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;


public final class VungleInitAction implements Function0 {

    public final HexIdValidatingAdSdk holder;

    public final int token;

    public final int mode;

    public VungleInitAction(HexIdValidatingAdSdk vungleAdSdk, int token, int i) {
        mode = i;
        this.token = token;
        holder = vungleAdSdk;
    }


    @Override
    public final Object invoke() {

        switch (mode) {
            case 0: {
                HexIdValidatingAdSdk hol = holder;
                int expected = token;
                {
                    if (hol.generation == expected) {
                        hol.completePending(new InitFailure("initialization_timeout"));
                    }
                    return Unit.INSTANCE;
                }
            }
            default: {
                HexIdValidatingAdSdk hol = holder;
                int expected = token;
                if (hol.generation == expected) {
                    hol.completePending(InitSuccess.INSTANCE);
                }
                return Unit.INSTANCE;
            }
        }
    }

}
