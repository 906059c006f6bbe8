/*
 * Draws a dial centred in the view, built from concentric rings, dashed and tick arcs and
 * alternating quadrant arcs, with up to four labelled badges on 45° spokes around it. setItems
 * stores the names and an outer position, then invalidates. draw recomputes the centre, paints the
 * dial layers in a fixed order through one shared stroke paint, and finishes with the badges. On
 * release, handleClick reuses centerX, centerY and spokeLength from the last draw to find the
 * tapped badge bitmap, turns its slot into an item index and reports it with the stored position.
 */
package com.brimetix.littlesnail.fstars.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

import java.util.ArrayList;
import java.util.List;

public class FsDialView extends View {

    /**
     * Shared by every dial layer and badge dot; each layer sets colour and width before drawing,
     * and three badge methods rely on what the previous call left in it.
     */
    Paint strokePaint;
    Paint linePaint;

    //中心点X坐标值
    int centerX;
    //中心点Y坐标值
    int centerY;

    //普通颜色
    int normalColor = Color.RED;
    //普通颜色2
    int normalColor2 = Color.RED;
    //常亮颜色
    int lightColor = Color.GREEN;
    //常亮颜色2
    int lightColor2 = Color.GREEN;
    //深色
    int darkColor = Color.BLUE;
    //深色2
    int darkColor2 = Color.BLUE;

    //半径
    int radius = 200;

    Paint textPaint;

    /**
     * Only sizes 1 to 4 produce badges; list order decides the slot, as drawItems sets out.
     */
    private List<String> itemNames = new ArrayList<>();

    /**
     * Its pixel size fixes where badge text is centred and the size of each hit box in
     * handleClick.
     */
    Bitmap arrowIcon;

    //连接线在45°方向上的坐标偏移
    float spokeLength = 0f;

    //字体大小
    float textSize = AppUtils.dp2px(9f);


    //外部传入的位置，点击回调时原样传回
    int rootPosition = 0;

    public FsDialView(Context context) {
        super(context);
        initPaints();
    }

