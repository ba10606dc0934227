package app.format;

/**
 * String and hash helpers that the compiler outlined from value classes.
 */
public final class TextJoiner {
    private TextJoiner() {
    }

    public static String concat(int first, int second, String prefix, String middle, String suffix) {
        return prefix + first + middle + second + suffix;
    }

    public static int hashStep(int value, int accumulated, int multiplier) {
        return (accumulated + Integer.hashCode(value)) * multiplier;
    }
}
