/*
 * Passes a tag and a message through to the platform debug log.
 */
package es.sydario.recordercore;

import android.util.Log;

public class DebugLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
