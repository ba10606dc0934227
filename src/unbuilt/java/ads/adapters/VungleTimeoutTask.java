package ads.adapters;

import actions.SettingsRowAction;

import results.UnitResult;

/**
 * Delivers a deferred init outcome to a VungleManager: kind 0 a timeout failure, any other kind
 * success. Each acts only when manager.counter still equals the captured token.
 */
public final class VungleTimeoutTask implements SettingsRowAction {
    public final int kind;
    public final VungleManager target;
    public final int token;

    public VungleTimeoutTask(VungleManager target, int token, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = token;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        int token = this.token;
        VungleManager manager = this.target;
        switch (kind) {
            case 0:
                if (manager.counter == token) {
                    manager.deliverResult(new FailureCode("initialization_timeout"));
                }
                return UnitResult.INSTANCE;
            // Kind 1 is what VungleInitListener.onSuccess posts, and every value other than 0
            // behaves the same way.
            default:
                if (manager.counter == token) {
                    manager.deliverResult(InitSuccess.INSTANCE);
                }
                return UnitResult.INSTANCE;
        }
    }
}
