package app.dispatch3;

import ads2.YandexMobileAdsAdapter;
import com.yandex.mobile.ads.common.InitializationListener;

import yads.f62;
import yads.ue3;
import yads.ui4;
import yads.zl3;

public final class InitializationCallback implements ue3, InitializationListener {
    public final int selector;
    public final Object delegate;
    public InitializationCallback(int selector, YandexMobileAdsAdapter delegate) {
        this.selector = selector;
        this.delegate = delegate;
    }

    public InitializationCallback(zl3 delegate, int selector) {
        this.delegate = delegate;
        this.selector = selector;
    }

    /**
     * Both constructors store the delegate, but invoke always casts it to zl3 and casts status to
     * ui4. The selector is passed on unchanged.
     */
    @Override
    public void invoke(Object status) {
        f62.a((zl3)delegate, selector, (ui4) status);
    }
}
