/*
 * Draws five labelled icons on the upper half of a large circle whose centre lies below the view,
 * and turns them with horizontal drags. offset is the fractional rotation in item units and
 * selected is the settled index. onDraw places item i at angle -90 + (i - offset) * 12 degrees. A
 * drag changes offset, a release snaps it to the nearest whole index, and a tap without a drag
 * selects the icon under the finger. select() is where offset becomes whole again and where the
 * listener fires, and it fires only when the index changes.
 */
package com.brimetix.littlesnail.fstars.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

/**
 * 弧形分类选择器：五个分类排在一段圆弧上，左右滑动转动圆弧，松手后停在最近的分类；
 * 点击某个分类直接选中。选中的分类位于弧顶，选中变化时通过 OnQtScrollListener 回调其位置（0–4）。
 */
public class SlidingArcView extends View {

    public interface OnQtScrollListener {
        void onScroll(View view, int position);
    }

    private static final String[] NAMES = {"智慧生活", "客服服务", "智能出行", "智能家居", "智能设施"};
    private static final int[] ICONS = {R.mipmap.fs_zhihuishenghuo, R.mipmap.fs_kefufuwu,
            R.mipmap.fs_zhinengchuxing, R.mipmap.fs_zhinengjiaju, R.mipmap.fs_zhinengsheshi};
    //相邻分类在弧上的角度间隔
    private static final float SPACING = 12f;

    private OnQtScrollListener listener;
    /**
     * Decoded once in init. decodeResource returns null on failure, and drawing then skips that
     * icon but keeps its label.
     */
    private Bitmap[] icons = new Bitmap[ICONS.length];
    private Paint arcPaint;
    private Paint textPaint;
    private Paint iconPaint;

    //当前选中的分类，与 FsHomeActivity 初始显示的分类一致
    private int selected = 2;
    //当前转动位置（以分类为单位，可带小数）
    private float offset = 2f;
    private float downX;
    private float lastX;
    /**
     * Set once a move passes touchSlop; it decides whether UP is a drag release or a tap.
     */
    private boolean dragging;
    private int touchSlop;
    /**
     * Stays zero until the first onSizeChanged, and onDraw and dragging do nothing while it is
     * zero.
     */
    private int radius;
    private float centerX;
    private float centerY;

    public SlidingArcView(Context context) {
        super(context);
        init(context);
    }

    public SlidingArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (int i = 0; i < ICONS.length; i++) {
            icons[i] = BitmapFactory.decodeResource(getResources(), ICONS[i]);
        }
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(AppUtils.dp2px(1f));
        arcPaint.setColor(getResources().getColor(R.color.fs_normal2));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AppUtils.dp2px(12f));
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setQtScrollListener(OnQtScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 圆心在控件下方，弧顶离顶部留出图标的位置
        radius = Math.max(w, h);
        centerX = w / 2f;
        // This leaves the top of the arc 36 dp below the view's top edge.
        centerY = AppUtils.dp2px(36f) + radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius == 0) {
            return;
        }
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Start at 180 degrees and sweep 180, which draws the upper half of the circle.
        canvas.drawArc(oval, 180, 180, false, arcPaint);
        for (int i = 0; i < NAMES.length; i++) {
            float angle = itemAngle(i);
            // Skips items below the horizontal line through the centre. With offset held within
            // 0..4, each item stays within 48 degrees of the top, so all five fall inside this
            // range.
            if (Math.abs(angle + 90) > 90) {
                continue;
            }
            float x = itemX(angle);
            float y = itemY(angle);
            boolean isSelected = i == selected;
            if (icons[i] != null) {
                iconPaint.setAlpha(isSelected ? 255 : 120);
                canvas.drawBitmap(icons[i], x - icons[i].getWidth() / 2f, y - icons[i].getHeight() / 2f, iconPaint);
            }
            textPaint.setColor(getResources().getColor(isSelected ? R.color.fs_light : R.color.fs_normal));
            float iconHalf = icons[i] != null ? icons[i].getHeight() / 2f : 0;
            // The label baseline sits one text size plus 2 dp below the icon's bottom edge.
            canvas.drawText(NAMES[i], x, y + iconHalf + textPaint.getTextSize() + AppUtils.dp2px(2f), textPaint);
        }
    }

    //弧顶为 -90°，左右依次排开
    private float itemAngle(int index) {
        // For example, offset 2 puts item 2 at -90 (the top), item 0 at -114 and item 4 at -66.
        return -90f + (index - offset) * SPACING;
    }

    private float itemX(float angle) {
        return (float) (centerX + radius * Math.cos(Math.toRadians(angle)));
    }

    private float itemY(float angle) {
        return (float) (centerY + radius * Math.sin(Math.toRadians(angle)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both anchors reset here: downX measures the slop, and lastX gives the delta for
                // each move.
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        // Keeps a scrolling parent from taking the gesture once a horizontal drag
                        // has started.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging && radius > 0) {
                    // 向左滑动转到右边的分类
                    float degrees = (float) Math.toDegrees((lastX - event.getX()) / radius);
                    // Clamped to 0..4, so a drag cannot turn past the first or last item.
                    offset = Math.max(0f, Math.min(NAMES.length - 1, offset + degrees / SPACING));
                    lastX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Snaps to the nearest index; for example, offset 2.6 settles on 3.
                    select(Math.round(offset));
                } else {
                    int tapped = findItemAt(event.getX(), event.getY());
                    // A tap that misses every item snaps back to the current selection without
                    // firing the listener.
                    select(tapped != -1 ? tapped : selected);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancelled gesture snaps back to the current selection.
                select(selected);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int findItemAt(float x, float y) {
        // Hit test: the first item whose centre lies within 30 dp of the touch wins.
        float touchRadius = AppUtils.dp2px(30f);
        for (int i = 0; i < NAMES.length; i++) {
            float angle = itemAngle(i);
            if (Math.abs(angle + 90) > 90) {
                continue;
            }
            float dx = x - itemX(angle);
            float dy = y - itemY(angle);
            if (dx * dx + dy * dy <= touchRadius * touchRadius) {
                return i;
            }
        }
        return -1;
    }

    private void select(int position) {
        // Set even when the index is unchanged, so a partial drag snaps back to a whole position.
        offset = position;
        invalidate();
        if (position != selected) {
            selected = position;
            if (listener != null) {
                listener.onScroll(this, position);
            }
        }
    }
}
