/*
 * Adapter that fills an item_order row from each OrderBean: a rounded logo, creation time, order
 * number, name, the paid amount behind a fixed prefix, and fanli as given.
 */
package com.base.app1008.client.adapter;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.OrderBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.devin.util.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {

    public OrderAdapter(List<OrderBean> data) {
        super(R.layout.item_order, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderBean item) {
        ImageLoader.loadRound(item.logo, helper.getView(R.id.iv_img), 8);
        helper.setText(R.id.tv_time, item.create_time);
        helper.setText(R.id.tv_no, item.order_num);
        helper.setText(R.id.tv_name, item.name);
        // total_money is joined onto the prefix, so "25.00" shows as "支付 ¥ 25.00".
        helper.setText(R.id.tv_pay_money, "支付 ¥ "+item.total_money);
        helper.setText(R.id.tv_fanli_money, item.fanli);
    }
}
