package ads;

import kotlin.jvm.functions.Function2;

public final class SourceCheck implements Function2<AdSourceConfig, Boolean, String> {
    public final int kind;
    public final InterstitialController manager;
    public final AdSession session;

    public SourceCheck(int kind, AdSession session, InterstitialController interstitialController) {
        this.kind = kind;
        this.manager = interstitialController;
        this.session = session;
    }

    /**
     * Every kind calls sourceSkipReason with the same arguments, so kind does not change the
     * result.
     */
    @Override
    public final String invoke(AdSourceConfig sourceConfig, Boolean manual) {
        // manual is unboxed, so a null throws NullPointerException.
        switch (this.kind) {
            case 0:
                return this.manager.sourceSkipReason(this.session, sourceConfig, manual);
            case 1:
                return this.manager.sourceSkipReason(this.session, sourceConfig, manual);
            default:
                return this.manager.sourceSkipReason(this.session, sourceConfig, manual);
        }
    }
}