    public FsDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FsDialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        this.arrowIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.liubianxing);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);

        textPaint = new Paint();

        this.normalColor = getResources().getColor(R.color.fs_normal);
        this.normalColor2 = getResources().getColor(R.color.fs_normal2);
        this.lightColor = getResources().getColor(R.color.fs_light);
        this.lightColor2 = getResources().getColor(R.color.fs_light2);
        this.darkColor = getResources().getColor(R.color.fs_dark);
        this.darkColor2 = getResources().getColor(R.color.fs_dark2);

        // Every ring radius below is a fixed dp value; this one is the outer ring and the base for
        // the tick ring, the inner ring and spokeLength.
        this.radius = AppUtils.dp2px(50f);
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw paints the background and regular content first, so the dial is painted on
        // top of it.
        super.draw(canvas);

        strokePaint.setStyle(Paint.Style.STROKE);

        // Recomputed each frame from the current size; handleClick reads these, so before the
        // first draw they are still 0.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // Later layers paint over earlier ones where they overlap, so this order decides what
        // shows on top.
        drawOuterRing(canvas);
        drawTickRing(canvas);
        drawProgressArc(canvas);
        drawSegments(canvas);
        drawTicks(canvas);
        drawPointer(canvas);
        drawQuadrantArcs(canvas);
        drawInnerRing(canvas);

        drawItems(canvas);
    }

    // ── 外圈细圈 ────────────────────────────────
    private void drawOuterRing(Canvas canvas) {
        strokePaint.setColor(normalColor2);
        strokePaint.setStrokeWidth(AppUtils.dp2px(1f));
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
    }

    // ── 第二层 刻度环：细环 + 虚线刻度 ──────────
    private void drawTickRing(Canvas canvas) {
        strokePaint.setColor(normalColor2);
        strokePaint.setStrokeWidth(AppUtils.dp2px(1f));
        canvas.drawCircle(centerX, centerY, radius - AppUtils.dp2px(5f), strokePaint);

        // 每3°一段的虚线
        float radius1 = AppUtils.dp2px(44.5f);
        float left = centerX - radius1;
        float top = centerY - radius1;
        RectF rect = new RectF(left, top, centerX + radius1, centerY + radius1);

        strokePaint.setStrokeWidth(AppUtils.dp2px(2f));

        int degreeBetween = 3;

        // Arc angles start at 3 o'clock and grow clockwise; skipping non-multiples of 3 leaves
        // starts 0, 3, …, 357, i.e. 120 one-degree dashes with two-degree gaps.
        for (int i = 0; i < 360; i++) {
            if (i % degreeBetween != 0) continue;
            // 每隔3°画一段1°的刻度
            canvas.drawArc(rect, i, 1, false, strokePaint);
        }
    }

    // ── 225°弧 ──────────────────────────────────
    private void drawProgressArc(Canvas canvas) {
        strokePaint.setColor(normalColor);
        strokePaint.setStrokeWidth(AppUtils.dp2px(1f));
        float radius2 = AppUtils.dp2px(37.5f);
        float left = centerX - radius2;
        float top = centerY - radius2;
        // Sweeps 225° clockwise from 3 o'clock through 6 and 9, ending halfway to 12; drawTicks
        // covers the remaining 225° to 360° on a smaller radius.
        canvas.drawArc(new RectF(left, top, centerX + radius2, centerY + radius2), 0, 225, false, strokePaint);
    }

    // ── 分段环 ─────────────────────────────
    private void drawSegments(Canvas canvas) {
        strokePaint.setColor(lightColor2);
        strokePaint.setStrokeWidth(AppUtils.dp2px(3.75f));
        float radius3 = AppUtils.dp2px(33f);
        float left = centerX - radius3;
        float top = centerY - radius3;
        RectF rect = new RectF(left, top, centerX + radius3, centerY + radius3);

        for (int i = 0; i < 3; i++) {
            // Starts 1, 41 and 81 with 39° sweeps cover 1° to 120°, leaving 1° gaps at 40° and
            // 80°.
            canvas.drawArc(rect, i * 40 + 1, 39, false, strokePaint);
        }
    }

    // ── 刻度弧（粗，36段）──────────────────────────
    private void drawTicks(Canvas canvas) {
        strokePaint.setColor(lightColor);
        strokePaint.setStrokeWidth(AppUtils.dp2px(5f));
        float radius4 = AppUtils.dp2px(31.25f);
        float left = centerX - radius4;
        float top = centerY - radius4;
        RectF rect = new RectF(left, top, centerX + radius4, centerY + radius4);
        for (int i = 0; i < 36; i++) {
            // 36 steps of 3.75° span exactly 135°, from 225° to 360°; each arc is 3° with a 0.75°
            // gap after it.
            canvas.drawArc(rect, 225 + i * 3.75f, 3, false, strokePaint);
        }
    }

    // ── 半圆弧 + 端点 ────────────────────────────────────
    private void drawPointer(Canvas canvas) {
        strokePaint.setColor(normalColor);
        strokePaint.setStrokeWidth(AppUtils.dp2px(1f));
        float radius5 = AppUtils.dp2px(25f);
        float left = centerX - radius5;
        float top = centerY - radius5;
        // 90° to 270° clockwise is the left half; the 1 px circle with a 4 dp stroke then marks
        // the arc's leftmost point, its midpoint.
        canvas.drawArc(new RectF(left, top, centerX + radius5, centerY + radius5), 90, 180, false, strokePaint);
        strokePaint.setStrokeWidth(AppUtils.dp2px(4f));
        canvas.drawCircle(centerX - radius5, centerY, 1, strokePaint);
    }

    // ── 四个象限弧（两种颜色交替）────────────────────
    private void drawQuadrantArcs(Canvas canvas) {
        strokePaint.setColor(normalColor2);
        strokePaint.setStrokeWidth(AppUtils.dp2px(6.125f));
        float radius6 = AppUtils.dp2px(17.5f);
        float left = centerX - radius6;
        float top = centerY - radius6;
        RectF rect = new RectF(left, top, centerX + radius6, centerY + radius6);
        // 0–90 and 180–270 are the lower-right and upper-left quarters; darkColor then takes the
        // other two, so the colours alternate.
        canvas.drawArc(rect, 0, 90, false, strokePaint);
        canvas.drawArc(rect, 180, 90, false, strokePaint);

        strokePaint.setColor(darkColor);
        canvas.drawArc(rect, 90, 90, false, strokePaint);
        canvas.drawArc(rect, 270, 90, false, strokePaint);
    }

    // ── 内环 ────────────────────────────────────
    private void drawInnerRing(Canvas canvas) {
        strokePaint.setColor(darkColor2);
        strokePaint.setStrokeWidth(AppUtils.dp2px(1f));
        // 50 − 37.5 leaves a 12.5 dp ring, the innermost layer.
        canvas.drawCircle(centerX, centerY, radius - AppUtils.dp2px(37.5f), strokePaint);
    }

    // ── 绘制各条目 ───────────────
    private void drawItems(Canvas canvas) {
        // radius/√2 is the x and y offset of the point at 45° on the outer ring, so each spoke
        // starts on that ring; a 100 px radius gives about 70.7 px.
        spokeLength = (float) Math.sqrt(Math.pow(radius, 2) / 2);

        textPaint.setColor(normalColor2);
        textPaint.setStrokeWidth(12.0f);
        textPaint.setTextSize(textSize);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(normalColor2);
        linePaint.setStrokeWidth(AppUtils.dp2px(1f));

        // One item goes top-left; two go top-left and bottom-right; three fill top-left, top-right
        // and bottom-left; four fill all slots. Any other size, including empty, draws no badges.
        if (itemNames.size() == 1) {
            drawItemTopLeft(canvas, itemNames.get(0));
        } else if (itemNames.size() == 2) {
            drawItemTopLeft(canvas, itemNames.get(0));
            drawItemBottomRight(canvas, itemNames.get(1));
        } else if (itemNames.size() == 3) {
            drawItemTopLeft(canvas, itemNames.get(0));
            drawItemTopRight(canvas, itemNames.get(1));
            drawItemBottomLeft(canvas, itemNames.get(2));
        } else if (itemNames.size() == 4) {
            drawItemTopLeft(canvas, itemNames.get(0));
            drawItemTopRight(canvas, itemNames.get(1));
            drawItemBottomLeft(canvas, itemNames.get(2));
            drawItemBottomRight(canvas, itemNames.get(3));
        }
    }

    private void drawItemTopLeft(Canvas canvas, String name) {
        // Each badge runs a diagonal from one spokeLength out to two, then a horizontal leg one
        // more spokeLength outward; with 70.7 the leg ends at (centerX − 212.1, centerY − 141.4).
        canvas.drawLine(centerX - spokeLength, centerY - spokeLength, centerX - spokeLength * 2, centerY - spokeLength * 2, linePaint);

        // The other three badge methods set neither width nor colour; every branch of drawItems
        // calls this method first, so they inherit this setting.
        strokePaint.setStrokeWidth(AppUtils.dp2px(4f));
        strokePaint.setColor(normalColor2);
        canvas.drawCircle(centerX - spokeLength, centerY - spokeLength, 2, strokePaint);

        canvas.drawCircle(centerX - spokeLength * 2, centerY - spokeLength * 2, 2, strokePaint);

        canvas.drawLine(centerX - spokeLength * 2, centerY - spokeLength * 2, centerX - spokeLength * 3, centerY - spokeLength * 2, linePaint);

        canvas.drawCircle(centerX - spokeLength * 3, centerY - spokeLength * 2, 2, strokePaint);

        Paint paint = new Paint();
        Matrix rotateMatrix = new Matrix();
        // The bitmap's right edge meets the end of the leg and it is centred vertically on it;
        // handleClick tests this same rectangle as slot 0.
        canvas.drawBitmap(arrowIcon, centerX - spokeLength * 3 - arrowIcon.getWidth(), centerY - spokeLength * 2 - arrowIcon.getHeight() / 2, paint);

        //文字居中显示
        float toMovePadding = (arrowIcon.getWidth() - textSize * name.length()) / 2;
        // The padding treats each character as textSize wide and centres that width over the
        // bitmap: a 60 px bitmap, textSize 18 and a two-letter name give (60 − 36) / 2 = 12. A
        // longer name makes it negative, so the text starts left of the bitmap. The baseline sits
        // textSize/2 below the leg.
        canvas.drawText(name, centerX - spokeLength * 3 - arrowIcon.getWidth() + toMovePadding, centerY - spokeLength * 2 + textSize / 2, textPaint);
    }

    private void drawItemTopRight(Canvas canvas, String name) {
        canvas.drawLine(centerX + spokeLength, centerY - spokeLength, centerX + spokeLength * 2, centerY - spokeLength * 2, linePaint);

        canvas.drawCircle(centerX + spokeLength, centerY - spokeLength, 2, strokePaint);

        canvas.drawCircle(centerX + spokeLength * 2, centerY - spokeLength * 2, 2, strokePaint);

        canvas.drawLine(centerX + spokeLength * 2, centerY - spokeLength * 2, centerX + spokeLength * 3, centerY - spokeLength * 2, linePaint);

        canvas.drawCircle(centerX + spokeLength * 3, centerY - spokeLength * 2, 2, strokePaint);

        Paint paint = new Paint();
        Matrix rotateMatrix = new Matrix();
        // On the right the bitmap's left edge meets the leg's end, matching the slot 1 hit box.
        canvas.drawBitmap(arrowIcon, centerX + spokeLength * 3, centerY - spokeLength * 2 - arrowIcon.getHeight() / 2, paint);

        //文字居中显示
        float toMovePadding = (arrowIcon.getWidth() - textSize * name.length()) / 2;
        canvas.drawText(name, centerX + spokeLength * 3 + toMovePadding, centerY - spokeLength * 2 + textSize / 2, textPaint);
    }

    private void drawItemBottomLeft(Canvas canvas, String name) {
        canvas.drawLine(centerX - spokeLength, centerY + spokeLength, centerX - spokeLength * 2, centerY + spokeLength * 2, linePaint);

        canvas.drawCircle(centerX - spokeLength, centerY + spokeLength, 2, strokePaint);

        canvas.drawCircle(centerX - spokeLength * 2, centerY + spokeLength * 2, 2, strokePaint);

        canvas.drawLine(centerX - spokeLength * 2, centerY + spokeLength * 2, centerX - spokeLength * 3, centerY + spokeLength * 2, linePaint);

        canvas.drawCircle(centerX - spokeLength * 3, centerY + spokeLength * 2, 2, strokePaint);

        Paint paint = new Paint();
        Matrix rotateMatrix = new Matrix();
        // Mirrors the top-left badge below the centre; handleClick tests this rectangle as slot 2.
        canvas.drawBitmap(arrowIcon, centerX - spokeLength * 3 - arrowIcon.getWidth(), centerY + spokeLength * 2 - arrowIcon.getHeight() / 2, paint);

        //文字居中显示
        float toMovePadding = (arrowIcon.getWidth() - textSize * name.length()) / 2;
        canvas.drawText(name, centerX - spokeLength * 3 - arrowIcon.getWidth() + toMovePadding, centerY + spokeLength * 2 + textSize / 2, textPaint);
    }

    private void drawItemBottomRight(Canvas canvas, String name) {
        canvas.drawLine(centerX + spokeLength, centerY + spokeLength, centerX + spokeLength * 2, centerY + spokeLength * 2, linePaint);

        canvas.drawCircle(centerX + spokeLength, centerY + spokeLength, 2, strokePaint);

        canvas.drawCircle(centerX + spokeLength * 2, centerY + spokeLength * 2, 2, strokePaint);

        canvas.drawLine(centerX + spokeLength * 2, centerY + spokeLength * 2, centerX + spokeLength * 3, centerY + spokeLength * 2, linePaint);

        canvas.drawCircle(centerX + spokeLength * 3, centerY + spokeLength * 2, 2, strokePaint);

        Paint paint = new Paint();
        Matrix rotateMatrix = new Matrix();
        // Mirrors the top-right badge below the centre; handleClick tests this rectangle as slot
        // 3.
        canvas.drawBitmap(arrowIcon, centerX + spokeLength * 3, centerY + spokeLength * 2 - arrowIcon.getHeight() / 2, paint);

        //文字居中显示
        float toMovePadding = (arrowIcon.getWidth() - textSize * name.length()) / 2;
        canvas.drawText(name, centerX + spokeLength * 3 + toMovePadding, centerY + spokeLength * 2 + textSize / 2, textPaint);
    }

    public void setItems(int rootPosition, List<String> items) {
        // A null list is ignored and the old items stay; otherwise the elements are copied into
        // itemNames, so later changes to the caller's list do not reach the view.
        if (items == null) return;
        itemNames.clear();
        itemNames.addAll(items);

        this.rootPosition = rootPosition;

        // Schedules a redraw so the new names and slots appear.
        invalidate();
    }

    //条目点击监听器
    public interface OnItemClickListener {
        void onItemClick(int rootPos, int itemPos);
    }

    OnItemClickListener listener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("click onTouchEvent", event.getAction() + "  ");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP is
                // delivered here.
                return true;

            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // Only the release point is tested, in view-local coordinates, the same space the
                // badges are drawn in.
                handleClick(x, y);
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    private void handleClick(float x, float y) {
        // Stays -1 when no box is hit. The boxes use the centre and spokeLength from the last
        // draw; before that they collapse onto the origin.
        int pos = -1;

        Log.e("click", x + "   " + y + "   " + (centerX - spokeLength * 3 - arrowIcon.getWidth()) + "  " + (centerX - spokeLength * 3) + "   " + (centerY - spokeLength * 2 - arrowIcon.getHeight() / 2) + "  " + (centerY - spokeLength * 2 + arrowIcon.getHeight() / 2) + "   " + getX() + "  " + getY());

        // Each test mirrors a badge bitmap rectangle with strict bounds, so a tap exactly on an
        // edge matches nothing; slots are 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
        if (x > centerX - spokeLength * 3 - arrowIcon.getWidth() && x < centerX - spokeLength * 3 && y > centerY - spokeLength * 2 - arrowIcon.getHeight() / 2 && y < centerY - spokeLength * 2 + arrowIcon.getHeight() / 2) {
            pos = 0;
        } else if (x > centerX + spokeLength * 3 && x < centerX + spokeLength * 3 + arrowIcon.getWidth() && y > centerY - spokeLength * 2 - arrowIcon.getHeight() / 2 && y < centerY - spokeLength * 2 + arrowIcon.getHeight() / 2) {
            pos = 1;
        } else if (x > centerX - spokeLength * 3 - arrowIcon.getWidth() && x < centerX - spokeLength * 3 && y > centerY + spokeLength * 2 - arrowIcon.getHeight() / 2 && y < centerY + spokeLength * 2 + arrowIcon.getHeight() / 2) {
            pos = 2;
        } else if (x > centerX + spokeLength * 3 && x < centerX + spokeLength * 3 + arrowIcon.getWidth() && y > centerY + spokeLength * 2 - arrowIcon.getHeight() / 2 && y < centerY + spokeLength * 2 + arrowIcon.getHeight() / 2) {
            pos = 3;
        }

        int itemCount = itemNames.size();
        Log.e("click", "rootPos: " + rootPosition + "  pos: " + pos + " itemName.size(): " + itemCount);

        if (pos != -1) {
            if (itemNames.size() == 4 || itemNames.size() == 3) {
                // With three or four items, drawItems fills slots in list order, so the slot
                // already equals the item index.
                Log.e("click", "itemName.size()是4或3，都是正常的顺序 ");
            } else if (itemNames.size() == 2) {
                if (pos == 3) {
                    // With two items the second name is drawn bottom-right, so slot 3 becomes
                    // index 1.
                    pos = 1;
                    Log.e("click", "itemName.size()是2，点击区域是 3，要改为1 ");
                } else if (pos == 1) {
                    // The top-right slot is empty with two items.
                    pos = -1;
                }
            }
        }

        // pos < itemCount drops the bottom-right tap when there are 3 items, the bottom-left one
        // when there are 2, and every slot but top-left when there is 1.
        if (listener != null && pos != -1 && pos < itemCount) {
            // Reports the item's index in itemNames together with the rootPosition passed to
            // setItems.
            listener.onItemClick(rootPosition, pos);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Replaces any earlier listener; passing null stops click reports.
        this.listener = listener;
    }
}
