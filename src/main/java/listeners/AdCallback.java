package listeners;

/**
 * Events of one interstitial show, as the SDK wrappers report them. onAdLoaded means the ad is
 * shown; finish reports a show that failed, with its reason.
 */
public interface AdCallback {
    void onAdLoaded();

    void onAdImpression();

    void onAdClicked();

    void onAdDismissed();

    void finish(String reason);
}
