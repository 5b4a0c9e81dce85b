/*
 * Shows the user's bank cards in a pull-to-refresh list. The whole list is fetched at once,
 * because hasMore returns false and load-more does nothing. Loading begins a pull-down refresh,
 * and its handler calls cardList, which refills beanList and notifies the adapter built in
 * getAdapter. Deleting a card asks for confirmation, calls delCard, and starts another refresh on
 * success. When isSelectCard is set, tapping a card returns it to the calling activity instead of
 * doing nothing.
 */
package com.base.app1008.client.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.base.app1008.client.adapter.BankCardAdapter;
import com.base.app1008.client.bean.BankCardBean;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.devin.util.DialogUtils;
import com.lib.common.fragment.BaseSwipeFragment;
import com.lib.http.result.HttpRespException;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BankCardListFragment extends BaseSwipeFragment {
    private List<BankCardBean> beanList = new ArrayList<>();
    private BankCardAdapter adapter;

    /**
     * This is false by default, so taps are ignored unless setIsSelectCard(true) has been called.
     */
    private boolean isSelectCard;//是否选择银行卡

    @Override
    protected void onLoadData() {
        super.onLoadData();
        beginPullDownToRefresh();
    }

    public void setIsSelectCard(boolean isSelectCard) {
        this.isSelectCard = isSelectCard;
    }

    @Override
    protected boolean hasMore() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // The adapter is stored in a field because cardList's onSuccess notifies it. beanList is
        // the same list the adapter renders, which is why it is changed in place and never
        // reassigned.
        adapter = new BankCardAdapter(beanList) {
            @Override
            public void delCard(BankCardBean bean) {
                // The anonymous adapter's own delCard shadows the fragment's method, so the
                // positive button calls BankCardListFragment.this.delCard with the card's id.
                DialogUtils.createDialog(currActivity, "确定要删除银行卡么？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BankCardListFragment.this.delCard(bean.id);
                    }
                }, "取消", null).show();
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (isSelectCard) {
                    Intent intent = new Intent();
                    // The tapped bean is returned under the key "bankCard" with RESULT_OK, and the
                    // activity then finishes so the caller receives it.
                    intent.putExtra("bankCard", beanList.get(position));
                    currActivity.setResult(Activity.RESULT_OK, intent);
                    currActivity.finish();
                }
            }
        });
        return adapter;
    }

    @Override
    protected void onPullUpToLoadMore() {

    }

    @Override
    public void onPullDownToRefresh() {
        cardList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void cardList() {
        Map<String, Object> params = ParamsBuilder.newInstance().build();
        // bindUntilEvent(DESTROY) ends the request when the fragment is destroyed, so the
        // callbacks below do not run after that point.
        ServiceManager.getApiService()
                .cardList(params)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .compose(ResultTransformer.<List<BankCardBean>>transformer())
                .subscribe(new CommonObserver<List<BankCardBean>>() {
                    @Override
                    public void onSuccess(List<BankCardBean> result) {
                        // Clearing the list before adding the results replaces it completely on
                        // each refresh. For example, five cards on screen and a response of four
                        // leaves four.
                        beanList.clear();
                        beanList.addAll(result);
                        adapter.notifyDataSetChanged();

                        // Both indicators are ended on success and on failure, so the refresh
                        // spinner stops either way.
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

    private void delCard(int id) {
        Map<String, Object> params = ParamsBuilder.newInstance().put("id", id).build();
        ServiceManager.getApiService()
                .delCard(params)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .compose(ResultTransformer.<Object>transformer())
                .compose(DialogTransformer.<Object>transformer(currActivity))
                .subscribe(new CommonObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // A successful delete does not edit beanList locally; it re-fetches the
                        // whole list, so the screen matches what the server returns.
                        beginPullDownToRefresh();
                    }
                });
    }
}
