/*
 * Stand-in for the Account Kit sign-in screen (com.facebook.accountkit.ui), a sign-in service
 * that is not rebuilt here. It reports its events through the protected hook a(event, params):
 * "onStarted" when the screen starts.
 */
package com.facebook.accountkit.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AccountKitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a("onStarted", null);
    }

    protected void a(String event, String params) {
    }
}
