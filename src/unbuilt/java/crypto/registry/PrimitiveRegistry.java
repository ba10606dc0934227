/*
 * Process-wide holder of the current PrimitiveMaps in an AtomicReference. registerConstructor is
 * synchronized and works copy-on-write: it builds an ea0 from the current snapshot, adds the
 * constructor under ConstructorKey(primitiveClass, PrimitiveType.class) and publishes a new
 * PrimitiveMaps.
 */
package crypto.registry;

import com.google.android.gms.internal.ads.ea0;

import crypto.primitives.PrimitiveType;

import io.appmetrica.analytics.impl.np;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class PrimitiveRegistry {
    public static final PrimitiveRegistry instance = new PrimitiveRegistry();
    public final AtomicReference snapshot = new AtomicReference(new PrimitiveMaps(new ea0(29)));

    public PrimitiveRegistry() {
    }

    public final synchronized void registerConstructor(PrimitiveConstructor primitiveConstructor)
            throws GeneralSecurityException {
        ea0 builder = new ea0((PrimitiveMaps) this.snapshot.get());
        ConstructorKey constructorKey = new ConstructorKey(primitiveConstructor.primitiveClass, PrimitiveType.class);
        HashMap map = (HashMap) builder.d;
        if (map.containsKey(constructorKey)) {
            PrimitiveConstructor existing = (PrimitiveConstructor) map.get(constructorKey);
            // Equality is checked in both directions. Re-registering an equal constructor adds
            // nothing, while a non-equal one under the same key goes to np.n with the key.
            if (!existing.equals(primitiveConstructor) || !primitiveConstructor.equals(existing)) {
                np.n(constructorKey, "Attempt to register non-equal PrimitiveConstructor object for already existing object of type: ");
            }
        } else {
            map.put(constructorKey, primitiveConstructor);
        }
        // A new snapshot is published even when nothing was added.
        this.snapshot.set(new PrimitiveMaps(builder));
    }
}
