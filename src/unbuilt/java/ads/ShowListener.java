package ads;

import lang.FunctionType;

/**
 * Holds only the controller reference and adds no behaviour here.
 */
public final class ShowListener implements FunctionType {

    public final InterstitialController manager;

    public ShowListener(InterstitialController manager) {
        this.manager = manager;
    }
}
