/*
 * Draws 1-pixel grey divider lines between RecyclerView items and reserves space for them.
 * getItemOffsets combines the layout manager's span count with the adapter's item count to decide,
 * per position, whether an item lies in the last row or last column, and reserves a right gap, a
 * bottom gap or both. onDraw then paints a line under each visible child and a line at its right
 * edge. Some of these lines are shortened by 28 pixels according to the child's index among the
 * visible children, not its adapter position.
 */
package com.fenlanor.core.keep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

//为RecyclerView添加分割线
//GridLayoutManager
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    /**
     * Thickness in pixels, used both for the painted lines and for the gaps reserved in
     * getItemOffsets.
     */
    private int dividerHeight;

    public DividerGridItemDecoration(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#e7e7e7"));
        dividerHeight = 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints beneath the item views, so any part of a line that overlaps an item is
        // drawn under it.
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    /**
     * Returns -1 for any other layout manager or none; isLastRow and isLastColumn then return
     * false, so every item gets both a right and a bottom offset.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    /**
     * Each line sits just below the child's bottom margin and runs from its left margin to one
     * dividerHeight past its right margin, filling the corner where it meets the vertical line.
     * With four visible children, index 0 is inset 28 pixels on the left, index 2 is inset on the
     * right, and indices 1 and 3 run full width.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin
                    + dividerHeight;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;

            if (i == 0) {
                c.drawRect(left + 28, top, right, bottom, dividerPaint);
            } else if (i%2 == 0) {
                c.drawRect(left, top, right - 28, bottom, dividerPaint);
            } else {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * Each line sits just right of the child's right margin. Integer division splits the visible
     * children: with five, 5 / 2 = 2, so indices 0 and 1 are shortened by 28 pixels at the top and
     * indices 2 to 4 at the bottom.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;

            if (i < childCount / 2) {
                c.drawRect(left, top + 28, right, bottom, dividerPaint);
            } else {
                c.drawRect(left, top, right, bottom - 28, dividerPaint);
            }
        }
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Example with three spans: positions 2, 5 and 8 end a row, so they get no right gap.
            if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边
            {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边
                {
                    return true;
                }
            } else {
                // Takes away the trailing group (a full one when the count is a whole multiple of
                // spanCount); positions at or past the result form it. Example: 7 items and 3 spans
                // give 6, so only position 6 qualifies; 6 items give 3, so positions 3 to 5 do.
                childCount = childCount - ((childCount - 1) % spanCount + 1);
                if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
                    return true;
            }
        }
        return false;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Same trailing-group rule as for horizontal staggered columns: with 8 items and 3
            // spans, 8 - (7 % 3 + 1) = 6, so positions 6 and 7 form the last row.
            childCount = childCount - ((childCount - 1) % spanCount + 1);
            if (pos >= childCount)// 如果是最后一行，则不需要绘制底部
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - ((childCount - 1) % spanCount + 1);
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount)
                    return true;
            } else
            // StaggeredGridLayoutManager 且横向滚动
            {
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
                               RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // An adapter must be set. The total item count, not the number of visible children, drives
        // the row and column tests.
        int childCount = parent.getAdapter().getItemCount();
        // The last-row test runs first, so an item that is in both the last row and the last
        // column still receives a right gap.
        if (isLastRow(parent, itemPosition, spanCount, childCount))// 如果是最后一行，则不需要绘制底部
        {
            outRect.set(0, 0, dividerHeight, 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount))// 如果是最后一列，则不需要绘制右边
        {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, dividerHeight);
        }
    }
}
