/*
 * Abstract adapter for saved bank cards. Each row shows the card's type, its last_card digits and
 * a fixed card-kind label, and the delete icon forwards that row's bean to delCard.
 */
package com.base.app1008.client.adapter;

import android.view.View;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.BankCardBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BankCardAdapter extends BaseQuickAdapter<BankCardBean, BaseViewHolder> {

    public BankCardAdapter(List<BankCardBean> data) {
        super(R.layout.item_bank_card, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BankCardBean item) {
        helper.setText(R.id.tv_bank_name, item.type);
        helper.setText(R.id.tv_bank_card_no, item.last_card);
        helper.setText(R.id.tv_bank_type, "储蓄卡");

        helper.getView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delCard(item);
            }
        });
    }

    /**
     * Called from a row's delete icon with that row's bean; what removal means is left to the
     * subclass.
     */
    public abstract void delCard(BankCardBean item);
}
