/*
 * A lazily created singleton with camera maths for the legacy android.hardware.Camera API. It
 * rotates a captured bitmap upright using the sensor's mounting angle, sets the preview rotation
 * from the screen rotation, and picks a size by width. Each method looks up camera info by id
 * every time and keeps no state between calls.
 */
package com.brimetix.littlesnail.uimine.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * 相机的几个通用计算：照片旋转、预览方向和尺寸选择
 */
public class CameraHelper {

    private static CameraHelper instance;

    private CameraHelper() {
    }

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /**
     * 按摄像头的安装角度旋转拍到的照片，使其在竖屏下为正
     */
    public Bitmap rotateBitmap(int cameraId, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // A sensor mounted at 0 degrees needs no turn, so the same bitmap is returned instead of a
        // rotated copy.
        if (info.orientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按屏幕方向和摄像头安装角度设置预览方向（前置摄像头预览为镜像）
     */
    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the two angles are summed and then inverted to undo the mirror.
            // Sensor 270 with screen 0 gives 270, then (360-270)%360 = 90. Sensor 270 with screen
            // 90 gives 0, then 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // For the back camera the screen angle is subtracted from the sensor angle, and the
            // +360 keeps the result non-negative. Sensor 90 with screen 270 gives (90-270+360)%360
            // = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * 取宽度最接近 targetWidth 的尺寸，一样接近时取较大的
     */
    public Camera.Size getBestSize(List<Camera.Size> sizes, int targetWidth) {
        // An empty list returns null. The first size seeds the comparison. For target 1000 with
        // 1280x720 and 720x480, both differ by 280, so the larger area, 1280x720, wins in either
        // order.
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null) {
                best = size;
                continue;
            }
            int diff = Math.abs(size.width - targetWidth);
            int bestDiff = Math.abs(best.width - targetWidth);
            if (diff < bestDiff || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }
}
