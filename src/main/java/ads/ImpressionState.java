/*
 * Tracks one show in progress: its session, source, presenter and load identity, plus flags that
 * let each shown, impression and click event fire at most once.
 */
package ads;

import app.ads.AdLoadIdentity;

public final class ImpressionState {

    public boolean shownFired;

    public boolean finished;

    public boolean impressionFired;

    public boolean clickFired;

    public final AdSession session;

    public final AdSourceConfig candidate;

    public final ads2.InterstitialAdApi presenter;

    public final AdLoadIdentity callbacks;

    public ImpressionState(AdSession session, AdSourceConfig candidate, ads2.InterstitialAdApi presenter, AdLoadIdentity callbacks) {
        this.session = session;
        this.candidate = candidate;
        this.presenter = presenter;
        this.callbacks = callbacks;
    }
}
