/*
 * Error logging with part of the call stack attached.
 */
package com.x.leo.apphelper.log;

import android.util.Log;

public class LogUtils {

    /**
     * Logs the message as an error, followed by at most depth frames of the caller's stack.
     */
    public static void e(String message, int depth) {
        StringBuilder text = new StringBuilder(message);
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Frame 0 is e itself, so i starts at 1. Depth 2 appends frames 1 and 2, and a depth of 0
        // or less appends none.
        for (int i = 1; i < trace.length && i <= depth; i++) {
            text.append("\n\tat ").append(trace[i]);
        }
        Log.e("LogUtils", text.toString());
    }
}
