/*
 * On each down event, closes every open or moving SwipeItemLayout among the visible rows except
 * the one under the finger, then lets RecyclerView handle the event as usual. Rows are searched
 * depth-first, so the swipe layout may be the row view itself or nested inside it.
 */
package com.brimetix.littlesnail.views.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 支持左滑菜单行（SwipeItemLayout）的列表：按下其它位置时收起已打开的行。
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // null when the touch lands outside any row, and then every open row closes.
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                SwipeItemLayout item = findSwipeItem(getChildAt(i));
                if (item != null && item.isOpenOrMoving() && getChildAt(i) != touched) {
                    item.close();
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Returns the first SwipeItemLayout found depth-first, or null.
     */
    private SwipeItemLayout findSwipeItem(View view) {
        if (view instanceof SwipeItemLayout) {
            return (SwipeItemLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeItemLayout found = findSwipeItem(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
