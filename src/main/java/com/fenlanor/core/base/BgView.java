/*
 * Custom View that fills its background with a solid colour and paints a pattern anchored at its
 * bottom-right corner: three outline rings, two of them sharing a center, and two filled dots
 * placed on ring edges. Sizes scale with the view width stored in onSizeChanged, plus fixed dp
 * offsets from the corner. onDraw depends on those stored sizes, so the pattern is only meaningful
 * after a layout pass.
 */
package com.fenlanor.core.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenlanor.core.R;
import com.fenlanor.core.utils.AppUtils;

public class BgView extends View {
    private final static int dotSizeA = AppUtils.dp2px(12.5f);
    private final static int dotSizeB = AppUtils.dp2px(12.5f);
    private Paint fillPaint;
    private Paint ringPaint;
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;
    private Context context;
    /**
     * Colours are read in field initializers, which run after the View super constructor, so
     * getResources is already usable here.
     */
    private int chequerColor = getResources().getColor(R.color.fs_bg_chequer);
    private int darkColor = getResources().getColor(R.color.fs_dark2);
    /**
     * Stroke width is in pixels, not dp.
     */
    private int strokeWidth = 2;

    public BgView(Context context) {
        super(context);
        initPaints(context);
    }

    public BgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public BgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(chequerColor);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(darkColor);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(getResources().getColor(R.color.fs_bg));
        drawPattern(canvas);
    }

    private void drawPattern(Canvas canvas){
        //画 3 个 环形
        float cx, cy;
        int rad;
        float ox;

        // The outer two rings share a center 24dp in from the right and bottom edges, with radii
        // of 70% and 40% of the width; a width of 1000 gives 700 and 400.
        cx = viewWidth - AppUtils.dp2px(24);
        cy = viewHeight - AppUtils.dp2px(24);
        rad = viewWidth * 7 / 10;
        canvas.drawCircle(cx, cy, rad, ringPaint);

        rad = viewWidth * 4 / 10;
        canvas.drawCircle(cx, cy, rad, ringPaint);

        // The smallest ring is centered 9dp from the corner, with a radius of 20% of the width.
        cx = viewWidth - AppUtils.dp2px(9);
        cy = viewHeight - AppUtils.dp2px(9);
        rad = viewWidth * 2 / 10;
        canvas.drawCircle(cx, cy, rad, ringPaint);
        //画 两个 圆点
        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(darkColor);
        dotPaint.setStrokeWidth(strokeWidth);
        dotPaint.setStyle(Paint.Style.FILL);
        //计算
        //斜边
        double dob = viewWidth * 2 / 10;
        double dsq = Math.pow(dob, 2) / 2;
        ox = (float) Math.sqrt(dsq);
        cx = viewWidth - AppUtils.dp2px(9) - ox;
        cy = viewHeight - AppUtils.dp2px(9) - ox;
        // Dot radius 7 is in pixels.
        canvas.drawCircle(cx, cy, 7, dotPaint);

        // The second dot sits at the left end of the 40% ring, on the horizontal line through its
        // center, with a slightly larger radius of 10.
        cx = viewWidth - AppUtils.dp2px(24) - viewWidth * 4 / 10;
        cy = viewHeight - AppUtils.dp2px(24);
        canvas.drawCircle(cx, cy, 7 + 3, dotPaint);
    }
}
