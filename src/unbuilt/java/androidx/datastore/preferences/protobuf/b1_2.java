/*
 * Declares nine operations on message objects, taking one or two messages, a writer, or a reader
 * with an extension registry.
 */
package androidx.datastore.preferences.protobuf;

import java.io.IOException;

public interface b1_2 {
    void a(Object message, Object other);

    void b(Object message);

    boolean c(Object message);

    z_2 d();

    void e(Object message, l0_2 writer) throws IOException;

    int f(z_2 message);

    int g(z_2 message);

    boolean h(z_2 message, z_2 other);

    void i(Object message, l_2 reader, q_2 extensionRegistry) throws IOException;
}
