/*
 * Puts a Serializable extra into an explicit intent and reads it back with a type check.
 */
package com.fenbevo.indo.java.util;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class IntentHelper {

    public static Intent createIntent(Context context, Class<?> target, String key, Serializable extra) {
        return new Intent(context, target).putExtra(key, extra);
    }

    /**
     * Null when the extra is missing or of another type.
     */
    public static <T> T readExtra(Intent intent, String key, Class<T> type) {
        Serializable extra = intent.getSerializableExtra(key);
        // An extra stored as a String and read with Integer.class returns null instead of
        // throwing.
        return type.isInstance(extra) ? type.cast(extra) : null;
    }
}
