/*
 * Collects a real name and an account, requires both to be non-empty, and sends them with the
 * current user id to the userupdate API. The success toast, RESULT_OK and finish follow only when
 * the request succeeds. A caller that started this screen with a request code can therefore tell a
 * completed bind from the user backing out.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.base.app1008.client.R;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.UserInfoManager;
import com.devin.util.ToastUtils;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.rxjava.observable.BindEventTransformer;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;

import java.util.Map;

public class BindAliPayActivity extends BaseTitleActivity {

    private EditText etName;
    private EditText etAccount;
    private Button btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_ali_pay);

        setTitleText("绑定支付宝");

        initView();
        setListener();
    }

    public static void startActivity(Activity activity, int request) {
        activity.startActivityForResult(new Intent(activity, BindAliPayActivity.class), request);
    }

    private void initView() {
        etName = findViewById(R.id.et_name);
        etAccount = findViewById(R.id.et_account);
        btnSure = findViewById(R.id.btn_sure);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Name is checked before account. The first empty field shows its toast, and no request is
        // sent.
        btnSure.setOnClickListener(view -> {
            String name = etName.getText().toString();
            String account = etAccount.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("请输入真实姓名");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                ToastUtils.show("请输入支付宝账号");
                return;
            }

            bindAliPay();
        });
    }

    /**
     * Builds the parameter map from the stored user id and the current field text, under the keys
     * membe_id, zhifubao_name and zhifubao.
     */
    private void bindAliPay() {
        String name = etName.getText().toString();
        String account = etAccount.getText().toString();
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("membe_id", UserInfoManager.getUId())
                .put("zhifubao_name", name)
                .put("zhifubao", account)
                .build();

        // The request goes through the same ResultTransformer and DialogTransformer as the
        // add-card screen. Here BindEventTransformer, given currActivity, is used in place of
        // bindUntilEvent. Only success is handled in this class.
        ServiceManager.getApiService().userupdate(params)
                .compose(BindEventTransformer.transformer(currActivity))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        ToastUtils.show("绑定成功");
                        // Set before finish so the result reaches the caller's onActivityResult.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }
}
