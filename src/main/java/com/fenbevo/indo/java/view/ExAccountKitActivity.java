/*
 * Extends the Account Kit phone verification screen so it can fall back to the app's login screen.
 * An event hook counts verification starts, records the time of the latest one, and sends the user
 * to LoginActivity on an error or a jumpToSmsLogin event. A handler started in onCreate checks
 * every two seconds. Once a minute has passed since the last start, it shows a dialog that offers
 * either the login screen or going back. onDestroy stops that polling.
 */
package com.fenbevo.indo.java.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenbevo.indo.java.view.login.LoginActivity;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.fbilqwih.ukahipfq.R;

public class ExAccountKitActivity extends AccountKitActivity {
    /**
     * Stays at zero until the first onStarted event. This keeps the dialog from showing before any
     * verification has begun, since a startTime of zero would already look older than a minute.
     */
    int smsEventCount = 0;
    private long startTime = 0;
    private Handler handler;
    private Dialog retryDialog = null;

    private void openLoginScreen() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void a(String event, String params) {
        // The parent's handling runs first, and the branches here only add behaviour; onSuccess
        // and onCancel add nothing.
        super.a(event, params);
        if ("onStarted".equals(event)) {
            smsEventCount++;
            startTime = System.currentTimeMillis();
        } else if ("onSuccess".equals(event)) {
        } else if ("onError".equals(event)) {
            openLoginScreen();
            finish();
        } else if ("onCancel".equals(event)) {
        } else if ("jumpToSmsLogin".equals(event)) {
            openLoginScreen();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check compares against the most recent onStarted time, so each new start
                // resets the one-minute wait.
                if (System.currentTimeMillis() - startTime >= 60 * 1000 && smsEventCount > 0) {
                    // 验证码60秒未收到时提示重新获取
                    if (retryDialog != null && retryDialog.isShowing()) {
                        handler.postDelayed(this, 2000);
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder( ExAccountKitActivity.this);
                    retryDialog = builder.setTitle(R.string.sf)
                            .setMessage("Tidak menerima SMS?")
                            .setPositiveButton("Dapatkan pesan teks", (dialog, which) -> {
                                    dialog.dismiss();
                                        openLoginScreen();
                                    finish();
                            })
                            .setNegativeButton("Memperoleh kembali SMS",  (dialog, which) ->{
                                    dialog.dismiss();
                                    onBackPressed();
                            })
                            .setCancelable(true).create();
                    retryDialog.show();
                }
                handler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending check so it cannot run after the activity is gone and build a dialog
        // on a destroyed window.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }


}
