/*
 * Signs a user in with phone and password and links to password reset, registration and the
 * privacy text. The sign-in button checks both fields and the privacy checkbox before login sends
 * one request. On success the returned user info is saved through UserInfoManager, MainActivity
 * starts, and this screen finishes so that back does not return to it.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.base.app1008.client.R;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.UserInfo;
import com.base.app1008.client.util.UserInfoManager;
import com.devin.util.ToastUtils;
import com.lib.common.activity.BaseActivity;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.Map;

public class LoginActivity extends BaseActivity {

    private EditText etPhone;
    private EditText etPwd;
    private TextView tvForgetPwd;
    private CheckBox checkbox;
    private Button btnSure;
    private TextView tvReg;
    private TextView tvPrivacy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        setListener();
        // Draws the register and privacy links underlined to mark them as tappable; setFlags
        // replaces the paint's flags rather than adding to them.
        tvReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    public static void startLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));

    }

    private void initView() {
        etPhone = findViewById(R.id.et_phone);
        etPwd = findViewById(R.id.et_pwd);
        tvForgetPwd = findViewById(R.id.tv_forget_pwd);
        checkbox = findViewById(R.id.checkbox);
        btnSure = findViewById(R.id.btn_sure);
        tvReg = findViewById(R.id.tv_reg);
        tvPrivacy = findViewById(R.id.tv_privacy);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset opens on top of login; after a successful reset, ForgetPwdActivity
                // finishes itself and starts a fresh LoginActivity.
                ForgetPwdActivity.startForgetPwdActivity(currActivity);
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                // Checks stop at the first failure: empty phone, then empty password, then an
                // unticked privacy box, each with its own prompt.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号");
                    return;
                }
                String pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show("请输入密码");
                    return;
                }
                // The request is never sent unless the privacy checkbox is ticked.
                if (!checkbox.isChecked()) {
                    ToastUtils.show("请先同意隐私政策");
                    return;
                }
                login(phone, pwd);
            }
        });
        tvReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.startRegisterActivity(currActivity);
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is also HtmlContentActivity's default when no type is given.
                HtmlContentActivity.startHtmlContentActivity(currActivity, 1);
            }
        });
    }

    private void login(String phone, String pwd) {
        // Sends the raw field text under mobile and password.
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("mobile", phone)
                .put("password", pwd)
                .build();
        ServiceManager.getApiService().loginForPwd(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity, false))
                .subscribe(new CommonObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo responseData) {
                        // User info is stored before the main screen opens, so it is in place when
                        // that screen starts.
                        UserInfoManager.getInstance().saveUserInfo(responseData);
                        MainActivity.startMainActivity(currActivity);
                        currActivity.finish();
                    }
                });
    }


}
