/*
 * Shows a camera preview on a SurfaceView, takes one still photo, and lets the user retake it or
 * submit it; on submit the photo is compressed, uploaded, and the resulting URL is used according
 * to the "cameratype" extra: registered as a face (-1, 0), sent to EventBus subscribers (1), or
 * posted as a room's new face (2). The Camera is owned by mCamera: it is opened in switchCamera,
 * onResume or takePicture and released in onPause, surfaceDestroyed and before each switch.
 * Preview starts only once a SurfaceHolder exists, mostly from the surface callbacks. captureState
 * moves between 1 (previewing) and 2 (photo taken) and decides what the cancel button does.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.BitmapUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.presenter.TaskPresenter;
import com.brimetix.littlesnail.others.QiNiuUploader;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.brimetix.littlesnail.uimine.util.CameraHelper;
import com.brimetix.littlesnail.uiservice.FacePhotoPayActivity;
import com.brimetix.littlesnail.uiservice.beans.AuthManageBean;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UpdateFaceCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Index passed to Camera.open; switchCamera advances it modulo Camera.getNumberOfCameras(), so
     * with two cameras it alternates 0, 1, 0.
     */
    private int cameraId = 0;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    /**
     * Null whenever no camera is open, including after openCamera fails, because openCamera
     * swallows the exception and returns null.
     */
    private Camera mCamera;
    //拍照获取
    private ImageView captureButton;
    //-1、0 注册人脸，1 新增照片，2 修改房间照片
    private int cameraType = 0;
    //修改房间照片时提交的uid
    private String uid;
    //切换摄像头
    private ImageView switchCameraButton;
    //拍照结果
    private Bitmap facePhoto = null;
    //摄像头布局
    private LinearLayout surfaceLayout;
    //照片预览
    private ImageView faceImage, previewImage;
    //取消，确认提交
    private TextView cancelTextView, submitTextView;
    //状态：1 拍摄中，2 已拍照
    private int captureState = 1;
    //是否正在预览
    private boolean previewing = false;

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 透明状态栏
        setContentView(R.layout.activity_updateface_camera);

        // Missing extra defaults to 0, i.e. the plain face-registration flow.
        cameraType = getIntent().getIntExtra("cameratype", 0);
        uid = getIntent().getStringExtra("uid");
        // Registration flows switch once at start, so with two cameras they run on index 1 (0 + 1
        // = 1 % 2). surfaceHolder is only assigned in initData, so if this runs first the preview
        // is left to surfaceCreated.
        if (cameraType == 0 || cameraType == -1) {
            switchCamera();
        }
    }

    @Override
    public void initData() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceLayout = findViewById(R.id.surfaceview_lin);
        cancelTextView = findViewById(R.id.camera_tv1);
        cancelTextView.setOnClickListener(this);

        captureButton = findViewById(R.id.img_camera);
        captureButton.setOnClickListener(this);

        faceImage = findViewById(R.id.img_face);
        previewImage = findViewById(R.id.img);

        switchCameraButton = findViewById(R.id.camera_img2);
        submitTextView = findViewById(R.id.camera_tv2);
        submitTextView.setOnClickListener(this);
        // Only types 1 and 2 can switch cameras; the registration types stay on the camera picked
        // in initView.
        if (cameraType > 0) {
            switchCameraButton.setVisibility(View.VISIBLE);
            switchCameraButton.setOnClickListener(this);
        }
    }

    @Override
    public void initListener() {
        TaskPresenter taskPresenter = new TaskPresenter(this);
        taskPresenter.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_camera:
                // takePicture returns before the photo arrives, so the button is disabled at once
                // to block a second shot; it is re-enabled only by a retake in the camera_tv1
                // branch.
                takePicture();
                //防止短期内二次拍摄
                captureButton.setEnabled(false);
                break;

            case R.id.camera_img2:
                //切换camera
                switchCamera();
                break;
            case R.id.camera_tv1:
                if (captureState == 1) {
                    finish();
                } else if (captureState == 2) {
                    // State 2 means saveImageBitmap has set facePhoto; the old bitmap is recycled
                    // before retaking, and faceImage, which still shows it, is hidden below.
                    if (!facePhoto.isRecycled()) {
                        facePhoto.recycle();
                    }
                    captureState = 1;
                    captureButton.setVisibility(View.VISIBLE);
                    captureButton.setEnabled(true);
                    submitTextView.setVisibility(View.GONE);
                    if (cameraType > 0) {
                        switchCameraButton.setVisibility(View.VISIBLE);
                        switchCameraButton.setOnClickListener(this);
                    }
                    cancelTextView.setText(getResString(R.string.cancel));
                    faceImage.setVisibility(View.GONE);
                    previewImage.setVisibility(View.VISIBLE);
                    // Restarts the preview stopped in onPictureTaken, on the same camera object.
                    mCamera.startPreview();
                }
                break;
            case R.id.camera_tv2:
                // The loading dialog stays up until an upload or request callback dismisses it.
                LoadingUtil.show(this);
                uploadPhoto();
                break;
        }
    }

    private void takePicture() {
        if (mCamera == null) {
            mCamera = openCamera(cameraId);
        }

        // Only the JPEG callback is given (shutter and raw are null), so data holds JPEG bytes
        // that BitmapFactory can decode.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Preview is stopped so the frozen frame matches the photo until the user retakes;
                // previewing records that state.
                camera.stopPreview();
                previewing = false;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                saveImageBitmap(bitmap);
            }
        });
    }

    private void saveImageBitmap(Bitmap bitmap) {
        facePhoto = null;

        // CameraHelper rotates according to cameraId; this rotated bitmap is what is displayed and
        // later uploaded, not the raw decode.
        facePhoto = CameraHelper.getInstance().rotateBitmap(cameraId, bitmap);

        faceImage.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);

        faceImage.setImageBitmap(facePhoto);

        //设置状态
        captureState = 2;
        captureButton.setVisibility(View.INVISIBLE);
        submitTextView.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.GONE);

        cancelTextView.setText(getResString(R.string.minemes_getphoto_retake));
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // The current camera must be released before another can be opened.
        releaseCamera();
        int nextCameraId = cameraId + 1;
        //得到当前摄像头的ID
        cameraId = nextCameraId % Camera.getNumberOfCameras();
        //在开启一个相反的 摄像头
        mCamera = openCamera(cameraId);
        //若该handler为空，则表示此时界面未初始化，不进行预览
        if (surfaceHolder != null) {
            startPreview(mCamera, surfaceHolder);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (facePhoto != null && !facePhoto.isRecycled()) {
            facePhoto.recycle();
            facePhoto = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onPause released the camera, this reopens the same cameraId; preview restarts here
        // only if the surface already exists.
        if (mCamera == null) {
            mCamera = openCamera(cameraId);
            if (surfaceHolder != null) {
                startPreview(mCamera, surfaceHolder);
            }
        }
    }

    /**
     * 打开指定ID的摄像头，失败时返回null
     */
    private Camera openCamera(int cameraId) {
        Camera camera = null;
        try {
            // Camera.open throws a RuntimeException when the camera is busy or the id is invalid;
            // that is turned into a null return.
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return camera;
    }

    /**
     * Any exception here, including the NullPointerException when camera is null, posts
     * EVENT_AUTH_PHOTOFAIL and closes the screen.
     */
    private void startPreview(Camera camera, SurfaceHolder surfaceHolder) {
        try {
            configureCamera(camera);

            camera.setPreviewDisplay(surfaceHolder);
            // Display orientation is set through CameraHelper for the current cameraId after the
            // surface is attached and before preview starts.
            CameraHelper.getInstance().setCameraDisplayOrientation(this, cameraId, camera);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            EventBus.getDefault().post(new EventBusBean(0, ZgUIEventConstants.EVENT_AUTH_PHOTOFAIL, ""));

            finish();
        }
    }

    private void configureCamera(Camera camera) {

        Camera.Parameters parameters = camera.getParameters();

        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when listed, because setParameters rejects unsupported values.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // Preview size is committed by its own setParameters call before the picture size is
        // chosen, so a rejection of either size is raised here and ends in startPreview's catch.
        Camera.Size size = CameraHelper.getInstance().getBestSize(parameters.getSupportedPreviewSizes(), 1000);
        // 设置preview尺寸
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);

        // 设置拍摄照片的尺寸
        size = CameraHelper.getInstance().getBestSize(parameters.getSupportedPictureSizes(), 1000);
        parameters.setPictureSize(size.width, size.height);
        camera.setParameters(parameters);
    }

    private void releaseCamera() {
        if (null != mCamera) {
            // Clears any preview callback before stopping and releasing; nulling mCamera lets
            // onResume, takePicture and switchCamera see that a new open is needed.
            mCamera.setPreviewCallback(null);

            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Camera must be released when the activity pauses, or other apps cannot open it.
        releaseCamera();
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        //开启相机预览功能
        startPreview(mCamera, surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        //切换前后台等
        if (mCamera != null) {
            // A surface size or format change needs the preview stopped and restarted so
            // startPreview can reconfigure sizes and orientation.
            mCamera.stopPreview();
        }
        startPreview(mCamera, surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera cannot keep drawing to a destroyed surface, so it is released here as well as
        // in onPause.
        releaseCamera();
    }

    /**
     * 头像上传七牛，获取url
     */
    public void uploadPhoto() {
        // Compression uses RGB_565 with quality 50; the callback then receives a file path in
        // result on success.
        Tiny.FileCompressOptions config = new Tiny.FileCompressOptions();
        config.config = Bitmap.Config.RGB_565;
        config.quality = 50;//最大压缩质量，之后会有压缩系数衰减
        // The upload source is the output of BitmapUtils.reverseBitmap applied to facePhoto, not
        // facePhoto itself.
        Bitmap bitmap = BitmapUtils.reverseBitmap(facePhoto, true);
        Tiny.getInstance()
                .source(bitmap)
                .asFile()
                .withOptions(config)
                .compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String result, Throwable throwable) {
                        if (isSuccess) {
                            // Uploads the compressed file; the URL returned on success is
                            // dispatched by cameraType. Values outside -1..2 match no branch.
                            QiNiuUploader.getInstance().upload(result, new QiNiuUploader.UploadCallback() {
                                @Override
                                public void uploadSuccess(String url) {
                                    if (cameraType == -1) {
                                        registerFace(url);
                                    } else if (cameraType == 0) {
                                        registerFace(url);
                                    } else if (cameraType == 1) {
                                        //新增照片
                                        showSuccessAndFinish(url);
                                    } else if (cameraType == 2) {
                                        //修改房间里面的照片
                                        updateFaceForRoom(url);
                                    }
                                }

                                //获取上传token失败！
                                @Override
                                public void getTokenFail(int code, String message) {
                                    LoadingUtil.dismiss();
                                    showToast(getResString(R.string.commit_fail));
                                }

                                // Intentionally empty; only the upload result matters here.
                                @Override
                                public void getTokenSuccess(QiNiuToken token) {
                                }

                                @Override
                                public void uploadFail(String message) {
                                    // Switches to the UI thread before touching the dialog and
                                    // toast.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingUtil.dismiss();
                                            showToast(getResString(R.string.commit_fail));
                                        }
                                    });
                                }
                            });
                        } else {
                            LoadingUtil.dismiss();
                            showToast(getResString(R.string.minemes_getphoto_fail));
                        }
                    }


                });
    }

    //新增照片后把照片地址发给订阅者
    public void showSuccessAndFinish(String imgUrl) {
        // Subscribers receive the plain image URL as the event payload; nothing is sent to the
        // server in this flow.
        EventBus.getDefault().post(new EventBusBean(0, ZgUIEventConstants.EVENT_AUTH_MANAGE_FACEID, imgUrl));

        LoadingUtil.dismiss();
        showToast(getResString(R.string.commit_success));
        finish();
    }

    /**
     * 更新房间头像
     */
    public void updateFaceForRoom(String url) {
        // uid comes from the "uid" intent extra and is null if the caller did not supply it.
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("uid", uid);
        bodyMap.put("face_image", url);

        requestPost(UrlConstants.getUrlOauthroomUpdateface(), bodyMap, new HttpCallBack<AuthManageBean.ListBean.FaceBean>() {
            @Override
            public void onSuccess(Object o, int code, AuthManageBean.ListBean.FaceBean faceBean) {
                LoadingUtil.dismiss();
                // Two events are posted: the returned FaceBean for the face entry, then
                // EVENT_AUTH_MANAGE with an empty payload.
                EventBus.getDefault().post(new EventBusBean(0, ZgUIEventConstants.EVENT_AUTH_MANAGE_FACEID, faceBean));
                EventBus.getDefault().post(new EventBusBean(0, ZgUIEventConstants.EVENT_AUTH_MANAGE, ""));
                finish();
            }

            @Override
            public void onFail(Object o, int code, String message) {
                LoadingUtil.dismiss();
                showToast("" + message);
            }
        });
    }


    private void registerFace(String url) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("face_image", url);

        requestPost(UrlConstants.getUrlFaceRegister(), bodyMap, new HttpCallBack<BuildingInfo>() {
            @Override
            public void onSuccess(Object o, int code, BuildingInfo buildingInfo) {
                LoadingUtil.dismiss();
                //将人脸数量存进本地，发通知
                int face_num = (int) LSSpUtil.get("face_num", -1);
                LSSpUtil.put("face_num",Math.max(face_num, 0)+1);
                EventBus.getDefault().post(new EventBusBean(0, ZgUIEventConstants.EVENT_FACE_NUM, ""));

                showToast(getResString(R.string.commit_success));
                Intent intent;
                // Type -1 goes straight to FacePhotoPayActivity; type 0 returns to
                // FacePhotoActivity.
                if (cameraType == -1) {
                    //注册照片后直接进入付款页面
                    intent = new Intent(UpdateFaceCameraActivity.this, FacePhotoPayActivity.class);

                } else {
                    intent = new Intent(UpdateFaceCameraActivity.this, FacePhotoActivity.class);

                }
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(Object o, int code, String message) {
                LogUtil.e("commit onFail");
                LoadingUtil.dismiss();
                showToast("" + message);
            }
        });
    }
}
