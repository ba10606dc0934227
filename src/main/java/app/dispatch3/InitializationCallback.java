package app.dispatch3;

import ads2.MainThread;
import ads2.YandexInitAction;
import ads2.YandexMobileAdsAdapter;
import com.yandex.mobile.ads.common.InitializationListener;

/**
 * The Yandex SDK's init listener for one attempt: completion is reported to the adapter on the
 * main thread as that attempt's success (YandexInitAction mode 0).
 */
public final class InitializationCallback implements InitializationListener {
    public final int selector;
    public final Object delegate;
    public InitializationCallback(int selector, YandexMobileAdsAdapter delegate) {
        this.selector = selector;
        this.delegate = delegate;
    }

    @Override
    public void onInitializationCompleted() {
        MainThread.runOnMainThread(new YandexInitAction(selector, (YandexMobileAdsAdapter) delegate, 0));
    }
}
