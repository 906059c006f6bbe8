// Stand-in for BGA QRCode (not served): the scanner view. The camera is a device that is not here: the view keeps the
// camera/scan state and "sees" a code put before it with QRCodeView.showToCamera(String), handing it to the delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class QRCodeView extends RelativeLayout {

    /** A code put before the camera that no scanning view has seen yet. */
    private static String pendingText;
    private static final Set<QRCodeView> VIEWS = Collections.newSetFromMap(new WeakHashMap<QRCodeView, Boolean>());

    private Delegate delegate;
    private boolean cameraOn;
    private boolean spotting;
    private boolean scanRectShown;
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        synchronized (VIEWS) {
            VIEWS.add(this);
        }
    }

    /**
     * Puts a code before the camera: a view that is scanning sees it at once; otherwise the next
     * view that starts scanning with its camera on sees it. Each code is seen once.
     */
    public static void showToCamera(String text) {
        synchronized (VIEWS) {
            pendingText = text;
            for (QRCodeView view : VIEWS) {
                if (view.seePending()) {
                    return;
                }
            }
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOn = true;
        lookAtCamera();
    }

    public void stopCamera() {
        cameraOn = false;
        spotting = false;
    }

    public void startSpot() {
        spotting = true;
        lookAtCamera();
    }

    public void stopSpot() {
        spotting = false;
    }

    public void showScanRect() {
        scanRectShown = true;
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
        synchronized (VIEWS) {
            VIEWS.remove(this);
        }
    }

    private void lookAtCamera() {
        synchronized (VIEWS) {
            seePending();
        }
    }

    /** Hands the pending code to the delegate if the camera is on and scanning; call with VIEWS held. */
    private boolean seePending() {
        if (pendingText == null || !cameraOn || !spotting) {
            return false;
        }
        final String text = pendingText;
        pendingText = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null && spotting) {
                    delegate.onScanQRCodeSuccess(text);
                }
            }
        });
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scanRectShown && cameraOn) {
            float side = Math.min(getWidth(), getHeight()) * 0.65f;
            float left = (getWidth() - side) / 2;
            float top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, rectPaint);
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
