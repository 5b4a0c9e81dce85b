/*
 * Adapter for GongGaoBean rows: pic is loaded as a rounded image, title and date are shown as
 * plain text, and content is rendered through Html.fromHtml so its markup appears styled.
 */
package com.base.app1008.client.adapter;

import android.text.Html;

import com.base.app1008.client.R;
import com.base.app1008.client.bean.GongGaoBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.devin.util.ImageLoader;

import java.util.List;

public class GongGaoAdapter extends BaseQuickAdapter<GongGaoBean, BaseViewHolder> {

    public GongGaoAdapter(List<GongGaoBean> data) {
        super(R.layout.item_gonggao, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GongGaoBean item) {
        ImageLoader.loadRound(item.pic, helper.getView(R.id.iv_img), 8);
        // Each setText returns the same holder, which lets the three calls chain.
        helper.setText(R.id.tv_name, item.title)
                .setText(R.id.tv_desc, Html.fromHtml(item.content))
                .setText(R.id.tv_date, item.create_time);
    }

}
