/*
 * Reveals a menu by scrolling the whole layout horizontally: the menu is laid out just past the
 * right edge, and scrollX from 0 to the menu's width sets how much of it shows. A mostly
 * horizontal move past the touch slop turns a press into a drag, either in onInterceptTouchEvent
 * (taking the gesture from a child) or in onTouchEvent. On release, a Scroller animates to fully
 * open or closed, with computeScroll applying each frame. Listeners hear when a drag starts and
 * when the row opens or closes.
 */
package com.brimetix.littlesnail.views.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左滑出菜单的列表行。第一个子View是内容，第二个子View是菜单（如删除），菜单排在内容右侧，
 * 向左滑动时露出。
 */
public class SwipeItemLayout extends ViewGroup {

    public interface SwipeListener {
        void onSwipeStartMove(SwipeItemLayout layout);

        void onSwipeClose(SwipeItemLayout layout);

        void onSwipeOpen(SwipeItemLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final Scroller scroller;
    private final int touchSlop;

    /**
     * Start of the gesture, used for slop and direction; lastX is the previous move's x, used to
     * scroll by increments.
     */
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    /**
     * Target of the last settle or close rather than the live position; isOpenOrMoving also checks
     * scrollX to catch drags and animations in progress.
     */
    private boolean open;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 立即收起菜单
     */
    public void close() {
        // Stops any running animation first, so computeScroll can't scroll the row back open after
        // the jump.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Listeners hear of the close only if something was showing, so closing a closed row is
        // silent.
        boolean wasShown = open || getScrollX() != 0;
        scrollTo(0, 0);
        open = false;
        if (wasShown) {
            // Iterates a copy, so a listener may add listeners during the callback.
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onSwipeClose(this);
            }
        }
    }

    boolean isOpenOrMoving() {
        return open || getScrollX() != 0;
    }

    private View getMenuView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getMenuWidth() {
        View menu = getMenuView();
        // Zero without a second child, and then startDragIfNeeded never starts a drag.
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (content != null) {
            // The content's measured size becomes the row's size.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        View menu = getMenuView();
        if (menu != null) {
            LayoutParams lp = menu.getLayoutParams();
            // A positive fixed width is used exactly; 0 or the negative match_parent and
            // wrap_content constants let the menu choose its width. Its height is forced to the
            // content's height.
            int menuWidthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            // The content fills the row, and the menu starts at x = width, off-screen until
            // scrolled.
            getChildAt(0).layout(0, 0, width, height);
        }
        View menu = getMenuView();
        if (menu != null) {
            menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both handlers record the start, because whichever receives the down first seeds
                // the values.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfNeeded(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfNeeded(ev);
                }
                if (dragging) {
                    // Example: lastX 300, x 280 and scrollX 50 give 70, which is then clamped to 0
                    // through the menu width.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // Example: with a 200 px menu, scrollX 101 opens the row and 100 closes it.
                    settle(getScrollX() > getMenuWidth() / 2);
                } else if (isOpenOrMoving()) {
                    // 菜单打开时点击内容只收起菜单
                    settle(false);
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(getScrollX() > getMenuWidth() / 2);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Requires a menu, movement past the slop, and more horizontal than vertical movement, so
        // vertical list scrolling still passes through.
        if (getMenuWidth() > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                // Keeps the parent list from taking over once the row drags.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onSwipeStartMove(this);
            }
            return true;
        }
        return false;
    }

    private void settle(boolean toOpen) {
        int target = toOpen ? getMenuWidth() : 0;
        open = toOpen;
        // Already at the target, so listeners are told at once; otherwise they are told when
        // computeScroll sees the scroller finish.
        if (target == getScrollX()) {
            notifySettled();
            return;
        }
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            if (scroller.isFinished()) {
                notifySettled();
            } else {
                // Requests another frame until the scroller finishes.
                postInvalidateOnAnimation();
            }
        }
    }

    private void notifySettled() {
        for (SwipeListener l : new ArrayList<>(listeners)) {
            if (open) {
                l.onSwipeOpen(this);
            } else {
                l.onSwipeClose(this);
            }
        }
    }
}
