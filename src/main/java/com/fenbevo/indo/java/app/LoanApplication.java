/*
 * Stores the Application in a static field during onCreate; getInstance returns null before that
 * has run.
 */
package com.fenbevo.indo.java.app;

import android.app.Application;

/**
 * Keeps the application context for the helpers that are called without one.
 */
public class LoanApplication extends Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Application getInstance() {
        return instance;
    }
}
