/*
 * Builds a dialog with no title bar around a caller's view.
 */
package com.fenbevo.indo.java.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class ConfirmDialogs {

    /**
     * A dialog with no title that shows the given view; the caller shows it.
     */
    public static Dialog create(Context context, View view, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Android refuses
        // window features once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
