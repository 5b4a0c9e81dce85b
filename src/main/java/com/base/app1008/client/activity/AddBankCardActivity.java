/*
 * Collects a cardholder's name, card number, chosen bank and phone number, checks that none is
 * empty, and posts them to the add-card API. The bank field is filled by picking from a fixed list
 * dialog. On success the activity returns RESULT_OK to the screen that started it for a result,
 * opens the gateway URL from the response, and closes.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.OpenAccountBean;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.devin.util.DialogUtils;
import com.devin.util.ToastUtils;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.Map;

public class AddBankCardActivity extends BaseTitleActivity {

    private EditText etName;
    private EditText etCardNo;
    private TextView tvBankName;
    private EditText etPhone;
    private Button btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);

        setTitleText("添加银行卡");

        initView();
        setListener();
    }

    /**
     * The caller gets the outcome in its onActivityResult under the given request code. RESULT_OK
     * is set only after the card is added.
     */
    public static void startActivity(Activity activity, int request) {
        activity.startActivityForResult(new Intent(activity, AddBankCardActivity.class), request);
    }

    private void initView() {
        etName = findViewById(R.id.et_name);
        etCardNo = findViewById(R.id.et_card_no);
        tvBankName = findViewById(R.id.tv_bank_name);
        etPhone = findViewById(R.id.et_phone);
        btnSure = findViewById(R.id.btn_sure);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order name, card number, bank, phone. The first empty field
                // shows its own toast and stops the handler, so one tap gives at most one message.
                String name = etName.getText().toString();
                String bankName = tvBankName.getText().toString();
                String cardNo = etCardNo.getText().toString();
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show("请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(cardNo)) {
                    ToastUtils.show("请输入卡号");
                    return;
                }
                // In this class the bank text changes only through showSelectDialog, so an empty
                // value means nothing has been picked yet.
                if (TextUtils.isEmpty(bankName)) {
                    ToastUtils.show("请选择银行");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号");
                    return;
                }

                addCard();
            }
        });
    }

    /**
     * Reads the fields again instead of taking them from the click handler, so it sends whatever
     * is on screen at that moment. The server keys are name, card, type (carrying the bank name)
     * and mobile.
     */
    private void addCard() {
        String name = etName.getText().toString();
        String bankName = tvBankName.getText().toString();
        String cardNo = etCardNo.getText().toString();
        String phone = etPhone.getText().toString();
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("name", name)
                .put("card", cardNo)
                .put("type", bankName)
                .put("mobile", phone)
                .build();

        // The request is dropped when the activity is destroyed, then passed through
        // ResultTransformer, and a dialog is shown while it runs. Only onSuccess is overridden, so
        // failures are left to CommonObserver.
        ServiceManager.getApiService().addCard(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<OpenAccountBean>() {

                    @Override
                    public void onSuccess(OpenAccountBean bean) {
                        ToastUtils.show("绑定成功");
                        // Set before finish so the caller sees RESULT_OK. BankCardListActivity,
                        // for example, refreshes its list on this result.
                        setResult(Activity.RESULT_OK);
                        // gateway_url comes from the server response, and the intent hands it to
                        // whichever app handles that URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.gateway_url));
                        startActivity(intent);
                        finish();
                    }
                });
    }

    private void showSelectDialog() {
        // The array is final so the listener can index into it. which is the tapped position:
        // tapping the third entry puts bankName[2] into the text field.
        final String[] bankName = {"招商银行", "中国银行", "中国工商银行", "交通银行", "中信银行", "平安银行", "兴业银行",
                "中国光大银行", "中国邮政储蓄银行", "中国建设银行", "中国民生银行", "中国农业银行", "华夏银行"};
        DialogUtils.createItemsDialog(currActivity, bankName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvBankName.setText(bankName[which]);
            }
        }).show();
    }
}
