/*
 * Searches merchants by name when the keyboard's search action is pressed, then shows the results
 * in a RecyclerView. Each successful response builds a fresh ShopAdapter over the returned list
 * and replaces the previous one. Tapping a row opens the merchant detail screen with that row's
 * supplier_id. The views are bound in initView() before setListener() attaches the editor
 * listener.
 */
package com.base.app1008.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.app1008.client.R;
import com.base.app1008.client.adapter.ShopAdapter;
import com.base.app1008.client.bean.ShopBean;
import com.base.app1008.client.http.ParamsBuilder;
import com.base.app1008.client.http.ServiceManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.devin.util.SoftKeyBoardUtils;
import com.devin.util.ToastUtils;
import com.lib.common.activity.BaseTitleActivity;
import com.lib.http.result.HttpRespException;
import com.lib.http.rxjava.observable.BindEventTransformer;
import com.lib.http.rxjava.observable.DialogTransformer;
import com.lib.http.rxjava.observable.ResultTransformer;
import com.lib.http.rxjava.observer.CommonObserver;

import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseTitleActivity {

    private EditText etSearch;
    private RecyclerView rvList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitleText("搜索");
        initView();
        setListener();
    }

    public static void startSearchActivity(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 得到组件
     */
    private void initView() {
        etSearch = findViewById(R.id.et_search);
        rvList = findViewById(R.id.rv_list);
    }

    /**
     * 设置点击事件
     */
    protected void setListener() {
        super.setListener();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. Returning true consumes the event when a
                // search starts, and every other case, including an empty query after its toast,
                // returns false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String name = etSearch.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        search(name);
                        return true;
                    } else {
                        ToastUtils.show("请输入搜索内容");
                    }
                }
                return false;
            }
        });
    }

    /**
     * 搜索
     */
    private void search(String name) {
        // The query is sent as is under the key name, so leading or trailing spaces become part of
        // the search.
        Map<String, Object> params = ParamsBuilder.newInstance()
                .put("name", name)
                .build();
        ServiceManager.getApiService().getShopList(params)
                .compose(BindEventTransformer.transformer(this))
                .compose(ResultTransformer.transformer())
                .compose(DialogTransformer.transformer(currActivity))
                .subscribe(new CommonObserver<List<ShopBean>>() {
                    @Override
                    public void onSuccess(List<ShopBean> list) {
                        // A new adapter is built for every response instead of updating the old
                        // one. An empty result still replaces the list, which clears any earlier
                        // matches before the toast is shown.
                        final ShopAdapter adapter = new ShopAdapter(list);
                        adapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                                // The click handler reads from the same list the adapter was built
                                // with, so a position maps straight to its merchant's supplier_id.
                                ShopDetailActivity.startShopDetailActivity(currActivity, list.get(position).supplier_id);
                            }
                        });
                        rvList.setAdapter(adapter);

                        if (list.isEmpty())
                            ToastUtils.show("没有找到要查询的商户");

                        //隐藏键盘
                        SoftKeyBoardUtils.closeKeyBord(currActivity);
                    }

                    @Override
                    public void onFailed(HttpRespException e) {
                        // Failure handling is left entirely to CommonObserver's default onFailed.
                        super.onFailed(e);
                    }
                });
    }

}
