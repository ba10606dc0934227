package app.config;

import app.dispatch3.ServiceFactory;

public abstract class NodePoolHolder {

    public static final na.k_2 lazyStore =
            new na.k_2(new ServiceFactory(15));

    /**
     * The held value is cast here, so any other type throws ClassCastException.
     */
    public static ConfigApiRepository getStore() {
        return (ConfigApiRepository) lazyStore.getValue();
    }
}
