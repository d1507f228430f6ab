/*
 * Gives the voice code static d, i, w and log calls that write a tag and message to Log at debug,
 * info or warning level, with log also at debug.
 */
package app.optional.voice;

import android.util.Log;

/**
 * Logs over android.util.Log. The message is formatted only when args are given.
 */
public class RtcLogger {

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void log(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        // With no args a '%' in the text is printed as is, while with args a format that does not
        // match them throws.
        return args.length == 0 ? format : String.format(format, args);
    }
}
