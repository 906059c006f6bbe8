/*
 * Paints a background of thin grid lines in the chequer colour, then a group of outlined circles
 * and two filled dots anchored near the bottom-right corner. onSizeChanged stores the size and
 * midpoint, and onDraw reads them on each frame. drawGrid runs before drawCircles, so the circles
 * are painted over the grid.
 */
package com.brimetix.littlesnail.fstars.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

public class BgChequerView extends View {
    private Context context;
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;

    /**
     * Computed once when the class loads and shared by every instance, so all views use the same
     * grid step.
     */
    private static final int gridSpacingX = AppUtils.dp2px(12.5f);
    private static final int gridSpacingY = AppUtils.dp2px(12.5f);


    /**
     * Field initializers run right after the super constructor returns and before the rest of the
     * constructor body, so both colours are already loaded when initPaints builds the paints from
     * them.
     */
    private int chequerColor = getResources().getColor(R.color.fs_bg_chequer);
    private int darkColor = getResources().getColor(R.color.fs_dark2);

    private Paint fillPaint;
    private Paint strokePaint;

    private int lineWidth = 2;

    public BgChequerView(Context context) {
        super(context);
        initPaints(context);
    }

    public BgChequerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public BgChequerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;

        // fillPaint is only passed to drawLine, which draws a stroked line whatever the style, so
        // lineWidth (in pixels) sets how thick the grid lines are.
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
        // drawGrid and drawCircles read these on every draw, so all positions follow the latest
        // size.
        viewWidth = w;
        viewHeight = h;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setBackgroundColor(getResources().getColor(R.color.fs_bg));

        drawGrid(canvas);

        drawCircles(canvas);
    }

    private void drawCircles(Canvas canvas) {
        //大圆圈
        int bigCircleMovePadding = AppUtils.dp2px(24f);
        // Both big circles share a centre inset from the bottom-right corner, with radii of 70%
        // and 40% of the width after integer division, e.g. width 1080 gives 756 and 432, so only
        // their upper-left arcs land inside the view.
        canvas.drawCircle(viewWidth - bigCircleMovePadding, viewHeight - bigCircleMovePadding, viewWidth * 7 / 10, strokePaint);
        canvas.drawCircle(viewWidth - bigCircleMovePadding, viewHeight - bigCircleMovePadding, viewWidth * 4 / 10, strokePaint);

        //小圆圈
        int smallCirclePadding = AppUtils.dp2px(9f);
        canvas.drawCircle(viewWidth - smallCirclePadding, viewHeight - smallCirclePadding, viewWidth * 2 / 10, strokePaint);
        Paint filledStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filledStrokePaint.setColor(darkColor);
        filledStrokePaint.setStrokeWidth(lineWidth);
        filledStrokePaint.setStyle(Paint.Style.FILL);
        // movePadding is the small radius over √2, the x and y offset of the point at 45° towards
        // the upper left; width 1080 gives radius 216 and about 152.7, so the 7 px dot sits on
        // that circle's outline.
        float movePadding = (float) Math.sqrt(Math.pow(viewWidth * 2 / 10, 2) / 2);
        canvas.drawCircle(viewWidth - smallCirclePadding - movePadding, viewHeight - smallCirclePadding - movePadding, 7f, filledStrokePaint);
        // This 10 px dot marks the leftmost point of the 40% circle: same centre y, x moved left
        // by that radius.
        canvas.drawCircle(viewWidth - bigCircleMovePadding - viewWidth * 4 / 10, viewHeight - bigCircleMovePadding, 10f, filledStrokePaint);
    }

    private void drawGrid(Canvas canvas) {
        // 画中间竖线
        canvas.drawLine(centerX, 0, centerX, viewHeight, fillPaint);
        //以中间竖线为零点，画竖线
        for (int i = 1; ; i++) {
            //以中线为0点，分别向右、向左延伸
            if (centerX + gridSpacingX * i < viewWidth || centerX - gridSpacingX * i > 0) {
                // Each pass draws both the right and the left line, and the loop continues while
                // either one is inside the view; a line past the edge is drawn outside the canvas
                // and not seen. If the step is 25 px and the width 300, centerX is 150, lines run
                // from 25 to 275, and at i = 6 both 300 < 300 and 0 > 0 fail. A zero width ends
                // the loop at i = 1 with only the centre line.
                canvas.drawLine(centerX + gridSpacingX * i, 0, centerX + gridSpacingX * i, viewHeight, fillPaint);
                canvas.drawLine(centerX - gridSpacingX * i, 0, centerX - gridSpacingX * i, viewHeight, fillPaint);
            } else {
                //两侧都超出视图范围了
                break;
            }
        }

        // The horizontal lines are anchored at a fixed dp offset from the top rather than half the
        // height, and this replaces the centerY stored by onSizeChanged.
        centerY = AppUtils.dp2px(238.909f);
        //画中间横线
        canvas.drawLine(0, centerY, viewWidth, centerY, fillPaint);
        //以中间横线为零点，画横线
        for (int i = 1; ; i++) {
            //以中线为0点，分别向下、向上延伸
            if (centerY + gridSpacingY * i < viewHeight || centerY - gridSpacingY * i > 0) {
                // Because the anchor is off centre, one edge is passed first; the loop runs until
                // the farther edge is passed too, drawing unseen lines on the nearer side
                // meanwhile.
                canvas.drawLine(0, centerY + gridSpacingY * i, viewWidth, centerY + gridSpacingY * i, fillPaint);
                canvas.drawLine(0, centerY - gridSpacingY * i, viewWidth, centerY - gridSpacingY * i, fillPaint);
            } else {
                //两侧都超出视图范围了
                break;
            }
        }
    }
}
