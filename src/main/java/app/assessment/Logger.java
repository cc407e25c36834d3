/*
 * Forwards each tag and message unchanged to Log.d or Log.e, adding no filtering or formatting.
 */
package app.assessment;

import android.util.Log;

/**
 * The app's log: debug lines and errors, both tagged, through android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
