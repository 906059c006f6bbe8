package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's cameras (a device, not rebuilt): Robolectric's camera with a back lens (0) and a front lens (1), the
 * sizes and modes a phone lists, and a shot that is a plain stand-in picture (a JPEG of a grey card on white).
 * Registered for the app's tests and runs in robolectric.properties beside this package.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = id == 0 ? 90 : 270;
    }

    @Implementation
    protected static Camera open(int id) {
        Camera camera = ShadowCamera.open(id);
        Camera.Parameters p = camera.getParameters();
        p.set("preview-size-values", "1280x960,640x480");
        p.set("picture-size-values", "1600x1200,1280x960");
        p.set("focus-mode-values", "auto,continuous-picture");
        p.set("flash-mode-values", "off,torch");
        camera.setParameters(p);
        return camera;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        Paint card = new Paint();
        card.setColor(Color.GRAY);
        canvas.drawRect(size.width / 8f, size.height / 8f, size.width * 7 / 8f, size.height * 7 / 8f, card);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}
