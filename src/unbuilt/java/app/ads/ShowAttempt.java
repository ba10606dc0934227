/*
 * One ad being shown: its session, source, adapter and load identity, with four status flags that
 * start false. ShowResultHandler creates it just before calling show and stores it as the
 * manager's activeShow.
 */
package app.ads;

import ads.adapters.InterstitialAdapter;

public final class ShowAttempt {
    public boolean loaded;
    public boolean started;
    public boolean finished;
    public boolean fired;
    public final ShowSession session;
    public final AdSource candidate;
    public final InterstitialAdapter renderer;
    public final AdLoadIdentity listener;

    public ShowAttempt(ShowSession showSession, AdSource adSource, InterstitialAdapter interstitialAdapter, AdLoadIdentity identifier) {
        session = showSession;
        candidate = adSource;
        renderer = interstitialAdapter;
        listener = identifier;
    }
}
