// Stand-in for SmartRefreshLayout 1.x (not served): a small pull-to-refresh / load-more layout. It hosts
// one content child from XML, full size, with the refresh header laid out just above it. Dragging down
// while the content can't scroll up pulls both down; released past the header height it refreshes.
// After a scroll of the content (or of the first shown list inside it) that leaves it unable to scroll
// further down it asks for more, once until finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import android.support.v4.view.ScrollingView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, this stub has no load-more footer and no animation: the header offset and
 * the state change at once.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final int touchSlop;
    private View content;
    private View scrolled;
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData;
    private boolean loading;
    private float downY;
    private int pulled;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    /** The content, or the first shown list inside it (a container content holds lists shown in turn). */
    private View target() {
        View list = firstList(content);
        return list != null ? list : content;
    }

    private static View firstList(View view) {
        if (view.getVisibility() != VISIBLE) return null;
        if (view instanceof ScrollingView) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View list = firstList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) removeView(this.header.getView());
        this.header = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    /** Goes straight to refreshing; false when refresh is off or a refresh or pull is under way. */
    @Override
    public boolean autoRefresh() {
        // The refresh listener runs inside this call here; the library first animates the header
        // open, so its listener is called later.
        if (!enableRefresh || state != RefreshState.None) return false;
        refresh();
        return true;
    }

    /** Ends a refresh; as in SmartRefreshLayout, the content then may load more again. */
    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            noMoreData = false;
            setState(RefreshState.RefreshFinish);
            moveTo(0, RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // Only clears the flag that blocks another request; the library also closes its load-more
        // footer, which does not exist here.
        loading = false;
        return this;
    }

    private void refresh() {
        moveTo(headerHeight(), RefreshState.Refreshing);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void moveTo(int offset, RefreshState newState) {
        pulled = offset;
        setState(newState);
        requestLayout();
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        if (oldState != newState && header != null) header.onStateChanged(this, oldState, newState);
    }

    private int headerHeight() {
        return header == null ? 0 : header.getView().getMeasuredHeight();
    }

    private boolean canPull() {
        return enableRefresh && state == RefreshState.None && content != null && !target().canScrollVertically(-1);
    }

    private void checkLoadMore() {
        if (enableLoadMore && enableAutoLoadMore && !noMoreData && !loading && loadMoreListener != null
                && content != null && isShown() && !target().canScrollVertically(1)) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop && canPull();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (state == RefreshState.Refreshing) return false;
                // The content follows the finger one to one; the library damps the drag, by half
                // by default, so the same gesture pulls further here.
                int offset = Math.max(0, (int) (event.getY() - downY));
                moveTo(offset, offset > headerHeight() ? RefreshState.ReleaseToRefresh
                        : offset > 0 ? RefreshState.PullDownToRefresh : RefreshState.None);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RefreshState.ReleaseToRefresh) refresh();
                else if (state != RefreshState.Refreshing) moveTo(0, RefreshState.None);
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            } else {
                measureChild(child, width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // a refresh started before the header was measured shows the header once it is
        int top = state == RefreshState.Refreshing ? headerHeight() : pulled;
        if (content != null) {
            content.layout(0, top, r - l, top + b - t);
            View list = target();
            if (list != scrolled) {
                scrolled = list;
                list.setOnScrollChangeListener((v, x, y, oldX, oldY) -> checkLoadMore());
            }
        }
        if (header != null) header.getView().layout(0, top - headerHeight(), r - l, top);
    }
}
