/*
 * Stores the display's pixel width and height in static fields, which stay 0 until init is called
 * with an activity.
 */
package ai.advance.pq.capture;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenSize {

    public static int width;

    public static int height;

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
