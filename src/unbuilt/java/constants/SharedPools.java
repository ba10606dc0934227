/*
 * Creates one static Schema with argument 4 at class initialization and shares it through the
 * static field.
 */
package constants;

import app.session.Schema;

public abstract class SharedPools {
    public static final Schema pool = new Schema(4);
}
