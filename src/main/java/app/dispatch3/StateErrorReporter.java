package app.dispatch3;

/**
 * State check failures that the compiler outlined from check calls.
 */
public final class StateErrorReporter {
    private StateErrorReporter() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
