/*
 * Sets up a shared empty byte array and the UTF-8 charset once in static init, and offers a null
 * check and a long-to-int fold.
 */
package androidx.datastore.preferences.protobuf;

import app.errors.ErrorHelper;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class c0_2 {
    public static final byte[] b;
    public static final Charset a;

    static {
        Charset.forName("US-ASCII");
        a = Charset.forName("UTF-8");
        Charset.forName("ISO-8859-1");
        byte[] empty = new byte[0];
        b = empty;
        ByteBuffer.wrap(empty);
        i input = new i(empty, 0, 0, false);
        // An e0_2 raised here surfaces as an IllegalArgumentException and fails class
        // initialization.
        try {
            input.h(0);
        } catch (e0_2 e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void a(Object obj, String str) {
        if (obj == null) {
            ErrorHelper.throwNullPointer(str);
        }
    }

    /**
     * Folds the high 32 bits into the low 32 with XOR: 0x100000001 gives 1 ^ 1 = 0.
     */
    public static int b(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
