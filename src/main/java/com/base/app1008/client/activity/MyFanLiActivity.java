/*
 * Shows the user's rebate records as one refreshable list. Opening the screen starts a pull-down
 * refresh, and the refresh callback calls getList. That request replaces the contents of beanList,
 * which the adapter built in getAdapter holds, and then redraws the adapter. Success and failure
 * both end the refresh and load-more indicators. hasMore returns false, so the list never asks for
 * further pages.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.base.app1008.client.adapter.FanLiAdapter;
import com.base.app1008.client.bean.FanLiBean;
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

/**
 * 我的返利
 */
public class MyFanLiActivity extends BaseSwipeActivity {
    /**
     * Created in getAdapter and used by the success callback to redraw. It wraps beanList, so that
     * list must be changed in place and never reassigned.
     */
    private FanLiAdapter adapter;
    private List<FanLiBean> beanList = new ArrayList<>();

    public static void startMyFanLiActivity(Activity activity) {
        Intent intent = new Intent(activity, MyFanLiActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我的返利");
        // onCreate issues no request itself; the first load runs through the same refresh path as
        // a manual pull-down.
        beginPullDownToRefresh();
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        adapter = new FanLiAdapter(beanList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

            }
        });
        return adapter;
    }

    @Override
    public void onPullDownToRefresh() {
        getList();
    }

    @Override
    protected void onPullUpToLoadMore() {

    }

    @Override
    protected boolean hasMore() {
        return false;
    }

    public void getList() {
        // The request carries only what an empty ParamsBuilder produces.
        Map<String, Object> params = ParamsBuilder.newInstance().build();
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so the
        // callbacks below do not run against a destroyed screen.
        ServiceManager.getApiService().getFanLiList(params)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResultTransformer.<List<FanLiBean>>transformer())
                .subscribe(new CommonObserver<List<FanLiBean>>() {
                    @Override
                    public void onSuccess(List<FanLiBean> obj) {
                        // Clearing and then adding keeps the instance the adapter holds. An empty
                        // result leaves the list empty.
                        beanList.clear();
                        beanList.addAll(obj);
                        adapter.notifyDataSetChanged();

                        // Both indicators are ended here and in onFailed, so neither keeps
                        // spinning whichever way the request ends.
                        endPullDownToRefresh();
                        endPullUpToLoadMore();
                    }

                    @Override
                    public void onFailed(HttpRespException e) {
                        super.onFailed(e);
                        endPullDownToRefresh();
                        endPullUpToLoadMore();
                    }
                });
    }
}
