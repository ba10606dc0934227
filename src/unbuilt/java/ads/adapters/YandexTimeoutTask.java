/*
 * Deferred init outcome for a YandexAdapter that acts only while the adapter's counter equals the
 * captured token. Since deliverResult increments counter, at most one task with a given token
 * delivers.
 */
package ads.adapters;

import actions.SettingsRowAction;

import results.UnitResult;

public final class YandexTimeoutTask implements SettingsRowAction {
    public final int kind;
    public final int token;
    public final YandexAdapter yandexAdapter;

    public YandexTimeoutTask(int token, YandexAdapter yandexAdapter, int kind) {
        this.kind = kind;
        this.token = token;
        this.yandexAdapter = yandexAdapter;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        int token = this.token;
        YandexAdapter yandexAdapter = this.yandexAdapter;
        UnitResult unitResult = UnitResult.INSTANCE;
        switch (kind) {
            // Here kind 0 means success and any other kind a timeout failure, the reverse of
            // InitTimeoutTask and VungleTimeoutTask.
            case 0:
                if (token == yandexAdapter.counter) {
                    yandexAdapter.deliverResult(InitSuccess.INSTANCE);
                }
                return unitResult;
            default:
                if (token == yandexAdapter.counter) {
                    yandexAdapter.deliverResult(new FailureCode("initialization_timeout"));
                }
                return unitResult;
        }
    }
}
