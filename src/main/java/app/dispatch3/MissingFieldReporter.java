package app.dispatch3;

/**
 * Missing-value failures that the compiler outlined from requireNotNull calls.
 */
public final class MissingFieldReporter {
    private MissingFieldReporter() {
    }

    public static void report(String message) {
        throw new IllegalArgumentException(message);
    }
}
