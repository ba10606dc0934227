package app.dispatch3;

/**
 * State failures that the compiler outlined from error calls.
 */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static void e(String message) {
        throw new IllegalStateException(message);
    }
}
