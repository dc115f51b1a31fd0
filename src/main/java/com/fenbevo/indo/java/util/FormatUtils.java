/*
 * Turns amounts and periods into display strings through string resources.
 */
package com.fenbevo.indo.java.util;

import android.content.Context;

import com.fbilqwih.ukahipfq.R;

import java.text.NumberFormat;
import java.util.Locale;

public class FormatUtils {

    /** 1500000 gives "Rp 1.500.000". */
    public static String formatAmount(double amount, Context context) {
        // The Indonesian locale groups thousands with dots, and the integer format rounds any
        // fraction to a whole number.
        return context.getString(R.string.format_amount, NumberFormat.getIntegerInstance(new Locale("in", "ID")).format(amount));
    }

    /** A period in days ("D") or months ("M"). */
    public static String formatPeriod(Context context, double period, String periodUnit) {
        // Any unit other than M, null included, counts as days. The period is truncated, so 1.9
        // shows as 1.
        return context.getString("M".equals(periodUnit) ? R.string.format_period_months : R.string.format_period_days, (int) period);
    }
}
