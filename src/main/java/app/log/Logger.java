/*
 * Static wrappers over an SLF4J logger that print only when class-wide switches allow it. Each
 * level needs a different set of switches, and every switch starts true with nothing in this class
 * changing it.
 */
package app.log;

public class Logger {

    private static boolean errorEnabled = true;

    private static boolean infoEnabled = true;

    private static boolean debugEnabled = true;

    private static boolean verboseEnabled = true;

    /**
     * Errors need all four switches on, so turning off info, debug or verbose also silences
     * errors.
     */
    public static void logError(org.slf4j.Logger logger, String msg) {
        if (errorEnabled && infoEnabled && debugEnabled && verboseEnabled) {
            logger.error(msg);
        }
    }

    public static void logInfo(org.slf4j.Logger logger, String format, Object... arguments) {
        if (infoEnabled && debugEnabled && verboseEnabled) {
            logger.info(format, arguments);
        }
    }

    public static void logDebug(org.slf4j.Logger logger, String msg) {
        if (infoEnabled && debugEnabled && verboseEnabled) {
            logger.debug(msg);
        }
    }

    public static void logWarn(org.slf4j.Logger logger, String msg) {
        if (debugEnabled && verboseEnabled) {
            logger.warn(msg);
        }
    }

    public static void logErrorFormat(org.slf4j.Logger logger, String format, Object... arguments) {
        if (errorEnabled && infoEnabled && debugEnabled && verboseEnabled) {
            logger.error(format, arguments);
        }
    }

    /**
     * Verbose goes to trace and needs only its own switch, while every other method also requires
     * it.
     */
    public static void logVerbose(org.slf4j.Logger logger, String msg) {
        if (verboseEnabled) {
            logger.trace(msg);
        }
    }

    public static void logDebugFormat(org.slf4j.Logger logger, String format, Object... arguments) {
        if (debugEnabled && verboseEnabled) {
            logger.debug(format, arguments);
        }
    }
}
