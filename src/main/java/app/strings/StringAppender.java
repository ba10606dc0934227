package app.strings;

/**
 * String builders that the compiler outlined from toString methods.
 */
public final class StringAppender {
    private StringAppender() {
    }

    public static void appendPair(StringBuilder builder, String prefix, long value, String suffix) {
        builder.append(prefix).append(value).append(suffix);
    }
}
