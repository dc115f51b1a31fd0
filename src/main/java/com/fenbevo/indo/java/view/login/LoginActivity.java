/*
 * Two-step phone login: the send-code button asks the server to text a code, and submit sends the
 * phone and code to login. A returned token is stored through SessionManager and the screen
 * closes, while errors show a toast. The activity uses no presenter and finds its views with
 * findViewById in init.
 */
package com.fenbevo.indo.java.view.login;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.fbilqwih.ukahipfq.R;
import com.fenbevo.indo.java.app.base.BaseActivity;
import com.fenbevo.indo.java.app.base.presenter.BasePresenterContract;
import com.fenbevo.indo.java.common.SessionManager;
import com.fenbevo.indo.java.common.network.ApiClient;
import com.fenbevo.indo.java.util.ViewClickHelper;
import com.fenbevo.indo.java.widget.toast.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Log in with the phone number and the code the server sends by SMS; the session token is kept.
 */
public class LoginActivity extends BaseActivity {

    private EditText phoneView;

    private EditText codeView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected BasePresenterContract initPresenterImpl() {
        return null;
    }

    @Override
    public void init() {
        phoneView = findViewById(R.id.login_phone);
        codeView = findViewById(R.id.login_code);
        ViewClickHelper.setOnClick(this, R.id.login_send_code, v -> sendCode());
        ViewClickHelper.setOnClick(this, R.id.login_submit, v -> login());
    }

    private String phone() {
        String phone = phoneView.getText().toString().trim();
        // An empty number shows a toast but is still returned; callers test isEmpty and skip the
        // request.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.login_phone_required);
        }
        return phone;
    }

    private void sendCode() {
        String phone = phone();
        if (!phone.isEmpty()) {
            // Send failures show login_failed without being logged.
            ApiClient.get().sendSmsCode(phone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sent -> ToastUtils.show(R.string.login_code_sent),
                            e -> ToastUtils.show(R.string.login_failed));
        }
    }

    private void login() {
        String phone = phone();
        if (!phone.isEmpty()) {
            // The code is sent as typed after trimming, so an empty code still goes to the server.
            ApiClient.get().login(phone, codeView.getText().toString().trim())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(token -> {
                        // The token is stored before finish, so the screen that resumes sees the
                        // user as logged in.
                        SessionManager.getInstance().setToken(token);
                        finish();
                    }, e -> {
                        Log.w("LoginActivity", "login failed", e);
                        ToastUtils.show(R.string.login_failed);
                    });
        }
    }
}
