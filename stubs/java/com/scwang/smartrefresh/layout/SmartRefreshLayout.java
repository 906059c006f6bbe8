// Stand-in for SmartRefreshLayout 1.x (not served): a container holding one content view; pulling it down past the header
// height fires the refresh listener, pulling it up past the footer height fires the load-more listener.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean loadMoreSetByHand;
    private boolean noMoreData;
    private int headerHeight;
    private int footerHeight;

    private int state = IDLE;
    private int drag = DRAG_NONE;
    private float downY;
    private final int touchSlop;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(100);
        footerHeight = dp(60);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Also turns load-more on, unless setEnableLoadMore was called before. */
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSetByHand) {
            enableLoadMore = listener != null;
        }
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        loadMoreSetByHand = true;
        enableLoadMore = enabled;
        return this;
    }

    /** @param heightDp the header height in dp; letting go past it refreshes */
    public SmartRefreshLayout setHeaderHeight(float heightDp) {
        headerHeight = dp(heightDp);
        requestLayout();
        return this;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        if (header != null) {
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = newFooter;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
            addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            if (header != null) {
                header.onFinish(true);
            }
            animateTo(0);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    /** Ends loading after {@code delayed} ms; with noMoreData the footer says so and pulling up loads no more until the next refresh. */
    public SmartRefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMore) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (state == LOADING) {
                    state = IDLE;
                    if (footer != null) {
                        footer.onFinish(success);
                    }
                    animateTo(0);
                }
                if (noMore) {
                    setNoMore(true);
                }
            }
        };
        if (delayed > 0) {
            postDelayed(finish, delayed);
        } else {
            finish.run();
        }
        return this;
    }

    private void setNoMore(boolean noMore) {
        noMoreData = noMore;
        if (footer != null) {
            footer.setNoMoreData(noMore);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int w = 0;
        int h = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            w = content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            h = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }
        int width = resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (header != null) {
            header.getView().measure(exactWidth, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        }
        if (footer != null) {
            footer.getView().measure(exactWidth, MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = content();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
        // The header sits just above the top edge and the footer just below the bottom one;
        // scrolling the layout brings them into view.
        if (header != null) {
            header.getView().layout(0, -headerHeight, width, 0);
        }
        if (footer != null) {
            footer.getView().layout(0, height, width, height + footerHeight);
        }
    }

    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Which pull a move of dy (from the touch-down point) starts, if any. */
    private int dragFor(float dy) {
        if (state != IDLE || !isEnabled()) {
            return DRAG_NONE;
        }
        if (dy > touchSlop && enableRefresh && !canScroll(content(), -1)) {
            return DRAG_DOWN;
        }
        if (dy < -touchSlop && enableLoadMore && !canScroll(content(), 1)) {
            return DRAG_UP;
        }
        return DRAG_NONE;
    }

    /**
     * Pulls are detected from plain touch interception only; SmartRefreshLayout also takes part in
     * nested scrolling with its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE) {
                    drag = dragFor(ev.getY() - downY);
                }
                return drag != DRAG_NONE;
            default:
                return drag != DRAG_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return state == IDLE;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE) {
                    drag = dragFor(ev.getY() - downY);
                    if (drag != DRAG_NONE) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (drag != DRAG_NONE) {
                    pull(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return true;
        }
    }

    /** Moves the content by half the finger's travel in the direction of the pull. */
    private void pull(float dy) {
        if (drag == DRAG_DOWN) {
            int offset = (int) (Math.max(0f, dy - touchSlop) / 2);
            scrollTo(0, -offset);
            if (header != null) {
                header.onPulling((float) offset / headerHeight);
            }
        } else if (drag == DRAG_UP) {
            int offset = (int) (Math.max(0f, -dy - touchSlop) / 2);
            scrollTo(0, offset);
            if (footer != null) {
                footer.onPulling((float) offset / footerHeight);
            }
        }
    }

    /**
     * Loading more starts only from a released pull; SmartRefreshLayout by default also loads more
     * when the list is scrolled to its end.
     */
    private void release(boolean up) {
        int offset = Math.abs(getScrollY());
        int was = drag;
        drag = DRAG_NONE;
        if (up && was == DRAG_DOWN && offset >= headerHeight) {
            startRefresh();
        } else if (up && was == DRAG_UP && offset >= footerHeight && !noMoreData) {
            startLoadMore();
        } else if (was != DRAG_NONE) {
            animateTo(0);
        }
    }

    private void startRefresh() {
        state = REFRESHING;
        setNoMore(false);
        animateTo(-headerHeight);
        if (header != null) {
            header.onRefreshing();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh();
        }
    }

    private void startLoadMore() {
        state = LOADING;
        animateTo(footerHeight);
        if (footer != null) {
            footer.onLoading();
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore();
        }
    }

    private void animateTo(int scrollY) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollY(), scrollY);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
