/*
 * Shows the payment result screen; its one button opens the order detail screen for the order id
 * that the launcher passed in.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.base.app1008.client.R;
import com.lib.common.activity.BaseTitleActivity;

/**
 * 付款完成
 */
public class PayCompletedActivity extends BaseTitleActivity {
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_completed);
        setTitleText("支付结果");
        initView();
    }

    public static void startPayCompletedActivity(Activity activity,String orderId) {
        Intent intent = new Intent(activity, PayCompletedActivity.class);
        // Read again on each button click and passed unchanged to OrderDetailActivity.
        intent.putExtra("orderId",orderId);
        activity.startActivity(intent);
    }

    private void initView() {
        // initView both binds the button and attaches its click handler.
        btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailActivity.startOrderDetailActivity(currActivity,getIntent().getStringExtra("orderId"));
            }
        });
    }
}
