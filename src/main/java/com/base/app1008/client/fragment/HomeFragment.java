/*
 * Builds the home screen: the city label, the banner carousel, the shop list and a vertically
 * scrolling notice line. onLoadData finds the views and wires the listeners, then setAddress loads
 * the saved area into areaBean before getShopList reads its class_id, so that order matters.
 * Picking a city starts ChooseAddressActivity with request code 1. onActivityResult saves the
 * returned area as JSON under "home_address_json", reloads it and fetches the shops again. The
 * banner, shop and notice requests run independently, each bound to the fragment and each filling
 * its own view from its response.
 */
package com.base.app1008.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.app1008.client.AutoVerticalScrollTextView;
import com.base.app1008.client.R;
import com.base.app1008.client.activity.ChooseAddressActivity;
import com.base.app1008.client.activity.GongGaoListActivity;
import com.base.app1008.client.activity.SearchActivity;
import com.base.app1008.client.activity.ShopDetailActivity;
import com.base.app1008.client.adapter.ShopAdapter;
import com.base.app1008.client.bean.AreaBean;
import com.base.app1008.client.bean.BannerBean;
import com.base.app1008.client.bean.GongGaoBean;
import com.base.app1008.client.bean.ShopBean;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.base.app1008.client.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.devin.util.GsonUtils;
import com.devin.util.SharedPreUtils;
import com.lib.common.fragment.BaseFragment;
import com.lib.common.widget.AutoChangeViewPager;
import com.lib.http.result.HttpRespException;
import com.lib.http.rxjava.observable.BindEventTransformer;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment {
    private TextView tvCity;
    private AutoChangeViewPager acv;
    private RecyclerView rvList;
    private TextView tvSearch;
    private AutoVerticalScrollTextView tvGonggao;//公告

    /**
     * Null means no usable saved area: the label shows "全国" and the shops are requested with an
     * empty class_id.
     */
    private AreaBean areaBean;

    @Override
    protected void onLoadData() {
        // The views must be found first, because setListener and every loader below use these
        // fields.
        initView(flContainer);
        setListener();

        setAddress();
        getBanner();
        getShopList();
        getGongGaoList();
    }

    private void initView(View view) {
        tvCity = view.findViewById(R.id.tv_city);
        acv = view.findViewById(R.id.acv);
        rvList = view.findViewById(R.id.rv_list);
        tvSearch = view.findViewById(R.id.tv_search);
        tvGonggao = view.findViewById(R.id.tv_gonggao);
    }

    @Override
    protected void setListener() {
        super.setListener();

        //搜索
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.startSearchActivity(currActivity);
            }
        });

        //选择地址
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the only code onActivityResult handles.
                ChooseAddressActivity.startActivity(HomeFragment.this, 1);
            }
        });
    }

    private void getGongGaoList() {
        Map<String, Object> params = ParamsBuilder.newInstance().build();
        ServiceManager.getApiService()
                .getGongGaoList(params)
                .compose(BindEventTransformer.<List<GongGaoBean>>transformer(this))
                .compose(ResultTransformer.<List<GongGaoBean>>transformer())
                .compose(DialogTransformer.<List<GongGaoBean>>transformer(currActivity))
                .subscribe(new CommonObserver<List<GongGaoBean>>() {
                    @Override
                    public void onSuccess(List<GongGaoBean> result) {

                        setGongGaoData(result);
                    }

                    @Override
                    public void onFailed(HttpRespException e) {
                        super.onFailed(e);
                        setGongGaoData(null);
                    }
                });
    }

    /**
     * The list starts with the placeholder "暂无公告" so the scroller always has at least one line.
     * The placeholder is replaced by the titles only when the result is non-empty. For example,
     * two notices give two titles, while an empty list or a failure (null) keeps the placeholder.
     */
    private void setGongGaoData(List<GongGaoBean> result) {
        List<String> gongGaoList = new ArrayList<>();
        gongGaoList.add("暂无公告");
        if (result != null && result.size() > 0) {
            gongGaoList.clear();
            for (GongGaoBean gongGaoBean : result) {
                gongGaoList.add(gongGaoBean.title);
            }
        }
        tvGonggao.setList(gongGaoList);
        tvGonggao.setTextStillTime(3000); // 设置停留时长间隔
        tvGonggao.setAnimTime(300); // 设置进入和退出的时间间隔
        tvGonggao.startAutoScroll(); // 开启自动滚动
        // The tapped position is ignored; any tap opens the full notice list.
        tvGonggao.setClickLisener(new AutoVerticalScrollTextView.ItemClickLisener() {
            @Override
            public void onClick(int position) {
                //公告列表
                GongGaoListActivity.startGongGaoListActivity(currActivity);
            }
        });
    }

    private void setAddress() {
        String json = (String) SharedPreUtils.getParam("home_address_json", "");
        // The field is reassigned on every call, so getShopList always sees the most recently
        // saved area.
        areaBean = GsonUtils.getObject(json, AreaBean.class);
        if (areaBean == null) {
            tvCity.setText("全国");
        } else {
            tvCity.setText(areaBean.class_name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled, so cancelling the
        // picker keeps the current area and shop list.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // This local variable shadows the field. The field is updated only by
                    // setAddress reading the stored JSON back, which keeps the saved value and
                    // areaBean in step.
                    AreaBean areaBean = (AreaBean) data.getSerializableExtra("address");
                    String json = GsonUtils.getJsonByObj(areaBean);
                    SharedPreUtils.putParam("home_address_json", json);

                    // setAddress runs before getShopList so that the new request carries the newly
                    // chosen class_id.
                    setAddress();
                    getShopList();
                }
            }
        }
    }

    public void getBanner() {
        Map<String, Object> params = ParamsBuilder.newInstance().build();
        ServiceManager.getApiService()
                .getBanner(params)
                .compose(BindEventTransformer.<List<BannerBean>>transformer(this))
                .compose(ResultTransformer.<List<BannerBean>>transformer())
                .compose(DialogTransformer.<List<BannerBean>>transformer(currActivity))
                .subscribe(new CommonObserver<List<BannerBean>>() {
                    @Override
                    public void onSuccess(List<BannerBean> result) {
                        List<String> bannerList = new ArrayList<>();
                        // Banners with an empty pic are skipped and the rest are passed through
                        // Utils.getUrl. For example, three banners where one has no pic yield two
                        // images.
                        for (BannerBean bannerBean : result) {
                            String pic = bannerBean.pic;
                            if (TextUtils.isEmpty(pic)) continue;

                            bannerList.add(Utils.getUrl(pic));
                        }
                        acv.setImgRound(10);
                        acv.initView(bannerList);
                    }

                    @Override
                    public void onFailed(HttpRespException e) {
                        super.onFailed(e);
                    }
                });
    }

    public void getShopList() {
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("class_id", areaBean == null ? "" : areaBean.class_id)
                .build();
        ServiceManager.getApiService()
                .getShopList(params)
                .compose(BindEventTransformer.<List<ShopBean>>transformer(this))
                .compose(ResultTransformer.<List<ShopBean>>transformer())
                .compose(DialogTransformer.<List<ShopBean>>transformer(currActivity))
                .subscribe(new CommonObserver<List<ShopBean>>() {
                    @Override
                    public void onSuccess(final List<ShopBean> result) {
                        // A fresh adapter is built on each load. Its click listener reads from the
                        // same final result list, so a position always maps to the shop shown at
                        // that row.
                        ShopAdapter adapter = new ShopAdapter(result);
                        adapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                                // The tapped shop's supplier_id opens its detail screen.
                                ShopDetailActivity.startShopDetailActivity(currActivity, result.get(position).supplier_id);
                            }
                        });
                        rvList.setAdapter(adapter);
                    }

                    @Override
                    public void onFailed(HttpRespException e) {
                        super.onFailed(e);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
}
