/*
 * Static helpers that never return normally: each throws IllegalArgumentException with the given
 * message, so a call ends the caller's path.
 */
package app.dispatch3;

/**
 * Precondition failures that the compiler outlined from require calls.
 */
public final class ErrorReporter {
    /**
     * The private constructor blocks instantiation.
     */
    private ErrorReporter() {
    }

    public static void report(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failRequirement(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwError(String message) {
        throw new IllegalArgumentException(message);
    }
}
