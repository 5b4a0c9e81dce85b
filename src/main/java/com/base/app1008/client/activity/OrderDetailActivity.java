/*
 * Loads and shows the details of one order. The launcher stores the order id in the intent under
 * orderId. onCreate binds the views first and then requests the order with that id as the id
 * parameter. The success callback writes the merchant name, address, phone, logo, rebate, order
 * number, time, paid amount and pay method into those views. The subscription is cut when the
 * activity is destroyed.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.OrderBean;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.devin.util.ImageLoader;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseTitleActivity {
    private TextView tvName,tvAddress,tvPhone;
    private ImageView ivLogo;

    private TextView tvFanliMoney,tvOrderNo,tvOrderTime,tvPayMoney,tvPayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitleText("订单详情");
        // Must run before orderDetail, because its success callback writes into these fields.
        initView();

        orderDetail();
    }

    public static void startOrderDetailActivity(Activity activity,String orderId) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        // Read back in orderDetail. If the extra is missing, getStringExtra returns null and the
        // request is sent with a null id.
        intent.putExtra("orderId",orderId);
        activity.startActivity(intent);
    }

    private void initView() {
        tvName = findViewById(R.id.tv_name);
        tvAddress = findViewById(R.id.tv_address);
        tvPhone = findViewById(R.id.tv_phone);
        ivLogo = findViewById(R.id.iv_logo);

        tvFanliMoney = findViewById(R.id.tv_fanli_money);
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvOrderTime = findViewById(R.id.tv_order_time);
        tvPayMoney = findViewById(R.id.tv_pay_money);
        tvPayType = findViewById(R.id.tv_pay_type);
    }

    private void orderDetail() {
        Map<String,Object> params = ParamsBuilder.newInstance()
                .put("id",getIntent().getStringExtra("orderId"))
                .build();
        ServiceManager.getApiService().orderDetail(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.<OrderBean>transformer())
                .compose(DialogTransformer.<OrderBean>transformer(currActivity))
                .subscribe(new CommonObserver<OrderBean>() {
                    @Override
                    public void onSuccess(OrderBean obj) {
                        tvName.setText(obj.name);
                        tvAddress.setText(obj.address);
                        tvPhone.setText(obj.phone);

                        // The logo is drawn rounded, with a corner value of 8, into ivLogo.
                        ImageLoader.loadRound(obj.logo,ivLogo,8);

                        // Amounts are shown as the currency sign, three spaces and the raw value.
                        // For example, fanli "5.00" becomes "¥   5.00". The same format is used
                        // for total_money below.
                        tvFanliMoney.setText("¥   "+obj.fanli);
                        tvOrderNo.setText(obj.order_num);
                        tvOrderTime.setText(obj.create_time);
                        tvPayMoney.setText("¥   "+obj.total_money);

                        // Ways "2" and "3" show Alipay; every other value, including null, shows
                        // WeChat Pay.
                        tvPayType.setText(TextUtils.equals(obj.way,"2") || TextUtils.equals(obj.way,"3") ? "支付宝支付" : "微信支付");
                    }
                });
    }

}
