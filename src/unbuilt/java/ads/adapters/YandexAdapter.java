/*
 * Manager whose initialize and loadInterstitial post tasks through MainThread.post, while
 * deliverResult fans one init result out to the waiting ParamAction listeners. Each deliverResult
 * increments counter. YandexTimeoutTask compares counter with its captured token, so a late
 * timeout or success from an earlier attempt is ignored.
 */
package ads.adapters;

import android.content.Context;
import android.os.Handler;

import actions.ParamAction;

import ads.loader.SwitchCallback;

import app.ads.AdRequestGate;
import app.vpn.AdConsentCallback;
import app.vpn.InterstitialAdLoader;
import app.vpn.TaskDispatcher;

import common.CollectionHelper;
import common.InitCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class YandexAdapter implements AdManager {
    public final ArrayList callbacks = new ArrayList();
    public InterstitialAdLoader ad;
    public final AdRequestGate config;
    public int counter;
    public boolean destroyed;
    public final LinkedHashSet pending = new LinkedHashSet();
    public boolean loaded;
    public final boolean isCancelable;

    public YandexAdapter(AdRequestGate adRequestGate, boolean isCancelable) {
        this.config = adRequestGate;
        this.isCancelable = isCancelable;
    }

    @Override
    public final void initialize(Context context, InitCallback initCallback) {
        MainThread.post(new AdConsentCallback(19, this, initCallback, context));
    }

    @Override
    public final void loadInterstitial(Context context, String str, SwitchCallback switchCallback) {
        MainThread.post(new TaskDispatcher(this, switchCallback, str, context, 4));
    }

    @Override
    public final String getName() {
        return "YandexMobileAdsManip";
    }

    @Override
    public final boolean isEmptyId(String str) {
        return str.length() == 0;
    }

    // Passes the result to every waiting callback; a request that is not allowed becomes a failure.
    public final void deliverResult(InitResult initResult) {
        // Incrementing first invalidates every token captured before this call: a timeout task
        // holding 3 sees counter 4 and does nothing.
        this.counter++;
        Handler handler = MainThread.handler;
        MainThread.cancel(this.ad);
        this.ad = null;
        this.destroyed = false;
        // loaded follows the original result, set before the gate below can replace it. So loaded
        // can be true while listeners receive request_not_allowed.
        this.loaded = initResult.equals(InitSuccess.INSTANCE);
        // config.invoke() must return a Boolean, and a false value overrides even a success.
        if (!((Boolean) this.config.invoke()).booleanValue()) {
            initResult = new FailureCode("request_not_allowed");
        }
        ArrayList callbacks = this.callbacks;
        List<ParamAction> snapshot = CollectionHelper.toList(callbacks);
        // callbacks is emptied here, so waiting listeners are not kept for a later deliverResult.
        callbacks.clear();
        for (ParamAction listener : snapshot) {
            listener.invoke(initResult);
        }
    }
}
