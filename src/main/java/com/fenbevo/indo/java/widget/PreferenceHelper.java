/*
 * Wraps one private SharedPreferences file holding string and boolean values. Every getInstance
 * call builds a new helper, but all of them open the same file through the application context, so
 * they see the same data.
 */
package com.fenbevo.indo.java.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class PreferenceHelper {

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("fenbevo_preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, and a get right after it already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false, the same as a stored false; contains tells the two apart.
        return preferences.getBoolean(key, false);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
