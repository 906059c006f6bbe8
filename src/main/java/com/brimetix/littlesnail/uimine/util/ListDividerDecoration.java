/*
 * getItemOffsets reserves a bottom gap under each row except the last, and onDraw paints a grey
 * rectangle into that gap. The two methods must agree on which positions get a divider and on the
 * height.
 */
package com.brimetix.littlesnail.uimine.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖向列表的分割线：每一行下面画一条 1dp 的浅灰线，最后一行除外
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final int height;

    public ListDividerDecoration() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#E5E5E5"));
        // One dp in pixels from the system density, never less than 1 pixel. Density 2.75 rounds
        // to 3, and 0.75 rounds to 1.
        height = Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts at the child's bottom plus its bottom margin, so it sits inside the
            // gap that getItemOffsets added.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
