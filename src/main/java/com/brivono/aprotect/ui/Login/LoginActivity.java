/*
 * Login screen. login() checks both fields locally, then posts phone and password to the login
 * endpoint under a loading dialog. On success it stores the parsed ResLogin in UserManager, posts
 * eb_load_user_info on EventBus and finishes. On failure it closes the dialog and shows the
 * server's message.
 */
package com.brivono.aprotect.ui.Login;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivono.aprotect.R;
import com.brivono.aprotect.base.BaseActivity;
import com.brivono.aprotect.model.MessageEvent;
import com.brivono.aprotect.model.UserManager;
import com.brivono.aprotect.model.response.ResLogin;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.LoadingDialog;

/**
 * Logs in with phone and password, tells the tabs to reload and closes.
 */
public class LoginActivity extends BaseActivity {
    public EditText phoneInput;
    public EditText passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneInput = findViewById(R.id.login_phone);
        passwordInput = findViewById(R.id.login_password);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    public final void login() {
        // Only the phone is trimmed; the password is sent as typed, spaces included.
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // The phone is checked first, so with both fields empty only the phone prompt shows.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.toast_input_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.toast_input_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismissed in both callbacks, so neither outcome leaves it showing.
        Dialog loadingDialog = LoadingDialog.show(this, getString(R.string.loading));
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        ApiClient.post(this, "https://api.example/api/v5/user/login", params, new ApiCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(loadingDialog);
                // Stored before the event is posted, so subscribers that reload on it read the new
                // user.
                UserManager.getInstance().setUserManagerFromResLogin(JSON.parseObject(data, ResLogin.class));
                // The tabs stay registered while this screen is on top
                EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
                finish();
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                LoadingDialog.dismiss(loadingDialog);
                // The screen stays open with its inputs kept, so the user can retry.
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
