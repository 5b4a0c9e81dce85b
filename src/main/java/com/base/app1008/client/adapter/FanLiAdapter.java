/*
 * Adapter that binds each FanLiBean to an item_fanli row, copying order number, fanli, creation
 * time and total money into four text views unchanged, so any formatting must already be in the
 * strings.
 */
package com.base.app1008.client.adapter;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.FanLiBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class FanLiAdapter extends BaseQuickAdapter<FanLiBean, BaseViewHolder> {

    public FanLiAdapter(List<FanLiBean> data) {
        super(R.layout.item_fanli, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FanLiBean item) {
        helper.setText(R.id.tv_no, item.order_num);
        helper.setText(R.id.tv_fanli, item.fanli);
        helper.setText(R.id.tv_time, item.create_time);
        helper.setText(R.id.tv_money, item.total_money);
    }
}
