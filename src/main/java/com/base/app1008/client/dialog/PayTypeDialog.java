/*
 * Builds a full-width payment dialog pinned to the bottom of the screen. It shows an amount and
 * turns the checked radio option into a number passed to the subclass's payClick. The constructor
 * runs init first, which sets the layout, finds the views and wires the listeners, and only then
 * changes the window. The views are found during construction, so setMoney works on any dialog
 * built through this constructor.
 */
package com.base.app1008.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.base.app1008.client.R;

//支付dialog
public abstract class PayTypeDialog extends Dialog {

    private ImageView ivClose;
    private TextView tvMoney;
    private RadioButton rbAliPay;
    private RadioButton rbWxPay;
    private RadioButton rbAliPay2;
    private RadioButton rbWxPay2;
    private Button btn;

    public PayTypeDialog(Context context) {
        super(context);
        init();

        // The window attributes are changed only after setContentView, so the width is set to
        // MATCH_PARENT and the gravity to BOTTOM, making the dialog span the screen edge to edge.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void init() {
        setContentView(R.layout.dialog_pay);

        initView();
        setListener();
    }

    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        tvMoney = findViewById(R.id.tv_money);
        rbAliPay = findViewById(R.id.rb_ali_pay);
        rbWxPay = findViewById(R.id.rb_wx_pay);
        rbAliPay2 = findViewById(R.id.rb_ali_pay2);
        rbWxPay2 = findViewById(R.id.rb_wx_pay2);
        btn = findViewById(R.id.btn);
    }

    private void setListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options are tested in this order: rbWxPay gives 1, rbAliPay gives 2 and
                // rbAliPay2 gives 3. Anything else, including rbWxPay2 or no option checked at
                // all, falls through to 4.
                if (rbWxPay.isChecked()) {
                    payClick(1);
                } else if (rbAliPay.isChecked()) {
                    payClick(2);
                } else if (rbAliPay2.isChecked()) {
                    payClick(3);
                } else {
                    payClick(4);
                }
            }
        });
    }

    public void setMoney(String money) {
        tvMoney.setText(money);
    }

    /**
     * Subclasses receive 1 to 4, mapped from the radio buttons as described above.
     */
    public abstract void payClick(int type);
}
