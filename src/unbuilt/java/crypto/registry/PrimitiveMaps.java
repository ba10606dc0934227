/*
 * Snapshot holding copies of an ea0 builder's d and e maps; later changes to those maps do not
 * reach it.
 */
package crypto.registry;

import com.google.android.gms.internal.ads.ea0;

import java.util.HashMap;

public final class PrimitiveMaps {
    public final HashMap constructors;
    public final HashMap managers;

    public PrimitiveMaps(ea0 builder) {
        this.constructors = new HashMap((HashMap) builder.d);
        this.managers = new HashMap((HashMap) builder.e);
    }
}
