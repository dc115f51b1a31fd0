/*
 * Attaches a click listener to the view with the given id in an activity's current layout.
 */
package com.fenbevo.indo.java.util;

import android.app.Activity;
import android.view.View;

public class ViewClickHelper {

    public static void setOnClick(Activity activity, int viewId, View.OnClickListener listener) {
        activity.findViewById(viewId).setOnClickListener(listener);
    }
}
