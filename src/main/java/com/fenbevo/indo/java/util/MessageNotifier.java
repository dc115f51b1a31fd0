/*
 * Fetches the message list off the main thread, then on the main thread compares the last entry
 * with the one stored under MESSAGE_KEY. When they differ, it sets a flag, refreshes the menu and
 * calls the listener. Setting the listener before check lets the first answer reach it.
 */
package com.fenbevo.indo.java.util;

import android.app.Activity;
import android.util.Log;

import com.fenbevo.indo.java.bean.BannerMessageDto;
import com.fenbevo.indo.java.broadcast.InstallReferrerReceiver;
import com.fenbevo.indo.java.common.network.ApiClient;
import com.fenbevo.indo.java.widget.PreferenceHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks the server for its messages. A latest message other than the one last stored is new: it
 * sets "has_new_message", refreshes the menu and is handed to the listener.
 */
public class MessageNotifier {

    public interface Listener {
        void onMessage(String message);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void check(final Activity activity) {
        ApiClient.get().messages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> {
                    // An empty list or a failed request changes nothing.
                    if (messages.isEmpty()) {
                        return;
                    }
                    // The list's last element is taken as the latest message.
                    String latest = messages.get(messages.size() - 1).content;
                    PreferenceHelper preferences = PreferenceHelper.getInstance(activity);
                    // check only reads MESSAGE_KEY. Until that key holds the latest content, every
                    // check reports the same message again.
                    if (latest != null && !latest.equals(preferences.getString(InstallReferrerReceiver.MESSAGE_KEY))) {
                        preferences.putBoolean("has_new_message", true);
                        // The options menu is rebuilt only after the flag has been stored.
                        activity.invalidateOptionsMenu();
                        if (listener != null) {
                            listener.onMessage(latest);
                        }
                    }
                }, e -> Log.w("MessageNotifier", "check failed", e));
    }
}
