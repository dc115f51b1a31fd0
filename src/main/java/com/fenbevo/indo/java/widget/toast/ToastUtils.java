/*
 * Builds toasts from string resources. show uses the application instance as its context, so it
 * works without an activity.
 */
package com.fenbevo.indo.java.widget.toast;

import android.content.Context;
import android.widget.Toast;

import com.fenbevo.indo.java.app.LoanApplication;

public class ToastUtils {

    public static void show(int resId) {
        makeText(LoanApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
