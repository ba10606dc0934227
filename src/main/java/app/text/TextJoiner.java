package app.text;

/**
 * String builders that the compiler outlined from toString methods.
 */
public final class TextJoiner {
    private TextJoiner() {
    }

    public static StringBuilder startBuilder(String prefix, String middle, long value) {
        return new StringBuilder(prefix).append(value).append(middle);
    }
}
