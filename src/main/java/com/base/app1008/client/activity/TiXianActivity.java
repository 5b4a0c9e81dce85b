/*
 * Screen that shows the user's fanli balance, lets them pick a saved bank card and submits a typed
 * amount to the tixian endpoint. onCreate binds views, wires listeners, then starts the profile
 * request. The chosen card comes back through onActivityResult as request code 1 from
 * BankCardListActivity and is kept in bankCardBean, which the submit button checks before calling
 * tiXian. The title bar's right-hand text starts pap_agree_apply, whose returned gateway_url is
 * opened with an ACTION_VIEW intent. Each request passes through ResultTransformer and is bound to
 * the activity lifecycle, so its subscription ends when the activity is destroyed.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.BankCardBean;
import com.base.app1008.client.bean.OpenAccountBean;
import com.base.app1008.client.bean.PersonProfile;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.UserInfoManager;
import com.devin.util.ToastUtils;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.Map;

public class TiXianActivity extends BaseTitleActivity {

    /**
     * Starts the screen with a plain intent and no extras, so all its state comes from the profile
     * request and the card picker.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, TiXianActivity.class));
    }


    private LinearLayout llBank;
    private TextView tvBank;
    private TextView tvMyMoney;
    private Button btn;
    /**
     * Holds the card returned by the picker; it stays null until onActivityResult delivers one,
     * and the submit handler stops while it is null.
     */
    BankCardBean bankCardBean;
    private EditText etMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian);
        initView();
        setListener();
        getProfile();
    }

    private void initView() {
        llBank = findViewById(R.id.ll_bank);
        tvBank = findViewById(R.id.tv_bank);
        etMoney = findViewById(R.id.et_money);
        tvMyMoney = findViewById(R.id.tv_my_money);
        btn = findViewById(R.id.btn);
        // setListener dereferences llBank, btn and this right-hand text view, so initView must run
        // before it in onCreate.
        titleBarView.getTvRight().setVisibility(View.VISIBLE);
        titleBarView.getTvRight().setText("提现签约");

    }

    @Override
    protected void setListener() {
        super.setListener();
        llBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 must match the check in onActivityResult, or the picked card is
                // ignored.
                BankCardListActivity.startActivity(currActivity, 1);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: card chosen, amount not empty, no leading or trailing dot;
                // the first failure shows a toast and returns without sending anything.
                if (bankCardBean == null) {
                    ToastUtils.show("请先添加银行卡");
                    return;
                }
                String money = etMoney.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    ToastUtils.show("请输入金额");
                    return;
                }
                // For example ".5" and "12." stop here, while "12.5" passes and is sent as the raw
                // text.
                if (money.startsWith(".") || money.endsWith(".")) {
                    ToastUtils.show("请输入正确的金额");
                    return;
                }
                tiXian(money);
            }
        });
        titleBarView.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pap_agree_apply();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 is handled; a cancelled picker leaves the previous
        // card, or null, in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                bankCardBean = (BankCardBean) data.getSerializableExtra("bankCard");
                // With type "X" and last_card "1234" the label reads "X(**** 1234)".
                tvBank.setText(bankCardBean.type + "(**** " + bankCardBean.last_card + ")");
            }
        }
    }


    /**
     * Fetches the current user's profile by member id, sent under the key membe_id as written, and
     * writes its fanli into the balance label; unlike the other two requests it does not compose
     * DialogTransformer.
     */
    private void getProfile() {
        Map<String, Object> params = new ParamsBuilder()
                .put("membe_id", UserInfoManager.getUId())
                .build();
        ServiceManager.getApiService().userdetail(params)
                .compose(bindToLifecycle())
                .compose(ResultTransformer.transformer())
                .subscribe(new CommonObserver<PersonProfile>() {
                    @Override
                    public void onSuccess(PersonProfile data) {
                        // fanli is joined as a string; a null value would show as the text "null".
                        tvMyMoney.setText("我的返利（可提现金额）：¥"+data.fanli);
                    }
                });
    }

    /**
     * Posts the raw amount string and the selected card's id; the click handler has already made
     * sure bankCardBean is not null. On success it toasts and finishes the screen; errors go to
     * CommonObserver's default handling.
     */
    private void tiXian(String money) {
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("money", money)
                .put("bank_id", bankCardBean.id)
                .build();

        ServiceManager.getApiService().tixian(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        ToastUtils.show("提现申请成功");
                        finish();
                    }
                });
    }

    /**
     * Requests a gateway for the current uid with user_type fixed to "1", then hands the returned
     * gateway_url to whatever app handles ACTION_VIEW for that URI.
     */
    private void pap_agree_apply() {

        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("user_type", "1")
                .put("uid", UserInfoManager.getUId())
                .build();

        ServiceManager.getApiService().pap_agree_apply(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<OpenAccountBean>() {
                    @Override
                    public void onSuccess(OpenAccountBean result) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(result.gateway_url));
                        startActivity(intent);
                    }
                });
    }
}
