/*
 * Runs the sign-up screen: one tap requests an SMS verification code, and another submits the
 * registration form. Both calls go through the same API chain: they are bound to the activity's
 * destroy event, passed through the shared result and dialog transformers, and handled in a
 * CommonObserver. A successful code request starts a 60-second countdown that disables the send
 * label, and a successful registration closes this screen and opens the login screen. The field
 * references are filled in initView(), which onCreate runs before setListener() so the listeners
 * can read them.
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

public class RegisterActivity extends BaseTitleActivity {

    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private EditText etPwd;
    private EditText etVipCode;
    private Button btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        setListener();
    }

    public static void startRegisterActivity(Activity activity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 得到组件
     */
    private void initView() {
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        tvSendCode = findViewById(R.id.tv_send_code);
        etPwd = findViewById(R.id.et_pwd);
        etVipCode = findViewById(R.id.et_vip_code);
        btnSure = findViewById(R.id.btn_sure);
    }

    /**
     * 设置点击事件
     */
    protected void setListener() {
        super.setListener();
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code request only needs a non-empty phone number; when it is empty the toast
                // is shown and no network call is made.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show("请输入手机号");
                    return;
                }
                yzm();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order phone, code, password, and the first empty field
                // stops the submit with its own toast. The etVipCode field is not checked, so it
                // can be sent as an empty string.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(etCode.getText().toString())) {
                    ToastUtils.show("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(etPwd.getText().toString())) {
                    ToastUtils.show("请输入密码");
                    return;
                }
                reg();
            }
        });

    }

    /**
     * 注册
     */
    private void reg() {
        String mobile = etPhone.getText().toString();
        String code = etCode.getText().toString();
        String pwd = etPwd.getText().toString();
        String vipCode = etVipCode.getText().toString();

        // The four inputs are sent under the server keys mobile, code, password and card_num, read
        // as plain strings with no trimming.
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("mobile", mobile)
                .put("code", code)
                .put("password", pwd)
                .put("card_num", vipCode)
                .build();
        // bindUntilEvent(DESTROY) drops the response if the screen is gone, so onSuccess never
        // runs on a destroyed activity.
        ServiceManager.getApiService().register(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity, false))
                .subscribe(new CommonObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // finish() only schedules this activity to close, so currActivity can
                        // still launch the login screen, and the register screen does not stay on
                        // the back stack.
                        finish();
                        LoginActivity.startLoginActivity(currActivity);
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void yzm() {
        String mobile = etPhone.getText().toString();
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("mobile", mobile)
                .build();
        ServiceManager.getApiService().getVerifyCode(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity, false))
                .subscribe(new CommonObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // The countdown starts only after the code request succeeds, so a failed
                        // request leaves the send label clickable.
                        timeDown();
                    }

                });
    }

    /**
     * 获取到验证码
     * 倒计时
     */
    private void timeDown() {
        // interval(0, 1s) emits 0 at once and then once per second, and take(60) limits it to the
        // values 0 through 59. The label therefore reads 60s, 59s and so on down to 1s, and
        // onComplete fires after the sixtieth value. The destroy binding stops the ticks so the
        // views are not touched after the screen closes.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60)//此行代码进行次数的配置
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        tvSendCode.setText("重新发送(" + (60 - aLong) + "s)");
                        // Keeping the label disabled on every tick means taps during the countdown
                        // do not fire the click listener, so no second code request is sent.
                        tvSendCode.setEnabled(false);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Once the countdown completes, the original text is restored and the
                        // label is enabled again for a new request.
                        tvSendCode.setText("发送验证码");
                        tvSendCode.setEnabled(true);
                    }
                });
    }
}
