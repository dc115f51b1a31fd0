/*
 * Writes debug messages to logcat under the tag advance_pq.
 */
package ai.advance.pq.capture;

import android.util.Log;

public class Logger {

    public static void log(String message) {
        Log.d("advance_pq", message);
    }
}
