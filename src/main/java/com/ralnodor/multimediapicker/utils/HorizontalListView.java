package com.ralnodor.multimediapicker.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.LinkedList;

/**
 * A horizontal list fed by an adapter. Each item is as wide as it measures itself; only the items
 * on screen are children, and the ones that scroll out are handed back to the adapter as
 * convertView. A horizontal drag scrolls the list; the drag is taken in dispatchTouchEvent,
 * because the items consume their own touches.
 */
public class HorizontalListView extends ViewGroup {
    private ListAdapter adapter;
    private LinkedList<View> recycled = new LinkedList<>();
    // Adapter position of the first child and its left edge, relative to the padding.
    private int firstPosition = 0;
    private int firstLeft = 0;
    private int pendingScroll = 0;
    private boolean dataChanged = false;
    private int heightMeasureSpec;
    private float lastX;
    private boolean dragging = false;
    private int touchSlop;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        firstPosition = 0;
        firstLeft = 0;
        recycled.clear();
        removeAllViewsInLayout();
        dataChanged = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.heightMeasureSpec = heightMeasureSpec;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        fillChildren(width - getPaddingLeft() - getPaddingRight());
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Without a fixed height the list is as high as its highest item on screen.
            int itemHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                itemHeight = Math.max(itemHeight, getChildAt(i).getMeasuredHeight());
            }
            itemHeight += getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(itemHeight, height) : itemHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft() + firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /**
     * Applies the pending scroll and makes the children the items that cover the width.
     */
    private void fillChildren(int width) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (dataChanged) {
            // Every item is bound again, from the same first position.
            dataChanged = false;
            while (getChildCount() > 0) {
                recycleChild(0);
            }
            if (firstPosition >= count) {
                firstPosition = 0;
                firstLeft = 0;
            }
        }
        if (count == 0) {
            pendingScroll = 0;
            return;
        }
        if (getChildCount() == 0) {
            addChild(firstPosition, 0);
        }
        firstLeft -= pendingScroll;
        pendingScroll = 0;
        boolean changed = true;
        while (changed) {
            changed = false;
            // Items that left on the left side go back to the adapter.
            while (getChildCount() > 1 && firstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
                firstLeft += getChildAt(0).getMeasuredWidth();
                recycleChild(0);
                firstPosition++;
            }
            // Items that came in on the left side; the first item stops at the left edge.
            while (firstLeft > 0 && firstPosition > 0) {
                firstPosition--;
                firstLeft -= addChild(firstPosition, 0).getMeasuredWidth();
            }
            if (firstLeft > 0) {
                firstLeft = 0;
            }
            // Items that came in on the right side.
            int right = firstLeft + childrenWidth();
            while (right < width && firstPosition + getChildCount() < count) {
                right += addChild(firstPosition + getChildCount(), -1).getMeasuredWidth();
                changed = true;
            }
            // The last item stops at the right edge.
            if (right < width && (firstLeft < 0 || firstPosition > 0)) {
                firstLeft += width - right;
                changed = true;
            }
        }
        // Items beyond the right edge go back to the adapter.
        while (getChildCount() > 1 && firstLeft + childrenWidth() - getChildAt(getChildCount() - 1).getMeasuredWidth() >= width) {
            recycleChild(getChildCount() - 1);
        }
    }

    private int childrenWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    private View addChild(int position, int index) {
        View child = adapter.getView(position, recycled.poll(), this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, lp, true);
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
        return child;
    }

    private void recycleChild(int index) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        recycled.add(child);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - lastX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The touched item is told the gesture is over, so a drag is neither a tap
                    // nor a check.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    int dx = (int) (lastX - ev.getX());
                    lastX -= dx;
                    pendingScroll += dx;
                    requestLayout();
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    return true;
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        // The list keeps the gesture even when no item takes the down, so it can be dragged.
        return true;
    }
}
