/*
 * Adds load-more to SwipeRefreshLayout by attaching a scroll listener to its first AbsListView or
 * RecyclerView child. Scroll events from either kind of list go to checkLoadMore. That call fires
 * only when there is a listener, canLoadMore holds, no load or refresh is running and the list is
 * at its end. It marks the load as running before calling onLoadMore, and the caller ends it with
 * setLoading.
 */
package com.pelledor.JS12379.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelledor.JS12379.R;

/**
 * 下拉刷新 + 上拉加载更多。The list is the layout's ListView or RecyclerView child. When the user
 * has scrolled it to its last item, onLoadMore is called once; setLoading(false) allows the next
 * one. setCanLoadMoreStatus(false) stops loading more (e.g. after the last page) until it is set
 * true again. A ListView shows a "loading" footer while loading.
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    /**
     * Typed as View so it can hold either kind of list; it is null until findList finds one.
     */
    private View listView;
    /**
     * Created on the first load and then reused; used only when the list is a ListView.
     */
    private TextView footerView;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set before onLoadMore is called and cleared through setLoading(false); it blocks repeated
     * calls while scrolling goes on.
     */
    private boolean isLoading = false;
    private boolean canLoadMore = true;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public SwipeRefreshView(Context context) {
        super(context);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children inflated from XML exist here; the call in onLayout catches lists added later
        // from code.
        findList();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        findList();
    }

    private void findList() {
        // Makes the search run once; without it each layout pass would attach another scroll
        // listener.
        if (listView != null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The loop returns at the first match, so when there are several lists only the
            // earliest child is watched.
            if (child instanceof AbsListView) {
                listView = child;
                ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Rechecking at idle catches an end that was reached during a fling.
                        if (scrollState == SCROLL_STATE_IDLE) checkLoadMore();
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // firstVisibleItem > 0: the list has been scrolled, not just laid out.
                        if (firstVisibleItem > 0) checkLoadMore();
                    }
                });
                return;
            }
            if (child instanceof RecyclerView) {
                listView = child;
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Only scrolls with dy > 0, toward the end of the list, check; scrolling
                        // back up never starts a load.
                        if (dy > 0) checkLoadMore();
                    }
                });
                return;
            }
        }
    }

    private boolean isAtEnd() {
        if (listView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) listView;
            int count = absListView.getCount();
            // Example: with 20 items, a last visible position of 19 is >= 19, so it is the end; an
            // empty list never counts.
            return count > 0 && absListView.getLastVisiblePosition() >= count - 1;
        }
        if (listView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) listView;
            // When the list cannot scroll further down it is at its end; an empty or missing
            // adapter never triggers.
            return recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0
                    && !recyclerView.canScrollVertically(1);
        }
        return false;
    }

    private void checkLoadMore() {
        // !isRefreshing() keeps a load-more from running alongside a pull-to-refresh.
        if (onLoadMoreListener != null && canLoadMore && !isLoading && !isRefreshing() && isAtEnd()) {
            // The flag is set before calling out, so scroll events during the call are ignored. A
            // listener that finishes at once can clear it from inside onLoadMore.
            setLoading(true);
            onLoadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 是否还可以加载更多
     */
    public void setCanLoadMoreStatus(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * 加载中：true shows the footer, false hides it and allows the next load.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        // Only a ListView gets a footer; for a RecyclerView just the flag changes.
        if (!(listView instanceof ListView)) return;
        ListView list = (ListView) listView;
        if (loading) {
            if (footerView == null) {
                footerView = new TextView(getContext());
                footerView.setText(R.string.swipe_refresh_view_loading);
                footerView.setGravity(Gravity.CENTER);
                int padding = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_view_footer_padding);
                footerView.setPadding(padding, padding, padding, padding);
                footerView.setTextColor(ContextCompat.getColor(getContext(), R.color.swipe_refresh_view_footer_text));
            }
            // Added only when the list has no footer at all, so repeated true calls add it once;
            // passing false makes the footer unselectable.
            if (list.getFooterViewsCount() == 0) list.addFooterView(footerView, null, false);
        } else if (footerView != null) {
            list.removeFooterView(footerView);
        }
    }
}
