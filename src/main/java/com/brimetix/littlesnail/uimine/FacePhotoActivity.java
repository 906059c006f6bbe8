/*
 * Shows the user's face photo with its source and update date, and lets them retake or delete it.
 * The data comes from the uid, update_time, source and photo_url extras, and when no uid is passed
 * initData fetches the record instead and fills the same fields. The commit button opens
 * UpdateFaceCameraActivity once camera permission is held, asking for it first if needed, and in
 * edit mode it passes cameratype 2 and the uid. Deleting sends a DELETE for the uid, sets the
 * stored face count to 0 and posts EVENT_FACE_NUM.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.base.ConfirmDialog;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uimine.beans.FaceMessageInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FacePhotoActivity extends BaseTitleActivity {
    private ImageView photoImage;
    private TextView fromText;
    private TextView dateText;
    private Button commitButton;
    private TextView deleteText;

    private String uid;
    private String updateTime;
    private String source;
    private String photoUrl;
    /**
     * Set from the "isauthmangeedit" extra. In this mode the delete link is hidden and the camera
     * screen receives cameratype 2 with the uid.
     */
    private boolean isEditMode = false;
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_facephoto);
        setTitleText(getString(R.string.minemes_facephoto));
        uid = getIntent().getStringExtra("uid");
        updateTime = getIntent().getStringExtra("update_time");
        source = getIntent().getStringExtra("source");
        photoUrl = getIntent().getStringExtra("photo_url");
        isEditMode = getIntent().getBooleanExtra("isauthmangeedit",false);
    }

    @Override
    public void initViews() {
        photoImage = (ImageView) findViewById(R.id.facephoto_img);
        fromText = (TextView) findViewById(R.id.facephoto_from);
        dateText = (TextView) findViewById(R.id.facephoto_date);
        commitButton = (Button) findViewById(R.id.facephoto_commit);
        deleteText = (TextView) findViewById(R.id.facephoto_delte);
        deleteText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        if (isEditMode){
            deleteText.setVisibility(View.GONE);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission is already held the camera opens at once; otherwise
                // PermissionHelper asks and onGranted builds the same intent. Both paths finish
                // this page after starting the camera, so it is not left underneath.
                if (ZGPermissionUtil.hasPermissions(FacePhotoActivity.this,Permission.Group.CAMERA)){
                    Intent intent = new Intent(FacePhotoActivity.this, UpdateFaceCameraActivity.class);
                    if (isEditMode){
                        intent.putExtra("cameratype", 2);
                        intent.putExtra("uid",uid);
                    }
                    startActivity(intent);
                    finish();
                }else {
                    PermissionHelper.getInstance().requestPermission(FacePhotoActivity.this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(List<String> perms) {
                            Intent intent = new Intent(FacePhotoActivity.this, UpdateFaceCameraActivity.class);
                            if (isEditMode){
                                intent.putExtra("cameratype", 2);
                                intent.putExtra("uid",uid);
                            }
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog dialog = new ConfirmDialog(FacePhotoActivity.this);
                dialog.showDialog();
                dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Without a uid there is no record to address, so no request is sent and a
                        // failure toast is shown. The uid comes from the intent or from the fetch
                        // in initData, so deleting before that fetch returns lands here.
                        if (TextUtils.isEmpty(uid)) {
                            showToast(getResString(R.string.deletethephotosfailed));
                            return;
                        }
                        LoadingUtil.show(FacePhotoActivity.this, "");
                        // The record is addressed as the face message address followed by "/" and
                        // the uid.
                        String address = UrlConstants.getUrlFaceMessage() + "/" + uid;
                        requestDelete(address, null, new HttpCallBack<FaceMessageInfo>() {

                            @Override
                            public void onSuccess(Object type, int code, FaceMessageInfo entity) {
                                LoadingUtil.dismiss();
                                showToast(getResString(R.string.deletesucc));
                                // The stored face count becomes 0 and EVENT_FACE_NUM is posted so
                                // listening screens can refresh, then this page closes.
                                LSSpUtil.put("face_num",0);
                                EventBusBean<String> refresh = new EventBusBean<>(0, ZgUIEventConstants.EVENT_FACE_NUM, "");
                                EventBus.getDefault().post(refresh);
                                finish();
                            }

                            @Override
                            public void onFail(Object type, int code, String errMsg) {
                                LoadingUtil.dismiss();
                                showToast(errMsg);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        // An empty or missing uid extra means no record was passed in, so it is fetched. The
        // response also sets uid, which the delete action needs.
        if (TextUtils.isEmpty(uid)){
            LoadingUtil.show(this);
            String url = UrlConstants.getUrlFaceMessage();
            requestGet(url, null, new HttpCallBack<FaceMessageInfo>() {

                @Override
                public void onSuccess(Object type, int code, FaceMessageInfo entity) {
                    LoadingUtil.dismiss();
                    uid = entity.getUid();
                    updateTime = entity.getUpdate_time();
                    source = entity.getSource();
                    photoUrl = entity.getFace_image();
                    dateText.setText(getResString(R.string.updatadate) + updateTime);
                    fromText.setText(getResString(R.string.photosource2) + source);
                    GlideLoader.loadCrossFade(photoUrl,photoImage);
                }

                @Override
                public void onFail(Object type, int code, String errMsg) {
                    LoadingUtil.dismiss();
                    showToast(errMsg);
                }
            });
        }else {
            dateText.setText(getResString(R.string.updatadate) + updateTime);
            fromText.setText(getResString(R.string.photosource2) + source);
            GlideLoader.loadCrossFadeReverse(photoUrl,photoImage);
        }

    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed here in case a request is still running when the page is
        // destroyed.
        super.onDestroy();
        LoadingUtil.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the result for request code 101 comes back, camera permission is checked again. If
        // it is granted the camera opens as from the commit button; otherwise a toast says the
        // next step can't proceed.
        if (requestCode == 101) {
            if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CAMERA)) {
                Intent intent = new Intent(this, UpdateFaceCameraActivity.class);
                if (isEditMode){
                    intent.putExtra("cameratype", 2);
                    intent.putExtra("uid",uid);
                }
                startActivity(intent);
                finish();
            } else {
                ToastUtils.show(getResString(R.string.permission_ondenied_cant_do_next));
            }
        }
    }
}
