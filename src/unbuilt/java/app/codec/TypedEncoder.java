/*
 * Encodes values according to kind: kind 1 writes a map entry's key and then its value as two
 * fields of the given context, and every other kind throws because no encoder exists for the
 * value's type.
 */
package app.codec;

import java.io.IOException;
import java.util.Map;

public final class TypedEncoder implements l7.d_2 {
    public final int kind;

    public TypedEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void a(Object value, Object context) throws IOException {
        switch (this.kind) {
            case 0:
                // The message names the value's canonical class name.
                throw new l7.b_2("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            case 1:
                Map.Entry entry = (Map.Entry) value;
                l7.e_2 encoderContext = (l7.e_2) context;
                encoderContext.g(o7.e_2.g, entry.getKey());
                encoderContext.g(o7.e_2.h, entry.getValue());
                return;
            default:
                throw new l7.b_2("Couldn't find encoder for type " + value.getClass().getCanonicalName());
        }
    }
}
