/*
 * Successful load result that wraps an InterstitialAdapter. Equality and hash delegate to the
 * wrapped adapter, so two results are equal only if their adapters are equal.
 */
package ads.adapters;

public final class SuccessResult implements LoadResult {
    public final InterstitialAdapter ad;

    /**
     * The adapter must be non-null, because equals and hashCode call methods on it.
     */
    public SuccessResult(InterstitialAdapter interstitialAdapter) {
        this.ad = interstitialAdapter;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SuccessResult)) {
            return false;
        }
        return this.ad.equals(((SuccessResult) obj).ad);
    }

    @Override
    public final int hashCode() {
        return this.ad.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Success(ad=");
        sb.append(this.ad);
        sb.append(")");
        return sb.toString();
    }
}
