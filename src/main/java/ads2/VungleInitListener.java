/*
 * Receives the Vungle SDK's init outcome and forwards it to the main thread, where it completes
 * the owner's pending init only if the owner's generation still equals token.
 */
package ads2;

import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleError;

import kotlin.Unit;

public final class VungleInitListener implements InitializationListener {
    public final int token;
    public final HexIdValidatingAdSdk owner;

    public VungleInitListener(HexIdValidatingAdSdk owner, int token) {
        this.token = token;
        this.owner = owner;
    }

    @Override
    public final void onError(final VungleError vungleError) {
        HexIdValidatingAdSdk sdk = this.owner;
        int expected = this.token;
        MainThread.runOnMainThread(() -> {
            // The failure code is built from the SDK's error code, so an error with code 6 yields
            // "initialization_6".
            if (sdk.generation == expected) {
                sdk.completePending(new InitFailure("initialization_" + vungleError.getCode()));
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onSuccess() {
        MainThread.runOnMainThread(new VungleInitAction(this.owner, this.token, 1));
    }

}
