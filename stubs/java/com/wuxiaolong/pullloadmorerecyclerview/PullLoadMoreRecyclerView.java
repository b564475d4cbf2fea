// Stand-in for the PullLoadMoreRecyclerView widget (library not available here): a vertical
// LinearLayout holding a SwipeRefreshLayout with a RecyclerView (child 0, filling the view) and a
// footer TextView (child 1, shown while more is loading).
// - Pulling down (SwipeRefreshLayout's refresh) calls the listener's onRefresh().
// - Scrolling so that the last item is on screen, once the list has left its top, calls
//   onLoadMore() once (footer "加载中…" shows) while push-to-load is on (setPushRefreshEnable,
//   on by default); no further call until setPullLoadMoreCompleted(), which also ends the
//   refresh indicator and hides the footer.
// For tests: getRecyclerView() (the app does not call it) gives the list to scroll.
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullLoadMoreRecyclerView extends LinearLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView footer;
    private PullLoadMoreListener listener;
    private boolean pushRefreshEnable = true;
    private boolean refreshing;
    private boolean loadingMore;

    public PullLoadMoreRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        footer = new TextView(context);
        footer.setText("加载中…");
        footer.setTextColor(Color.DKGRAY);
        footer.setGravity(Gravity.CENTER);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setVisibility(View.GONE);
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener == null || loadingMore) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                refreshing = true;
                listener.onRefresh();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    private void checkLoadMore() {
        if (listener == null || !pushRefreshEnable || loadingMore || refreshing) return;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(manager instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() == 0) return;
        LinearLayoutManager linear = (LinearLayoutManager) manager;
        boolean leftTop = linear.findFirstVisibleItemPosition() > 0 || recyclerView.canScrollVertically(-1);
        if (leftTop && linear.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            loadingMore = true;
            footer.setVisibility(View.VISIBLE);
            listener.onLoadMore();
        }
    }

    /** Stand-in entry for tests: the list inside. */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    /** Turns push-to-load (onLoadMore at the end of the list) on or off. */
    public void setPushRefreshEnable(boolean enable) {
        this.pushRefreshEnable = enable;
    }

    /** Ends a refresh or a load-more: indicator and footer go, and the next one may start. */
    public void setPullLoadMoreCompleted() {
        refreshing = false;
        loadingMore = false;
        swipeRefreshLayout.setRefreshing(false);
        footer.setVisibility(View.GONE);
    }
}
