// Stand-in for PhotoView (not served): an ImageView that, once enabled, zooms with two fingers and resets on a double tap.
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private boolean enabled;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(1f);
                return true;
            }
        });
    }

    /** Turns zooming on. */
    public void enable() {
        enabled = true;
    }

    private void zoomTo(float value) {
        scale = Math.max(1f, Math.min(MAX_SCALE, value));
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        // Only pinch and double tap are read here; the library also drags a zoomed image, and its
        // double tap zooms in from normal size.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }
}
