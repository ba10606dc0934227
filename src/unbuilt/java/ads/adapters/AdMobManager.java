/*
 * Ad manager whose initialize and loadInterstitial do no work inline. Each wraps its arguments in
 * a task (TaskRunner or TaskAction) and queues it with MainThread.post, so both methods return
 * before any initialization or load has started.
 */
package ads.adapters;

import android.content.Context;

import ads.loader.SwitchCallback;
import ads.loader.TaskRunner;

import app.ads.AdRequestGate;
import app.ads.TaskAction;
import app.vpn.CoreThreadFactory;

import common.InitCallback;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import regex.RegexMatcher;

public final class AdMobManager implements AdManager {
    static {
        new RegexMatcher("ca-app-pub-[0-9]{16}/[0-9]{10}");
    }

    /**
     * One single-thread executor, built through CoreThreadFactory, is shared by every instance
     * because the field is static.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new CoreThreadFactory(4));
    public final AdRequestGate config;

    public AdMobManager(AdRequestGate adRequestGate, boolean isCancelable) {
        this.config = adRequestGate;
        new ArrayList();
    }

    @Override
    public final void initialize(Context context, InitCallback initCallback) {
        MainThread.post(new TaskRunner(this, initCallback, context));
    }

    @Override
    public final void loadInterstitial(Context context, String str, SwitchCallback switchCallback) {
        MainThread.post(new TaskAction(this, switchCallback, str, context));
    }

    @Override
    public final String getName() {
        return "AdMobManip";
    }

    /**
     * Only the length is checked: "" is empty, "  " is not, and a null id throws
     * NullPointerException.
     */
    @Override
    public final boolean isEmptyId(String str) {
        return str.length() == 0;
    }
}
