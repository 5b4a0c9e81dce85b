/*
 * Lists notices in a pull-to-refresh list and opens a detail screen for the tapped one. Each
 * refresh fetches the whole list in one request, with no paging, and refills the shared beanList
 * in place, so the adapter built in getAdapter keeps pointing at the same list. Success and
 * failure both end the refresh and load-more indicators.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.base.app1008.client.adapter.GongGaoAdapter;
import com.base.app1008.client.bean.GongGaoBean;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lib.common.activity.BaseSwipeActivity;
import com.lib.http.result.HttpRespException;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GongGaoListActivity extends BaseSwipeActivity {

    /**
     * Shared by the adapter and the request callback; it is only cleared and refilled, never
     * reassigned, so the adapter always sees the current notices.
     */
    private List<GongGaoBean> beanList = new ArrayList<>();

    private GongGaoAdapter adapter;

    public static void startGongGaoListActivity(Activity activity) {
        activity.startActivity(new Intent(activity, GongGaoListActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("公告栏");
        beginPullDownToRefresh();
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        adapter = new GongGaoAdapter(beanList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // position indexes beanList directly, which holds because the adapter was built on
                // this same list.
                GongGaoDetailActivity.startGongGaoDetailActivity(currActivity, beanList.get(position));
            }
        });
        return adapter;
    }

    @Override
    public void onPullDownToRefresh() {
        getList();
    }

    public void getList() {
        // Built with no fields put in.
        Map<String, Object> params = ParamsBuilder.newInstance().build();
        ServiceManager.getApiService().getGongGaoList(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.transformer())
                .subscribe(new CommonObserver<List<GongGaoBean>>() {
                    @Override
                    public void onSuccess(List<GongGaoBean> responseData) {
                        // Clearing before addAll makes a refresh replace the old notices rather
                        // than append to them.
                        beanList.clear();
                        beanList.addAll(responseData);
                        adapter.notifyDataSetChanged();
                        endPullDownToRefresh();
                        endPullUpToLoadMore();
                    }

                    @Override
                    public void onFailed(HttpRespException e) {
                        super.onFailed(e);
                        // Ending the indicators on failure too keeps the spinner from staying on
                        // after an error.
                        endPullDownToRefresh();
                        endPullUpToLoadMore();
                    }
                });
    }

    @Override
    protected boolean hasMore() {
        // No paging: this always returns false, and onPullUpToLoadMore below is empty.
        return false;
    }

    @Override
    protected void onPullUpToLoadMore() {
    }
}
