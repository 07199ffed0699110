/*
 * Debug logging helpers that return at once unless the static debug flag is set. When the flag is
 * set, each entry point prefixes its message with the caller's thread and source location, which
 * it finds by walking the current stack.
 */
package app.log;

public class DebugLog {
    /**
     * Off by default; gates the log methods and is switched by setDebug.
     */
    public static boolean debug;

    public static void setDebug(boolean debug) {
        DebugLog.debug = debug;
    }

    public static void logInfo(String message) {
        if (false == debug) {
            return;
        }
        withCallerLocation(message);
    }

    /**
     * Falls back to the bare message when no caller frame is found.
     */
    private static String withCallerLocation(String message) {
        String caller = getCallerLocation();
        if (null != caller) {
            return caller + " - " + message;
        }
        return message;
    }

    public static void logTagged(String tag, String message) {
        if (false == debug) {
            return;
        }
        String located = withCallerLocation(message);
        // Example: tag "net" with located text "[main(1):Foo.java:42] - hi" gives "[net]
        // [main(1):Foo.java:42] - hi".
        String line = "[" + tag + "] " + located;
    }

    public static void logWarning(String message) {
        if (false == debug) {
            return;
        }
        withCallerLocation(message);
    }

    /**
     * Walks the stack from the top and skips native frames, Thread's own getStackTrace frame and
     * every DebugLog frame, so the first frame left is the code that called the log method. It
     * returns "[thread(id):file:line]", or null if the stack is null or no frame is left.
     */
    private static String getCallerLocation() {
        StackTraceElement callerClazz = null;

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (null == stack) {
            return null;
        }

        for (StackTraceElement e : stack) {
            if (e.isNativeMethod()) {
                continue;
            }
            if (e.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (e.getClassName().equals(DebugLog.class.getName())) {
                continue;
            }
            callerClazz = e;
            return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() +
                    "):" + callerClazz.getFileName() + ":" + callerClazz.getLineNumber() + "]";
        }
        return null;
    }

    public static void logError(String message) {
        if (false == debug) {
            return;
        }
        withCallerLocation(message);
    }
}
