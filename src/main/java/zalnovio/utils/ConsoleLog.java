/*
 * Prints tagged messages to standard output, each method printing only while logLevel is at most
 * its threshold: info 0, debug 1, error 2.
 */
package zalnovio.utils;

public final class ConsoleLog {
    /**
     * Raising this hides lower thresholds: at 1 info is skipped, and at 3 nothing prints.
     */
    private static int logLevel = 0;

    public static void info (String message) {
        if (logLevel <= 0)
            System.out.println ("<info> " + message);
    }

    public static void debug (String message) {
        if (logLevel <= 1)
            System.out.println ("<debug> " + message);
    }

    public static void error (String message) {
        if (logLevel <= 2)
            System.out.println ("<error> " + message);
    }

}
