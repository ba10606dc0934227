/*
 * Writes typed values by index, with the same split as the reader: byte, char, short and
 * beginWrite go through a Field2, the other writes through a Message2.
 */
package app.schema;

import app.converters.Converter;

import app.fields.Field2;

import app.messages.Message2;

public interface ValueWriter {
    /**
     * Returns a ValueBuilder for the field at that index.
     */
    ValueBuilder beginWrite(Field2 field, int index);

    void writeMessage(Message2 message, int index, Converter converter, Object value);

    void writeDouble(Message2 message, int index, double value);

    void endMessage(Message2 message);

    /**
     * Argument order differs from the other writes: index first, then value, then the message.
     */
    void writeEnum(int index, int value, Message2 message);

    void writeChar(Field2 field, int index, char value);

    void writeLong(Message2 message, int index, long value);

    void writeString(Message2 message, int index, String value);

    void writeByte(Field2 field, int index, byte value);

    void writeBoolean(Message2 message, int index, boolean value);

    void writeGroup(Message2 message, int index, Converter converter, Object value);

    void writeShort(Field2 field, int index, short value);

    void writeFloat(Message2 message, int index, float value);

    boolean hasFields(Message2 message);
}
