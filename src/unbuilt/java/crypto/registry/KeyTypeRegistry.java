/*
 * Abstract base for a key type. The constructor stores the key class in keyType and indexes the
 * given factories by their primitive class in an unmodifiable map held in lock, rejecting any
 * duplicates. enabledFlags records the first factory's primitive class. The class also declares
 * abstract collection-style operations (size, getEntry, indexOf, put, set, removeAt, clear) that
 * fillArray builds on, along with abstract hooks for the type URL, parsing, validation and the
 * session.
 */
package crypto.registry;

import app.dispatch3.ErrorReporter;
import app.session.SettingsBase;

import com.google.crypto.tink.shaded.protobuf.b0_2;

import crypto.factory.PrimitiveFactory;
import crypto.proto.KeyParser;

import java.lang.reflect.Array;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import textformat.MessageText;

public abstract class KeyTypeRegistry {
    public Object enabledFlags;
    public Object keyType;
    public Object lock;

    /**
     * Construction stops at the first duplicate primitive class. The throw null after the report
     * raises a NullPointerException even if throwError returns.
     */
    public KeyTypeRegistry(Class cls, PrimitiveFactory... factories) {
        this.keyType = cls;
        HashMap hashMap = new HashMap();
        for (PrimitiveFactory factory : factories) {
            if (hashMap.containsKey(factory.primitiveClass)) {
                ErrorReporter.throwError(MessageText.withClassName(factory.primitiveClass,
                        new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
                throw null;
            }
            hashMap.put(factory.primitiveClass, factory);
        }
        // With factories (A, B) this is A; with no factories it is Void.class.
        this.enabledFlags = factories.length > 0 ? factories[0].primitiveClass : Void.class;
        this.lock = Collections.unmodifiableMap(hashMap);
    }

    /**
     * Two sets are equal when they have the same size and one contains all of the other. A
     * NullPointerException or ClassCastException from containsAll, raised by sets that reject
     * nulls or foreign types, is counted as not equal.
     */
    public static boolean setEquals(Set<?> set, Object obj) {
        if (set == obj) {
            return true;
        }
        if (!(obj instanceof Set)) {
            return false;
        }
        Set other = (Set) obj;
        try {
            return set.size() == other.size() && set.containsAll(other);
        } catch (NullPointerException | ClassCastException unused) {
            return false;
        }
    }

    public abstract void clear();

    public abstract int count(Object obj);

    public abstract Object getEntry(int index, int column);

    public abstract Map getFactories();

    public int getKeyVersion() {
        return 1;
    }

    public abstract SettingsBase getSession();

    public abstract String getTypeUrl();

    /**
     * Works like Collection.toArray(T[]) using size and getEntry for the given column. Too small
     * an array is replaced by a new one of the same component type. In a larger array, the slot
     * after the last entry is set to null; for example, size 3 with length 5 fills indexes 0 to 2,
     * nulls index 3 and leaves index 4 untouched.
     */
    public Object[] fillArray(int column, Object[] array) {
        int size = size();
        if (array.length < size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        for (int index = 0; index < size; index++) {
            array[index] = getEntry(index, column);
        }
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }

    public abstract int indexOf(Object obj);

    public abstract void put(Object key, Object value);

    public abstract void removeAt(int index);

    public abstract com.google.crypto.tink.shaded.protobuf.a_2 parseFrom(com.google.crypto.tink.shaded.protobuf.h_2 data)
            throws b0_2;

    public abstract KeyParser getParser();

    public abstract void validate(com.google.crypto.tink.shaded.protobuf.a_2 message) throws GeneralSecurityException;

    public abstract int size();

    public abstract Object set(int index, Object value);

    /**
     * This constructor leaves keyType, enabledFlags and lock all null.
     */
    public KeyTypeRegistry() {
    }
}
