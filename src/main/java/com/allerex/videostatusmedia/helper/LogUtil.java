package com.allerex.videostatusmedia.helper;

// Logging hooks; both methods are no-ops.
public class LogUtil {

    /**
     * Callers still build the message string; only the output is skipped.
     */
    public static void logDebug(String message) {
    }

    public static void logInfo(String message) {
    }

}
