/*
 * Adapter that binds each ShopBean to an item_home row: logo loaded with rounded corners,
 * supplier_name as the name, huodong as the description and money as the price, all shown as
 * received.
 */
package com.base.app1008.client.adapter;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.ShopBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.devin.util.ImageLoader;

import java.util.List;

public class ShopAdapter extends BaseQuickAdapter<ShopBean, BaseViewHolder> {

    public ShopAdapter(List<ShopBean> data) {
        super(R.layout.item_home, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopBean item) {
        ImageLoader.loadRound(item.logo, helper.getView(R.id.iv_img), 8);
        helper.setText(R.id.tv_name, item.supplier_name)
                .setText(R.id.tv_desc, item.huodong)
                .setText(R.id.tv_price, item.money);
    }
}
