/*
 * Keeps a message instance, an info string and an object array, and decodes one int of flags from
 * the string's leading characters when built; a() then reduces that int to one of three values.
 */
package androidx.datastore.preferences.protobuf;

public final class a1 {
    public final a_2 a;
    public final int d;
    public final Object[] c;
    public final String b;

    public a1(z_2 instance, String info, Object[] objects) {
        this.a = instance;
        this.b = info;
        this.c = objects;
        // The flags are spread over the leading characters; each character at or above 0xD800 carries 13 bits.
        char first = info.charAt(0);
        if (first < 55296) {
            this.d = first;
            return;
        }
        // A first char below 0xD800 is the whole value; otherwise chars are read until one is
        // below it, e.g. 0xD801 then 0x0002 gives 1 | (2 << 13) = 16385.
        int value = first & 8191;
        int shift = 13;
        int index = 1;
        while (true) {
            int next = index + 1;
            char ch = info.charAt(index);
            if (ch < 55296) {
                this.d = value | (ch << shift);
                return;
            }
            value |= (ch & 8191) << shift;
            shift += 13;
            index = next;
        }
    }

    /**
     * Bit 0 wins over bit 2: d = 5 returns 1, d = 4 returns 3, d = 0 returns 2.
     */
    public final int a() {
        int flags = this.d;
        if ((flags & 1) != 0) {
            return 1;
        }
        return (flags & 4) == 4 ? 3 : 2;
    }
}
