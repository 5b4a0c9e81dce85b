/*
 * Shows one merchant's details on a translucent full-screen page, using the shopId passed in the
 * launching Intent. onCreate reads the id, binds the views and listeners, and then requests the
 * detail from the server. The response fills the text and images and is kept in shopBean, which
 * the pay button needs before it can open the payment screen with the merchant name. The phone
 * number is underlined and opens the dialer when tapped.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.ShopBean;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.devin.util.ImageLoader;
import com.lib.common.activity.BaseActivity;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.Map;

public class ShopDetailActivity extends BaseActivity {

    private ImageView ivImg;
    private ImageView ivClose;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvPhone;
    private ImageView ivLogo;
    private TextView tvDesc;
    private TextView tvPrice;
    private Button btn;
    /**
     * Comes only from the "shopId" extra set by startShopDetailActivity. If the activity is
     * started another way it is null and is sent as the supplier_id as is.
     */
    private String shopId;
    /**
     * Stays null until the detail response arrives, and the pay button's handler checks it first.
     */
    private ShopBean shopBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_shop_detail);
        shopId = getIntent().getStringExtra("shopId");

        initView();
        setListener();
        getShopDetail();

    }

    /**
     * The extra key used here must match the one read in onCreate, or the detail request is sent
     * without an id.
     */
    public static void startShopDetailActivity(Activity activity, String shopId) {
        Intent intent = new Intent(activity, ShopDetailActivity.class);
        intent.putExtra("shopId", shopId);
        activity.startActivity(intent);
    }

    /**
     * 得到组件
     */
    private void initView() {
        ivImg = findViewById(R.id.iv_img);
        ivClose = findViewById(R.id.iv_close);
        tvName = findViewById(R.id.tv_name);
        tvAddress = findViewById(R.id.tv_address);
        tvPhone = findViewById(R.id.tv_phone);
        ivLogo = findViewById(R.id.iv_logo);
        tvPrice = findViewById(R.id.tv_price);
        tvDesc = findViewById(R.id.tv_desc);
        btn = findViewById(R.id.btn);
    }

    /**
     * 设置点击事件
     */
    protected void setListener() {
        super.setListener();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the pay button before the detail has loaded, or after the load failed,
                // do nothing because there is no merchant name to pass on yet.
                if (shopBean != null) {
                    PayActivity.startPayActivity(currActivity, shopId, shopBean.supplier_name);
                }
            }
        });
    }

    /**
     * 得到商户详情
     */
    private void getShopDetail() {
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("supplier_id", shopId)
                .build();

        ServiceManager.getApiService().getShopDetail(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity, false))
                .subscribe(new CommonObserver<ShopBean>() {
                    @Override
                    public void onSuccess(final ShopBean bean) {
                        // The bean is stored before the views are filled so the pay button can use
                        // it as soon as this callback returns.
                        shopBean = bean;
                        tvName.setText(bean.supplier_name);
                        tvAddress.setText(bean.address);
                        tvPhone.setText(bean.phone);
                        ImageLoader.loadRound(bean.logo, ivLogo, 8);
                        tvDesc.setText(bean.huodong);
                        tvPrice.setText(bean.money);
                        ImageLoader.load(bean.background, ivImg);

                        tvPhone.getPaint().setUnderlineText(true);
                        // The dial listener is attached only once the data is known, so tapping
                        // the phone line before loading has no effect.
                        tvPhone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //用intent启动拨打电话
                                Uri uri = Uri.parse("tel:" + bean.phone);
                                Intent intent = new Intent();
                                // ACTION_DIAL opens the dialer with the number filled in and does
                                // not place the call itself, so no call permission is needed.
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }
                });

    }
}
