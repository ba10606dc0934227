/*
 * Static helpers for building text and folding long values into a running hash.
 */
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

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * With accumulated 0, multiplier 31 and value 5, the result is (0 + 5) * 31 = 155.
     */
    public static int combineHash(int accumulated, int multiplier, long value) {
        return (accumulated + Long.hashCode(value)) * multiplier;
    }
}
