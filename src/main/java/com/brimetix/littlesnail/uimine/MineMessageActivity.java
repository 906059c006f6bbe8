/*
 * Shows the stored phone number and whether a face photo is on record, and opens face capture or
 * face preview when the face row is tapped. The face count cached under face_num in shared
 * preferences chooses between the two states. When a face exists, its uid, time, source and image
 * URL are fetched from the server and held in fields for the preview screen. On start, a refresh
 * request compares the server's face count with the cached one, stores any change and posts
 * EVENT_FACE_NUM, which onEventMainThread2 answers by reloading the face details without a loading
 * indicator. Opening either page first needs camera permission.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.base.PermissionDialog;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uimine.beans.FaceMessageInfo;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人脸信息
 */
public class MineMessageActivity extends BaseTitleActivity{
	private ImageView img;
	private TextView phone;
	private TextView faceNo, faceHas;
	private RelativeLayout faceLayout;
	/**
	 * Cached face count; zero or below means no face, and it reads as -1 when nothing has been
	 * cached.
	 */
	private int mFaceNum=0;
	/**
	 * Filled only by a successful face-details request, and cleared to empty strings when no face
	 * is cached.
	 */
	private String faceUid, faceUpdateTime, faceSource, facePhotoUrl;

	@Override
	public boolean isEventBusEnabled() {
		return true;
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_mine_message);
		setTitleText(getString(R.string.minemessage));

	}

	@Override
	public void initData() {
		img= (ImageView) findViewById(R.id.minemes_img);
		phone= (TextView) findViewById(R.id.minemes_phone);
		faceNo= (TextView) findViewById(R.id.minemes_facephoto_no);
		faceHas= (TextView) findViewById(R.id.minemes_facephoto_has);

		faceLayout = (RelativeLayout) findViewById(R.id.minemes_facephoto_relat);
		faceLayout.setVisibility(View.VISIBLE);

		faceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With camera permission the page opens straight away; otherwise it opens only
				// after the helper reports the permission granted.
				if (ZGPermissionUtil.hasPermissions(MineMessageActivity.this, Permission.Group.CAMERA)) {
					openFacePage();
				}else {
					PermissionHelper.getInstance().requestPermission(MineMessageActivity.this, new PermissionHelper.PermissionCallback(){
						@Override
						public void onGranted(List<String> grantedPermissions) {
							openFacePage();
						}
					});
				}

			}
		});
	}

	private void openFacePage(){
		if(mFaceNum<=0){//无人脸
			startActivity(new Intent(MineMessageActivity.this, UpdateFaceCameraActivity.class));

		}else {

			// An empty uid means the details request hasn't succeeded, e.g. a tap before the
			// response arrives or after it failed, so the preview is refused.
			if (TextUtils.isEmpty(faceUid)){
				showToast(getResString(R.string.getfacefail));
			}else {
				//预览人脸
				Intent intent = new Intent(MineMessageActivity.this, FacePhotoActivity.class);
				intent.putExtra("uid", faceUid);
				intent.putExtra("update_time", faceUpdateTime);
				intent.putExtra("source", faceSource);
				intent.putExtra("photo_url", facePhotoUrl);
				startActivity(intent);
			}
		}
	}

	@Override
	public void initListener() {
		String userPhone = (String) LSSpUtil.get("user_phone", "");
		phone.setText(userPhone);
		
		// This runs first so that mFaceNum holds the cached value before it is passed as the
		// comparison base below.
		loadFaceInfo(true);

		refreshFaceSetting(mFaceNum);
	}

	private void loadFaceInfo(final boolean withLoading){
		// A missing value reads as -1, which falls into the no-face branch.
		mFaceNum = (int) LSSpUtil.get("face_num", -1);
		if(mFaceNum<=0){
			//无人脸
			faceUid="";	faceUpdateTime="";	faceSource=""; facePhotoUrl="";

			faceNo.setVisibility(View.VISIBLE);
			faceHas.setVisibility(View.GONE);
		}else {
			faceHas.setVisibility(View.VISIBLE);
			faceNo.setVisibility(View.GONE);

			if(withLoading) {
				LoadingUtil.show(this);
			}
			requestGet(UrlConstants.getUrlFaceMessage(), null, new HttpCallBack<FaceMessageInfo>() {
				@Override
				public void onSuccess(Object tag, int code, FaceMessageInfo data) {
					if(withLoading) {
						LoadingUtil.dismiss();
					}
					// These fields are read later by openFacePage when it builds the preview
					// intent.
					faceUid=data.getUid();	faceUpdateTime=data.getUpdate_time();
					faceSource=data.getSource();	facePhotoUrl=data.getFace_image();
				}

				@Override
				public void onFail(Object tag, int code, String msg) {
					if(withLoading) {
						LoadingUtil.dismiss();
					}
					showToast(msg);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a loading indicator from a still-pending face request from being
		// left on screen after the activity goes away.
		LoadingUtil.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning with request code 101 rechecks camera permission and either continues to the
		// face page or tells the user the next step can't proceed.
		if(requestCode==101){//相机权限
			if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CAMERA)){//权限ok

				openFacePage();
			}else {
				ToastUtils.show(getResString(R.string.permission_ondenied_cant_do_next));
			}
		}
	}

	private void refreshFaceSetting(final int aNum){
		HashMap<String, String> map = new HashMap<>();
		requestGet(UrlConstants.getUrlMainFreshDate(), map, new HttpCallBack<MainData>() {
			@Override
			public void onSuccess(Object tag, int code, MainData data) {
				int num = data.getSet_face();
				// Example: cached -1 and server 0 differ, so 0 is stored and the refresh event
				// goes out; equal values change nothing.
				if (num != aNum){
					LSSpUtil.put("face_num", num);
					//通知刷新
					EventBus.getDefault().post(new EventBusBean(0, ZgUIEventConstants.EVENT_FACE_NUM, ""));
				}
			}

			// A failed refresh is ignored, leaving the cached count as it was.
			@Override
			public void onFail(Object tag, int code, String msg) {

			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread2(EventBusBean event) {
		int code=event.getCode();
		if (code== ZgUIEventConstants.EVENT_FACE_NUM){

			// Passing false skips the loading indicator for this background reload.
			loadFaceInfo(false);
		}else if (code== ZgUIEventConstants.EVENT_AUTH_PHOTOFAIL){
			PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.Type.CAMERA_PHOTO);
			dialog.setOnDialogListener(new PermissionDialog.OnDialogListener() {
				@Override
				public void onConfirm() {
					// Confirming sends the user to the app's permission settings.
					IntentUtils.gotoPermissionSetting(MineMessageActivity.this, 0);
				}

				@Override
				public void onCancel() {
				}
			});
			dialog.show();
		}
	}
}
