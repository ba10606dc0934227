/*
 * Read side of one schema field: typed value getters, number, name, default, required and packed
 * flags, and per-message offset, child accessor and reader.
 */
package app.schema;

import app.converters.Converter;

import app.messages.Message2;

import app.session.Schema;

public interface FieldAccessor {
    short getShort();

    float getFloat();

    double getDouble();

    Schema getSchema();

    ValueReader createReader(Message2 message);

    boolean isRequired();

    char getChar();

    int getNumber();

    Object getDefault(Converter converter);

    String getName();

    long getLong();

    boolean isPacked();

    int getOffset(Message2 message);

    FieldAccessor getChild(Message2 message);

    byte getByte();
}
