/*
 * Pairs a v_2 value, stored as Object, with an integer key ID.
 */
package crypto.registry;

import com.google.crypto.tink.shaded.protobuf.v_2;

public final class ValueWithId {
    public final int keyId;
    public final Object value;

    public ValueWithId(v_2 value, int keyId) {
        this.value = value;
        this.keyId = keyId;
    }
}
