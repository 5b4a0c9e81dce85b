/*
 * Lets a user reset a password by phone. The send-code link requests a verification code and, on
 * success, starts a 60-second countdown. The submit button checks three inputs and sends phone,
 * code and new password in one request. Both calls read the text fields at request time, pass
 * through the same transformer chain and are disposed when the activity is destroyed. A successful
 * reset closes this screen and opens LoginActivity.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.app1008.client.R;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.devin.util.ToastUtils;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ForgetPwdActivity extends BaseTitleActivity {

    private EditText etPhone;
    private EditText etPwd;
    private Button btnSure;
    private EditText etCode;
    private TextView tvSendCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after setContentView, since findViewById looks up views in the
        // inflated layout; setListener then needs those fields to be non-null.
        setContentView(R.layout.activity_forget_pwd);
        initView();
        setListener();
    }

    public static void startForgetPwdActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ForgetPwdActivity.class));
    }

    private void initView() {
        etPhone = findViewById(R.id.et_phone);
        etPwd = findViewById(R.id.et_pwd);
        btnSure = findViewById(R.id.btn_sure);
        etCode = findViewById(R.id.et_code);
        tvSendCode = findViewById(R.id.tv_send_code);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                // Only emptiness is checked; any non-empty phone text is sent to the server as is.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号");
                    return;
                }
                yzm();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order phone, code, password and stop at the first empty one, so
                // each tap shows only one prompt.
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号");
                    return;
                }
                String code = etCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show("请输入验证码");
                    return;
                }
                String pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show("请输入密码");
                    return;
                }
                restPwd();
            }
        });
    }

    private void restPwd() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        String pwd = etPwd.getText().toString();
        // The values are the raw field text, re-read here rather than passed in from the click
        // handler.
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("mobile", phone)
                .put("code", code)
                .put("password", pwd)
                .build();
        ServiceManager.getApiService().resetPwd(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity, false))
                .subscribe(new CommonObserver<Object>() {
                    @Override
                    public void onSuccess(Object responseData) {
                        // Closing this screen before opening login keeps it out of the back stack.
                        ForgetPwdActivity.this.finish();
                        LoginActivity.startLoginActivity(currActivity);
                    }
                });
    }

    private void yzm() {
        String phone = etPhone.getText().toString();
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("mobile", phone)
                .build();
        ServiceManager.getApiService().getVerifyCode(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity, false))
                .subscribe(new CommonObserver<Object>() {
                    @Override
                    public void onSuccess(Object responseData) {
                        // The countdown starts only after the server accepts the code request, so
                        // a failed request leaves the link enabled.
                        timeDown();
                    }
                });
    }

    private void timeDown() {
        // interval(0, 1s) emits 0 at once, then one more value each second; take(60) stops after
        // the 60th value (59), so the label reads 60s down to 1s and onComplete fires about 59
        // seconds after the start.
        Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .take(60)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Example: aLong 0 shows 60s and aLong 59 shows 1s; disabling on each tick
                        // keeps the link from requesting another code mid-countdown.
                        tvSendCode.setText("重新发送(" + (60 - aLong) + "s)");
                        tvSendCode.setEnabled(false);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Restores the original label and re-enables the link once all 60 ticks
                        // have been shown.
                        tvSendCode.setText("发送验证码");
                        tvSendCode.setEnabled(true);
                    }
                });
    }


}
