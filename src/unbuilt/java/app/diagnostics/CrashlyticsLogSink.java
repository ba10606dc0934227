package app.diagnostics;

import android.util.Log;

import app.logging.LogRecord;

public final class CrashlyticsLogSink implements LogSink {

    /**
     * Ignores the record entirely; nothing is written or forwarded anywhere.
     */
    @Override
    public void logEvent(LogRecord record) {
        // Only queries the log level; the result is not used.
        Log.isLoggable("FirebaseCrashlytics", 3);
    }
}
