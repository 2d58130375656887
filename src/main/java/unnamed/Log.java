/*
 * Prints messages to standard output once init has enabled it, cutting any longer than maxLength;
 * before init nothing prints.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Log {
    private static boolean enabled;
    private static int maxLength;

    public static void init(MIDlet midlet, boolean enabled, int maxLength) {
        Log.enabled = enabled;
        Log.maxLength = maxLength;
    }

    public static void log(String message) {
        if (enabled) {
            System.out.println(message.length() > maxLength ? message.substring(0, maxLength) : message);
        }
    }
}
