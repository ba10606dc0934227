/*
 * Reads typed values by index, plus nested messages, groups, field info, a message tag and an
 * end-of-message step.
 */
package app.schema;

import app.converters.Converter;

import app.fields.Field2;

import app.messages.Message2;

import app.session.Schema;

public interface ValueReader {
    float readFloat(Message2 message, int index);

    /**
     * Byte, char and short values and field info are read from a Field2; every other read takes a
     * Message2 and an index.
     */
    byte readByte(Field2 field, int index);

    Schema getSchema();

    void endMessage(Message2 message);

    char readChar(Field2 field, int index);

    double readDouble(Message2 message, int index);

    short readShort(Field2 field, int index);

    boolean readBoolean(Message2 message, int index);

    String readString(Message2 message, int index);

    int readInt(Message2 message, int index);

    int getTag(Message2 message);

    Object readMessage(Message2 message, int index, Converter converter, Object value);

    long readLong(Message2 message, int index);

    FieldAccessor readFieldInfo(Field2 field, int index);

    Object readGroup(Message2 message, int index, Converter converter, Object value);
}
