/*
 * Holds only a preference key, which MessageNotifier reads to detect new messages.
 */
package com.fenbevo.indo.java.broadcast;

public class InstallReferrerReceiver {
    /** Preference key of the latest server message. */
    public static final String MESSAGE_KEY = "install_referrer_message";
}
