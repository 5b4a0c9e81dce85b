/*
 * Subclasses supply the adapter and the refresh and load-more hooks, and onCreate wires a
 * SwipeRefreshLayout and a vertical RecyclerView from a shared layout. A load-more starts only
 * when the list scrolls down with its last item visible, no refresh is running and no load is
 * already running. isLoadingMore stays set until the subclass calls endPullUpToLoadMore, and the
 * spinner stays until it calls endPullDownToRefresh.
 */
package com.lib.common.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lib.common.R;

/**
 * A titled screen holding a pull-to-refresh list. Pulling down calls onPullDownToRefresh();
 * scrolling to the end calls onPullUpToLoadMore() while hasMore() says there is more.
 */
public abstract class BaseSwipeActivity extends BaseTitleActivity {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    private boolean isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BaseTitleActivity.setContentView, so the list layout sits under the title
        // bar.
        setContentView(R.layout.common_swipe_list);
        swipeRefreshLayout = findViewById(R.id.common_swipe_refresh);
        recyclerView = findViewById(R.id.common_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // getAdapter is called here, inside onCreate, so a subclass must be able to return its
        // adapter by the time it calls super.onCreate.
        recyclerView.setAdapter(getAdapter());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullDownToRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                RecyclerView.Adapter adapter = rv.getAdapter();
                // dy > 0 keeps upward drags and zero-offset layout calls from starting a load. For
                // example, with 20 items, last visible position 19 ≥ 19 starts one.
                if (dy > 0 && adapter != null && !isLoadingMore && !swipeRefreshLayout.isRefreshing()
                        && hasMore()
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    // Set before the call, so later scroll events are ignored until
                    // endPullUpToLoadMore clears the flag.
                    isLoadingMore = true;
                    onPullUpToLoadMore();
                }
            }
        });
    }

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract void onPullDownToRefresh();

    protected abstract void onPullUpToLoadMore();

    protected abstract boolean hasMore();

    /**
     * Shows the refresh spinner and loads the first page.
     */
    protected void beginPullDownToRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        onPullDownToRefresh();
    }

    protected void endPullDownToRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    protected void endPullUpToLoadMore() {
        isLoadingMore = false;
    }
}
