/*
 * Pairs a primitive class with the MultiTypeDispatcher that builds it; PrimitiveRegistry keys
 * constructors by this class.
 */
package crypto.registry;

import app.dispatch3.MultiTypeDispatcher;

public final class PrimitiveConstructor {
    public final MultiTypeDispatcher factory;
    public final Class primitiveClass;

    public PrimitiveConstructor(Class primitiveClass, MultiTypeDispatcher factory) {
        this.factory = factory;
        this.primitiveClass = primitiveClass;
    }
}
