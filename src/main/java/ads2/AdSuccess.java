/*
 * Wraps a loaded interstitial as a successful AdResult, with equality and hash delegated to the
 * wrapped ad so two results holding equal ads compare equal.
 */
package ads2;

public final class AdSuccess implements AdResult {

    public final InterstitialAdApi ad;

    public AdSuccess(InterstitialAdApi ad) {
        // A null ad is accepted here, but equals and hashCode then throw NullPointerException.
        this.ad = ad;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AdSuccess)) {
            return false;
        }
        AdSuccess that = (AdSuccess) other;
        return ad.equals(that.ad);
    }

    @Override
    public int hashCode() {
        return ad.hashCode();
    }

    @Override
    public String toString() {
        return "Success(ad=" + ad + ")";
    }
}
