/*
 * Deferred init outcome chosen by kind: 0 reports a timeout failure and 1 reports success to a
 * BigoManager. Each acts only when the manager's counter still equals the token captured at
 * creation, so an outcome that arrives after the counter has moved on is dropped.
 */
package ads.adapters;

import actions.SettingsRowAction;

import results.UnitResult;

import yads.qq1;
import yads.sq1;

public final class InitTimeoutTask implements SettingsRowAction {
    public final int kind;
    public final Object target;
    public final int token;

    public InitTimeoutTask(Object target, int token, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = token;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        int token = this.token;
        Object target = this.target;
        switch (kind) {
            case 0:
                BigoManager timedOutManager = (BigoManager) target;
                if (timedOutManager.counter == token) {
                    timedOutManager.deliverResult(new FailureCode("initialization_timeout"));
                }
                return UnitResult.INSTANCE;
            case 1:
                BigoManager readyManager = (BigoManager) target;
                if (readyManager.counter == token) {
                    readyManager.deliverResult(InitSuccess.INSTANCE);
                }
                return UnitResult.INSTANCE;
            // Any other kind casts target to sq1, passes it with token to qq1.a, and returns that
            // result.
            default:
                return qq1.a((sq1) target, token);
        }
    }
}
