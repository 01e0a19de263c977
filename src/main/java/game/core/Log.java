/*
 * Logging entry points with empty bodies, with formatByte returning null, so the calls made
 * elsewhere produce no output and have no side effects.
 */
package game.core;

/**
 * 日志管理类
 */
public class Log {
    public static void logMessageWithValue(String message, long value) {
    }

    public static void logMessageWithTag(String message, String tag) {
    }

    public static void logMessage(String message) {
    }

    public static void logTaggedWithLevel(String tag, String message, byte level) {
    }

    public static void logMessageWithLevel(String message, byte level) {
    }

    public static String formatByte(byte b) {
        return null;
    }

    public static void logExceptionWithLevel(Exception exp, byte level) {
    }

    public static void logException(Exception e) {
    }
}
