package app.log;

import e.a.b_2;

/**
 * Each level is gated by a different subset of flags; all start true, so every call logs.
 */
public class Logger {

    private static boolean errorEnabled = true;

    private static boolean infoEnabled = true;

    private static boolean debugEnabled = true;

    private static boolean verboseEnabled = true;

    /**
     * Needs all four flags, the strictest gate here.
     */
    public static void logError(b_2 logger, String msg) {
        if (errorEnabled && infoEnabled && debugEnabled && verboseEnabled) {
            logger.d(msg);
        }
    }

    public static void logInfo(b_2 logger, String format, Object... arguments) {
        if (infoEnabled && debugEnabled && verboseEnabled) {
            logger.c(format, arguments);
        }
    }

    public static void logDebug(b_2 logger, String msg) {
        if (infoEnabled && debugEnabled && verboseEnabled) {
            logger.b(msg);
        }
    }

    public static void logWarn(b_2 logger, String msg) {
        if (debugEnabled && verboseEnabled) {
            logger.c(msg);
        }
    }

    public static void logErrorFormat(b_2 logger, String format, Object... arguments) {
        if (errorEnabled && infoEnabled && debugEnabled && verboseEnabled) {
            logger.a(format, arguments);
        }
    }

    /**
     * Every level also checks verboseEnabled, so clearing it alone silences all logging.
     */
    public static void logVerbose(b_2 logger, String msg) {
        if (verboseEnabled) {
            logger.a(msg);
        }
    }

    public static void logDebugFormat(b_2 logger, String format, Object... arguments) {
        if (debugEnabled && verboseEnabled) {
            logger.b(format, arguments);
        }
    }
}
