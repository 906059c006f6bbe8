/*
 * Paints a background of the background colour plus the corner group of outlined circles and
 * filled dots, with no grid lines. onSizeChanged records the size that drawCircles uses to place
 * and scale every circle on each draw.
 */
package com.brimetix.littlesnail.fstars.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

public class BgView extends View {
    private Context context;
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;

    private static final int gridSpacingX = AppUtils.dp2px(12.5f);
    private static final int gridSpacingY = AppUtils.dp2px(12.5f);


    /**
     * These initializers run before the constructor body calls initPaints, so strokePaint is built
     * with the dark colour already loaded.
     */
    private int chequerColor = getResources().getColor(R.color.fs_bg_chequer);
    private int darkColor = getResources().getColor(R.color.fs_dark2);

    private Paint fillPaint;
    private Paint strokePaint;

    private int lineWidth = 2;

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
        fillPaint.setStrokeWidth(lineWidth);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(lineWidth);
        strokePaint.setColor(darkColor);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // drawCircles places circles from both dimensions but scales every radius from the width
        // alone.
        viewWidth = w;
        viewHeight = h;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setBackgroundColor(getResources().getColor(R.color.fs_bg));

        drawCircles(canvas);
    }

    private void drawCircles(Canvas canvas) {
        //大圆圈
        int bigCircleMovePadding = AppUtils.dp2px(24f);
        // The centre is inset from the bottom-right corner, and radii of 70% and 40% of the width
        // (integer division) reach well past it, so only the upper-left part of each ring is on
        // screen.
        canvas.drawCircle(viewWidth - bigCircleMovePadding, viewHeight - bigCircleMovePadding, viewWidth * 7 / 10, strokePaint);
        canvas.drawCircle(viewWidth - bigCircleMovePadding, viewHeight - bigCircleMovePadding, viewWidth * 4 / 10, strokePaint);

        //小圆圈
        int smallCirclePadding = AppUtils.dp2px(9f);
        canvas.drawCircle(viewWidth - smallCirclePadding, viewHeight - smallCirclePadding, viewWidth * 2 / 10, strokePaint);
        Paint filledStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filledStrokePaint.setColor(darkColor);
        filledStrokePaint.setStrokeWidth(lineWidth);
        filledStrokePaint.setStyle(Paint.Style.FILL);
        // The offset is the small radius over √2, putting the 7 px dot on the small circle at 45°
        // towards the upper left; width 1000 gives radius 200 and an offset of about 141.4.
        float movePadding = (float) Math.sqrt(Math.pow(viewWidth * 2 / 10, 2) / 2);
        canvas.drawCircle(viewWidth - smallCirclePadding - movePadding, viewHeight - smallCirclePadding - movePadding, 7f, filledStrokePaint);
        // The 10 px dot sits at the leftmost point of the 40% circle, moved left from its centre
        // by that radius.
        canvas.drawCircle(viewWidth - bigCircleMovePadding - viewWidth * 4 / 10, viewHeight - bigCircleMovePadding, 10f, filledStrokePaint);
    }

}
