/*
 * Shows a full-screen camera preview behind a mask image, takes one photo, crops it, saves it as a
 * JPEG and closes. The "Event" extra sets eventType, which picks the mask, the crop and, for
 * 13004, the starting camera. onResume opens the camera, and the surface callbacks start or
 * restart the preview on it. onPause and surfaceDestroyed release it through releaseCamera. After
 * the shot, onPictureTaken writes the file under the app's DCIM directory, posts the path with
 * eventType on EventBus and finishes.
 */
package com.brimetix.littlesnail.uimine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.BitmapUtils;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.util.CameraHelper;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class ApplyKeyCameraActivity extends BaseTitleActivity implements SurfaceHolder.Callback, View.OnClickListener {

  /**
   * Null whenever no camera is held: before opening, after releaseCamera, or when Camera.open
   * failed; startPreview and the capture click check for this.
   */
  private Camera camera;
  private ImageView previewMask;
  private SurfaceView surfaceView;
  private SurfaceHolder surfaceHolder;

  private TextView closeButton;
  private ImageView flashButton;
  private ImageView captureButton;

  private int eventType;
  private int screenWidth;
  private int screenHeight;
  /**
   * Id passed to Camera.open and to CameraHelper for preview orientation and photo rotation;
   * switchCamera advances it.
   */
  private int cameraIndex = 0;
  /**
   * Only 0 (off) and 2 (torch) are used; toggleFlash flips between them and leaves any other value
   * unchanged.
   */
  private int flashMode = 0;

  private boolean previewing = false;

  @Override
  public void initLayout() {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    setContentView(R.layout.activity_mine_apply_key_camera);
    // Chooses the mask drawable in initViews and the crop in onPictureTaken; 13002 is used when
    // the Intent has no "Event" extra.
    eventType = getIntent().getIntExtra("Event", 13002);
  }

  @Override
  public void initViews() {
    surfaceView = findViewById(R.id.surfaceView);
    surfaceHolder = surfaceView.getHolder();
    surfaceHolder.addCallback(this);

    closeButton = findViewById(R.id.camera_close);
    closeButton.setOnClickListener(this);
    flashButton = findViewById(R.id.flash_light);
    flashButton.setOnClickListener(this);
    captureButton = findViewById(R.id.img_camera);
    captureButton.setOnClickListener(this);

    previewMask = findViewById(R.id.img);
    switch (eventType) {
      case 13002:
        previewMask.setImageResource(R.drawable.shenfen_zhezhao);
        break;
      case 13003:
        previewMask.setImageResource(R.drawable.guohui_zezhao);
        break;
      case 13004:
        previewMask.setImageResource(R.drawable.renxing_zhezhao);
        // Moves cameraIndex from 0 to 1 when the device has two or more cameras; onResume then
        // finds a camera already open and does not reopen index 0.
        switchCamera();
        break;
    }
  }

  @Override
  public void initData() {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    screenWidth = displayMetrics.widthPixels;
    screenHeight = displayMetrics.heightPixels;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.camera_close:
        finish();
        break;
      case R.id.flash_light: // 开关闪光灯
        toggleFlash();
        break;
      case R.id.img_camera: // 拍照
        if (camera == null) {
          break;
        }
        takePhoto();
        // Left disabled, since onPictureTaken finishes the activity, so a further tap cannot start
        // a second takePicture while one is pending.
        captureButton.setEnabled(false);
        break;
      default:
        break;
    }
  }

  // 切换闪光灯
  private void toggleFlash() {
    // Any exception, including one from a null camera, is swallowed, so without an open camera the
    // button does nothing visible.
    try {
      final Camera.Parameters parameters = camera.getParameters();
      switch (flashMode) {
        case 0:
          flashMode = 2;
          flashButton.setImageResource(R.drawable.shanguanden_guanbi_icon);
          parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
          camera.setParameters(parameters);
          break;
        case 2:
          flashMode = 0;
          parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
          camera.setParameters(parameters);
          flashButton.setImageResource(R.drawable.shanguanden_moren_icon);
          break;
        default:
          break;
      }
    } catch (Exception e) {
    }
  }

  // 拍照
  private void takePhoto() {
    camera.takePicture(null, null, new Camera.PictureCallback() {

      @Override
      public void onPictureTaken(byte[] data, Camera camera) {
        previewing = false;
        Bitmap origin = BitmapFactory.decodeByteArray(data, 0, data.length);

        Bitmap bitmap = null;
        // For 13004 the image is rotated for cameraIndex, stretched to exactly screenWidth x
        // screenHeight, and createBitmap then takes that whole area.
        if (eventType == 13004) {
          bitmap = CameraHelper.getInstance().rotateBitmap(cameraIndex, origin);
          bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
        } else {
          // Other types scale to a landscape bitmap, screenHeight wide and screenWidth tall, and
          // cut a fixed window from it; on a 750 x 1334 screen the bitmap is 1334 x 750 and the
          // window starts at (78, 44) and is 954 x 660, each value multiplied before the integer
          // division.
          bitmap = Bitmap.createScaledBitmap(origin, screenHeight, screenWidth, true);
          bitmap =
              Bitmap.createBitmap(
                  bitmap,
                  screenWidth * 13 / 125,
                  screenHeight / 30,
                  screenHeight * 954 / 1334,
                  screenWidth * 22 / 25);
        }

        // The file name is the capture time in milliseconds, so each capture gets its own file.
        String path =
            getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath()
                + File.separator
                + System.currentTimeMillis()
                + ".jpeg";

        BitmapUtils.saveJPGE_After(activity, bitmap, path, 100);

        // Both bitmaps are recycled only after the save, which still reads bitmap's pixels.
        if (!origin.isRecycled()) {
          origin.recycle();
        }

        if (!bitmap.isRecycled()) {
          bitmap.recycle();
        }

        // The event carries eventType and the saved path, then the activity closes.
        EventBusBean eventBusBean = new EventBusBean(0, eventType, path);
        EventBus.getDefault().post(eventBusBean);

        finish();
      }
    });
  }

  //  切换前后摄像头
  public void switchCamera() {
    releaseCamera();
    // Wraps around: with two cameras index 1 goes back to 0; with one camera it stays 0.
    cameraIndex = (cameraIndex + 1) % Camera.getNumberOfCameras();
    camera = openCamera(cameraIndex);
    if (surfaceHolder != null) {
      startPreview(camera, surfaceHolder);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Skips opening when switchCamera or an earlier onResume already holds a camera; onPause
    // releases it, so this reopens after the user returns.
    if (camera == null) {
      camera = openCamera(cameraIndex);
      if (surfaceHolder != null) {
        startPreview(camera, surfaceHolder);
      }
    }
  }

  // 打开相机
  private Camera openCamera(int id) {
    // Stays null when Camera.open throws, for example when the camera is in use; then nothing is
    // previewed or taken until onResume opens it.
    Camera camera = null;
    try {
      camera = Camera.open(id);
    } catch (final Exception e) {
      // Something bad happened
    }
    return camera;
  }

  // 开始预览
  private void startPreview(Camera camera, SurfaceHolder surfaceHolder) {
    if (camera == null) {
      return;
    }
    try {
      configureCamera(camera);
      camera.setPreviewDisplay(surfaceHolder);
      // Orientation is taken from cameraIndex, so switchCamera updates the index before calling
      // here.
      CameraHelper.getInstance().setCameraDisplayOrientation(this, cameraIndex, camera);
      camera.startPreview();
      previewing = true;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // 设置相机参数
  private void configureCamera(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    // Set focus mode to continuous focus when supported
    if (parameters.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
      parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

    // Set preview size
    Camera.Size size =
        CameraHelper.getInstance().getBestSize(parameters.getSupportedPreviewSizes(), 1000);
    parameters.setPreviewSize(size.width, size.height);
    // Applied twice with the same Parameters object; the second call carries both the preview and
    // the picture size.
    camera.setParameters(parameters);

    // Set picture size
    Camera.Size pictureSize =
        CameraHelper.getInstance().getBestSize(parameters.getSupportedPictureSizes(), 1000);
    parameters.setPictureSize(pictureSize.width, pictureSize.height);
    camera.setParameters(parameters);
  }

  // 释放相机
  private void releaseCamera() {
    if (camera != null) {
      // The callback is cleared and the preview stopped before release, and camera is nulled so
      // onResume opens a new one.
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    releaseCamera();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    startPreview(camera, holder);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    if (camera != null) {
      // The running preview is stopped before startPreview reconfigures sizes and orientation for
      // the changed surface.
      camera.stopPreview();
    }
    startPreview(camera, holder);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Frees the camera as soon as the surface goes away, not only in onPause.
    releaseCamera();
  }
}
