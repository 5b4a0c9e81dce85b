/*
 * Lists the user's orders with pull-to-refresh and no paging, and opens the order detail on a tap.
 * The fragment registers on the default EventBus in onLoadData and unregisters in onDestroy. While
 * registered, every OrderUpdateEvent triggers a full refresh on the main thread. Each refresh
 * calls orderList, which refills beanList in place and notifies the adapter created in getAdapter.
 */
package com.base.app1008.client.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.base.app1008.client.activity.OrderDetailActivity;
import com.base.app1008.client.adapter.OrderAdapter;
import com.base.app1008.client.bean.OrderBean;
import com.base.app1008.client.event.OrderUpdateEvent;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lib.common.fragment.BaseSwipeFragment;
import com.lib.http.result.HttpRespException;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends BaseSwipeFragment {
    private List<OrderBean> beanList = new ArrayList<>();
    private OrderAdapter adapter;

    @Override
    protected void onLoadData() {
        super.onLoadData();
        beginPullDownToRefresh();
        // Registration happens only once loading has begun, so events posted before onLoadData
        // runs do not reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean hasMore() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        adapter = new OrderAdapter(beanList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The position indexes beanList directly, because the adapter was built on that
                // same list object.
                OrderDetailActivity.startOrderDetailActivity(currActivity, beanList.get(position).id);
            }
        });
        return adapter;
    }

    @Override
    protected void onPullUpToLoadMore() {

    }

    @Override
    public void onPullDownToRefresh() {
        orderList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so starting a refresh here is allowed
     * even when the event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OrderUpdateEvent event) {
        // The event's orderId is not read; any update reloads every order.
        beginPullDownToRefresh();
    }

    public void orderList() {
        Map<String, Object> params = ParamsBuilder.newInstance().build();
        ServiceManager.getApiService()
                .orderList(params)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .compose(ResultTransformer.<List<OrderBean>>transformer())
                .subscribe(new CommonObserver<List<OrderBean>>() {
                    @Override
                    public void onSuccess(List<OrderBean> result) {
                        // The list is replaced in place, never reassigned, because the adapter
                        // holds this exact list.
                        beanList.clear();
                        beanList.addAll(result);
                        adapter.notifyDataSetChanged();

                        // Both indicators are ended on success and on failure, so the spinner
                        // never stays on.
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
