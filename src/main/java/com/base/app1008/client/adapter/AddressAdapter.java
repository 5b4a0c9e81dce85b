/*
 * List adapter that shows one AreaBean per item_addr row, filling tv_addr with its class_name; the
 * nested data children are not rendered here.
 */
package com.base.app1008.client.adapter;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.AreaBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class AddressAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

    public AddressAdapter(List<AreaBean> data) {
        super(R.layout.item_addr, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AreaBean item) {
        helper.setText(R.id.tv_addr, item.class_name);
    }

}
