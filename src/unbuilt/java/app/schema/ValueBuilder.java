/*
 * Write side paired with field access: a setter for each primitive and for strings, clearing,
 * empty and map-entry values, and factories for a writer, an indexed child writer or a nested
 * builder.
 */
package app.schema;

import app.converters.Converter;

import app.messages.Message2;

import app.session.Schema;

public interface ValueBuilder {
    void setInt(int value);

    void setLong(long value);

    void setString(String value);

    Schema getSchema();

    ValueWriter createWriter(Message2 message);

    ValueWriter createChildWriter(Message2 message, int index);

    void clear();

    void setDouble(double value);

    void setShort(short value);

    void setByte(byte value);

    void setBoolean(boolean value);

    void setEmpty(Message2 message, int index);

    void setMapEntry(Converter converter, Object value);

    void setFloat(float value);

    void setChar(char value);

    ValueBuilder createBuilder(Message2 message);
}
