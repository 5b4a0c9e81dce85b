/*
 * Lets the user pay a merchant an amount they type in. The merchant id and name arrive in the
 * intent. The button checks the amount text and opens a pay-type dialog; the chosen type and the
 * amount are sent to create an order. The server's reply selects one of four routes: an Alipay SDK
 * call, an Alipay H5 page in the embedded WebView, or one of two WeChat Pay calls. Alipay
 * completion and a local WX_PAY_COMPLETE broadcast both lead to checkPayState. On a paid status it
 * posts an OrderUpdateEvent, opens the completion screen and closes this one.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.alipay.AliPayHelper;
import com.app.alipay.OnPayListener;
import com.app.weixin.pay.WXPayHelper;
import com.base.app1008.client.R;
import com.base.app1008.client.bean.PayInfo;
import com.base.app1008.client.bean.PayResultBean;
import com.base.app1008.client.dialog.PayTypeDialog;
import com.base.app1008.client.event.OrderUpdateEvent;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.devin.util.ToastUtils;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 付款
 */
public class PayActivity extends BaseTitleActivity {
    private EditText etMoney;
    private Button btn;

    private PayTypeDialog payTypeDialog;

    /**
     * Merchant id from the intent, sent as supplier_id when an order is created.
     */
    private String shopId;
    /**
     * Set only by the two WeChat routes, before the SDK call. The broadcast receiver reads the
     * order id from this field, not from the broadcast.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        shopId = getIntent().getStringExtra("shopId");
        setTitleText(getIntent().getStringExtra("shopName"));
        initView();
        setListener();
        // Registered in onCreate so the receiver is in place before any WeChat payment starts.
        // onDestroy unregisters the same receiver.
        regWXPay();
    }

    public static void startPayActivity(Activity activity,String shopId,String shopName) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("shopId",shopId);
        intent.putExtra("shopName",shopName);
        activity.startActivity(intent);
    }

    private WebView webView;
    private void initView() {
        etMoney = findViewById(R.id.et_money);
        btn = findViewById(R.id.btn);

        webView = findViewById(R.id.webView);
    }

    @Override
    protected void setListener() {
        super.setListener();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String money = etMoney.getText().toString();
                // Only empty text and the two ends are checked. For example, "" and ".5" and "5."
                // are rejected, while "5.5" passes.
                if(TextUtils.isEmpty(money)) {
                    ToastUtils.show("请输入金额");
                    return;
                } else if(money.startsWith(".") || money.endsWith(".")) {
                    ToastUtils.show("请输入正确的金额");
                    return;
                }
                // A new dialog is built on each click and kept in payTypeDialog so that onDestroy
                // can dismiss it.
                payTypeDialog = new PayTypeDialog(currActivity) {
                    @Override
                    public void payClick(int payType) {
                        // The amount sent is read from the field again at the moment a pay type is
                        // chosen.
                        String money = etMoney.getText().toString();
                        createOrder(money,payType);
                    }
                };
                payTypeDialog.setMoney(money);
                payTypeDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(payTypeDialog != null) {
            payTypeDialog.dismiss();
        }

        // Pairs with regWXPay; after this, broadcasts no longer reach this destroyed activity.
        LocalBroadcastManager.getInstance(currActivity).unregisterReceiver(wxPayBR);
    }

    private void createOrder(String money,int payway) {
        Map<String,Object> params = ParamsBuilder.newInstance()
                .put("supplier_id",shopId)
                .put("total_money",money)
                .put("way",payway)
                .build();
        ServiceManager.getApiService().orderinsert(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.<PayInfo>transformer())
                .compose(DialogTransformer.<PayInfo>transformer(currActivity))
                .subscribe(new CommonObserver<PayInfo>() {
                    @Override
                    public void onSuccess(PayInfo obj) {
                        // The route follows the paytype in the server's reply, not the type the
                        // user picked. Values other than 1 to 4 match no case, so nothing happens.
                        switch (obj.paytype) {
                            case 1://微信支付
                                wxPay(obj);
                                break;
                            case 2://支付宝支付
                                alipay(obj);
                                break;
                            case 3://支付宝支付,使用H5
                                alipay2(obj);
                                break;
                            case 4://微信支付
                                wxPay2(obj);
                                break;
                        }
                    }
                });
    }

    private void alipay(final PayInfo payInfo) {
        AliPayHelper alipay = new AliPayHelper();
        alipay.setOnPayListener(new OnPayListener() {
            @Override
            public void payCompleted() {
                // The Alipay SDK route passes the order id straight from the PayInfo, so it does
                // not use the orderId field.
                checkPayState(payInfo.orderid);
            }
        });
        alipay.startPay(currActivity, payInfo.paystr);
    }

    /** 调用webView打开支付宝 */
    private void alipay2(PayInfo payInfo) {
        webView.loadUrl(payInfo.paystr);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("alipays://platformapi")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    webView.loadUrl(url);
                }
                return false;
            }
        });
    }

    /** 调用微信支付 */
    private void wxPay(PayInfo payInfo) {
        orderId = payInfo.orderid;
        // This method does not report completion; the result comes back through the
        // WX_PAY_COMPLETE broadcast handled by wxPayBR.
        WXPayHelper.startWxPay(currActivity, payInfo.paystr);
    }

    /** 调用微信支付(第二种方式) */
    private void wxPay2(PayInfo payInfo) {
        orderId = payInfo.orderid;
        WXPayHelper.startWxPay2(currActivity,payInfo.paystr);
    }

    /** 注意微信支付前需要注册消息接收 */
    private void regWXPay() {
        LocalBroadcastManager.getInstance(currActivity).registerReceiver(wxPayBR,new IntentFilter("WX_PAY_COMPLETE"));
    }
    private final BroadcastReceiver wxPayBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("WX_PAY_COMPLETE".equals(intent.getAction())) {
                // Uses the orderId saved by wxPay or wxPay2. If neither has run, it is null.
                checkPayState(orderId);
            }
        }
    };

    /** 查询订单状态 */
    private void checkPayState(final String orderId) {
        Map<String,Object> params = ParamsBuilder.newInstance()
                .put("id",orderId)
                .build();
        ServiceManager.getApiService().getPayStatus(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.<PayResultBean>transformer())
                .compose(DialogTransformer.<PayResultBean>transformer(currActivity))
                .subscribe(new CommonObserver<PayResultBean>() {
                    @Override
                    public void onSuccess(PayResultBean obj) {
                        // Only order_status "1" counts as paid. Any other value, including null,
                        // shows a failure toast and leaves this screen open.
                        if(TextUtils.equals(obj.order_status,"1")) {
                            // Posted before navigating so that other screens can react to this
                            // order. finish then takes the pay screen off the back stack.
                            EventBus.getDefault().post(new OrderUpdateEvent(orderId));
                            PayCompletedActivity.startPayCompletedActivity(currActivity,orderId);
                            finish();
                        } else {
                            ToastUtils.show("支付失败");
                        }
                    }
                });
    }
}
