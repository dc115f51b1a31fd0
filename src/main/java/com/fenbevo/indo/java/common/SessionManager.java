/*
 * Reads and writes the session token in PreferenceHelper through the application context, so it
 * works without a caller context. isLoggedIn only tests that a token is stored.
 */
package com.fenbevo.indo.java.common;

import com.fenbevo.indo.java.app.LoanApplication;
import com.fenbevo.indo.java.widget.PreferenceHelper;

/**
 * The logged-in session: the token the server gave at login, kept in the preferences.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Fetched on every call, so it needs LoanApplication.onCreate to have run.
     */
    private PreferenceHelper preferences() {
        return PreferenceHelper.getInstance(LoanApplication.getInstance());
    }

    public boolean isLoggedIn() {
        return getToken() != null;
    }

    public String getToken() {
        return preferences().getString("session_token");
    }

    public void setToken(String token) {
        preferences().putString("session_token", token);
    }
}
