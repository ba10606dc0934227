package ads;

import functions.SelectionPredicate;

public final class SourceCheck implements SelectionPredicate {
    public final int kind;
    public final InterstitialController manager;
    public final AdSession source;

    public SourceCheck(int kind, AdSession source, InterstitialController interstitialController) {
        this.kind = kind;
        this.manager = interstitialController;
        this.source = source;
    }

    /**
     * Every kind calls evaluateCandidate with the same arguments, so kind does not change the
     * result.
     */
    @Override
    public final Object invoke(Object p0, Object p1) {
        AdSourceConfig sourceConfig = (AdSourceConfig) p0;
        // p1 is unboxed, so a null throws NullPointerException. p0 must be an AdSourceConfig.
        boolean shuffle = (Boolean) p1;
        switch (this.kind) {
            case 0:
                return this.manager.evaluateCandidate(this.source, sourceConfig, shuffle);
            case 1:
                return this.manager.evaluateCandidate(this.source, sourceConfig, shuffle);
            default:
                return this.manager.evaluateCandidate(this.source, sourceConfig, shuffle);
        }
    }
}
