/*
 * An index-based view over an array of enum entries. Lookups pass an element's ordinal and the
 * array to k_2.Z, and they accept a match only when the object returned is that same instance.
 */
package ua;

import java.io.Serializable;

import oa.c_2;
import oa.f_2;
import oa.k_2;

public final class b_2
        extends f_2
        implements a_2, Serializable {
    public final Enum[] d;

    public b_2(Enum[] entries) {
        super(0);
        this.d = entries;
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Enum) {
            Enum<?> element = (Enum) obj;
            // Identity comparison means an enum of another type that has the same ordinal gives
            // false.
            Enum<?> found = (Enum) k_2.Z(element.ordinal(), this.d);
            if (found == element) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final Object get(int i) {
        int length = this.d.length;

        // c_2.b receives the index and the array length before the array is read.
        c_2.b(i, length);
        return this.d[i];
    }

    @Override
    public final int getSize() {
        return this.d.length;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum<?> element = (Enum) obj;
        int ordinal = element.ordinal();
        Enum<?> found = (Enum) k_2.Z(ordinal, this.d);
        if (found == element) {
            // The ordinal itself is returned as the position, so each entry is expected to sit at
            // the slot of its ordinal.
            return ordinal;
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum<?> element = (Enum) obj;
        int ordinal = element.ordinal();
        Enum<?> found = (Enum) k_2.Z(ordinal, this.d);
        if (found == element) {
            // Gives the same result as indexOf, since only the ordinal or -1 can be returned.
            return ordinal;
        }
        return -1;
    }
}
