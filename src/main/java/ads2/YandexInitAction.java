/*
 * Main-thread action that finishes an init attempt on a YandexMobileAdsAdapter: mode 0 reports
 * success and any other value reports an "initialization_timeout" failure. Each acts only if
 * expectedId still equals the adapter's attemptCount. Because completeInit increments that count,
 * the first completion wins and any later action for the same attempt is ignored.
 */
package ads2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;


public final class YandexInitAction implements Function0 {
    public final YandexMobileAdsAdapter adapter;
    public final int expectedId;

    public final int mode;

    public YandexInitAction(int expectedId, YandexMobileAdsAdapter a, int i) {
        mode = i;
        this.expectedId = expectedId;
        adapter = a;
    }


    @Override
    final public Object invoke() {
        switch (mode) {
            case 0: {
                {
                    if (expectedId == adapter.attemptCount) {
                        adapter.completeInit(InitSuccess.INSTANCE);
                    }
                    return Unit.INSTANCE;
                }
            }
            default: {
                {
                    if (expectedId == adapter.attemptCount) {
                        adapter.completeInit(new InitFailure("initialization_timeout"));
                    }
                    return Unit.INSTANCE;
                }
            }
        }
    }
}
