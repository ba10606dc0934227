package ads;

import kotlin.jvm.functions.Function2;

public final class SourceCheck implements Function2<AdSourceConfig, Boolean, String> {
    public final int kind;
    public final InterstitialController manager;
    public final AdSession source;

    public SourceCheck(int kind, AdSession source, InterstitialController interstitialController) {
        this.kind = kind;
        this.manager = interstitialController;
        this.source = source;
    }

    /**
     * Every kind calls sourceSkipReason with the same arguments, so kind does not change the
     * result.
     */
    @Override
    public final String invoke(AdSourceConfig p0, Boolean p1) {
        AdSourceConfig sourceConfig = p0;
        // p1 is unboxed, so a null throws NullPointerException. p0 must be an AdSourceConfig.
        boolean shuffle = (Boolean) p1;
        switch (this.kind) {
            case 0:
                return this.manager.sourceSkipReason(this.source, sourceConfig, shuffle);
            case 1:
                return this.manager.sourceSkipReason(this.source, sourceConfig, shuffle);
            default:
                return this.manager.sourceSkipReason(this.source, sourceConfig, shuffle);
        }
    }
}
