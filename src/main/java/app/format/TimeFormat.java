package app.format;

/**
 * String builders that the compiler outlined from toString methods.
 */
public final class TimeFormat {
    private TimeFormat() {
    }

    public static String concat(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String appendAndBuild(StringBuilder builder, long value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
