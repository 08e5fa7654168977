/*
 * Writes a caught exception and its stack trace to the Android error log under the CrashReporter
 * tag.
 */
package app.util.crash;

import android.util.Log;

/**
 * Reports caught exceptions; the log stands in for a crash reporting service.
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void logException(Throwable e) {
        Log.e("CrashReporter", "caught exception", e);
    }
}
