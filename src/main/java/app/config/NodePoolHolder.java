/*
 * Builds a ConfigApiRepository through ServiceFactory on the first getStore call, then returns
 * that same instance.
 */
package app.config;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.dispatch3.ServiceFactory;

public abstract class NodePoolHolder {

    public static final Lazy lazyStore = LazyKt.lazy(new ServiceFactory(15));

    public static ConfigApiRepository getStore() {
        return (ConfigApiRepository) lazyStore.getValue();
    }
}
