/*
 * Draws the index strings as a column of fixed-height rows centred vertically. It maps a touch's y
 * position back to a row using the same itemsTop geometry, so drawing and hit-testing agree.
 * currentIndex is the state both sides share: touches set it, onDraw enlarges that row, and a
 * release or cancel clears it to -1. The listener receives the row's string either on each change
 * of row or once on release, depending on lazyRespond.
 */
package com.brimetix.littlesnail.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 侧边字母索引栏：竖排显示索引字母，按下或滑动选中字母，选中的字母放大高亮。
 * 懒响应（setLazyRespond(true)）时只在抬手时回调，否则每换一个字母就回调。
 */
public class WaveSideBar extends View {

    private static final String[] DEFAULT_INDEX_ITEMS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private String[] indexItems = DEFAULT_INDEX_ITEMS;
    private boolean lazyRespond = false;
    /**
     * -1 means no row is highlighted.
     */
    private int currentIndex = -1;
    private OnSelectIndexItemListener onSelectIndexItemListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    /**
     * A fixed 18dp per row regardless of view height, so rows that don't fit spill equally above
     * and below.
     */
    private final float itemHeight;

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textSize = 12 * density;
        itemHeight = 18 * density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexItems(String... items) {
        // null becomes an empty array, which makes onTouchEvent ignore touches; the selection
        // resets because an old index may not exist in the new list.
        indexItems = items == null ? new String[0] : items;
        currentIndex = -1;
        invalidate();
    }

    public void setLazyRespond(boolean lazyRespond) {
        this.lazyRespond = lazyRespond;
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        onSelectIndexItemListener = listener;
    }

    private float itemsTop() {
        // Example: height 600 px, itemHeight 36 px and 27 items (972 px) give (600 - 972) / 2 =
        // -186, so the outer rows fall outside the view.
        return (getHeight() - itemHeight * indexItems.length) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = itemsTop();
        float centerX = getWidth() / 2f;
        for (int i = 0; i < indexItems.length; i++) {
            boolean selected = i == currentIndex;
            paint.setTextSize(selected ? textSize * 1.5f : textSize);
            paint.setColor(selected ? Color.parseColor("#2A7BF6") : Color.parseColor("#666666"));
            paint.setFakeBoldText(selected);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so subtracting (ascent + descent) / 2 moves the baseline down
            // from the row's middle and centres the glyphs vertically.
            float baseline = top + itemHeight * i + itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(indexItems[i], centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexItems.length == 0) {
            return false;
        }
        // Example: y 100 with top 10 and itemHeight 36 gives 90 / 36 = 2; the clamp maps touches
        // above or below the column to the first or last row.
        int index = (int) ((event.getY() - itemsTop()) / itemHeight);
        index = Math.max(0, Math.min(indexItems.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of row counts, so moving within one row fires no repeat callbacks.
                if (index != currentIndex) {
                    currentIndex = index;
                    invalidate();
                    if (!lazyRespond && onSelectIndexItemListener != null) {
                        onSelectIndexItemListener.onSelectIndexItem(indexItems[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The row under the finger at release is reported, computed from the up event's y.
                if (lazyRespond && onSelectIndexItemListener != null) {
                    onSelectIndexItemListener.onSelectIndexItem(indexItems[index]);
                }
                currentIndex = -1;
                invalidate();
                return true;
            // Cancel clears the highlight without reporting anything in either mode.
            case MotionEvent.ACTION_CANCEL:
                currentIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
