/*
 * Collects a written suggestion plus up to three picked images and posts them, with device
 * details, to the feedback endpoint. Submitting first compresses every selected image and replaces
 * each path in selectedImages with its compressed file. Once all compressions have reported back,
 * the whole list goes to QiNiuUploader, and the token list it returns is kept. Each successful
 * upload bumps uploadedCount, and when that reaches totalImageCount the form is posted with the
 * uploaded file names. The counters are reset for each submission and shared across the
 * asynchronous callbacks, and selectedImages exists only after initListener has run.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.ZghlUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.others.QiNiuUploader;
import com.brimetix.littlesnail.uimine.adapter.ImageGridAdapter;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

public class FeedbackActivity extends BaseTitleActivity implements ImageGridAdapter.ImageRemoveListener{

	private EditText feedbackText;
	private GridView feedbackGrid;
	private Button commitButton;
	private List<String> selectedImages;
	private ImageGridAdapter imageAdapter;
	private TextView serverLineView;
	/**
	 * Number of compress callbacks that succeeded in the current submission; reaching
	 * totalImageCount starts the upload.
	 */
	private int callbackCount;
	private int totalImageCount;
	/**
	 * File entries returned with the upload tokens; submitFeedback reads their file names as
	 * picture values, and only on the image path.
	 */
	private List<QiNiuToken> uploadTokens;
	private int uploadedCount;

	@Override
	public void initView() {
		setContentView(R.layout.activity_feedback);
		setTitleText(getString(R.string.feedback));
	}

	@Override
	public void initData() {
		feedbackText = (EditText) findViewById(R.id.feedback_edittext);
		feedbackGrid = (GridView) findViewById(R.id.feedback_gridview);
		commitButton = (Button) findViewById(R.id.feedback_commit);
		serverLineView = (TextView) findViewById(R.id.text_server_line);


		final String phone = getString(R.string.mine_server_line_phone);
		if (TextUtils.isEmpty(phone)){
			serverLineView.setVisibility(View.GONE);
		}else {
			serverLineView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//联系客服
					ZghlUtil.dial(phone);
				}
			});
		}

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitFeedback();
			}
		});
	}

	private void commitFeedback() {
		// Empty text blocks submission, so images alone are not enough.
		if(TextUtils.isEmpty(feedbackText.getText().toString())) {
			showToast(getResString(R.string.please_input_your_suggestion));
			return;
		}
		LoadingUtil.show(this, "");
		if(selectedImages.size()>0){

			// Counters are reset on each tap so a previous attempt's progress can't trigger an
			// early upload or submit.
			callbackCount = 0;
			uploadedCount = 0;
			totalImageCount = selectedImages.size();
			// All compressions are started at once and their callbacks are counted rather than
			// chained, which is why each one writes back by its own index.
			for(int i=0;i<selectedImages.size();i++){
				uploadImage(i);
			}
		}else {
			submitFeedback(false);
		}

	}

	public void uploadImage(final int index) {

		Tiny.FileCompressOptions displayOptions=new Tiny.FileCompressOptions();
		// RGB_565 drops the alpha channel, using two bytes per pixel instead of four for the
		// decoded bitmap.
		displayOptions.config=Bitmap.Config.RGB_565;

		Tiny.getInstance().source(selectedImages.get(index)).asFile().withOptions(displayOptions).compress(new FileCallback() {
			@Override
			public void callback(boolean isSuccess, String imgPath, Throwable throwable) {
				// A failed compression hides the loading indicator and is not counted, so the
				// upload step is not reached for this submission.
				if(!isSuccess) {
					onUploadFailed();
					return;
				}
				// The compressed file path replaces the original at the same index, so the upload
				// sends the compressed files.
				selectedImages.set(index, imgPath);
				callbackCount++;

				// Example: with three images, the third successful callback (count 3 ≥ 3) uploads
				// the full list in one call.
				if(callbackCount>=totalImageCount) {
					QiNiuUploader.getInstance().upload(selectedImages, new QiNiuUploader.UploadCallback2() {
						@Override
						public void getTokenSuccess(List<QiNiuToken> list) {
							//保存后续需要用到
							uploadTokens = list;
						}

						@Override
						public void getTokenFail(int type, String msg) {
							LoadingUtil.dismiss();
							showToast(getResString(R.string.commit_fail));
						}

						@Override
						public void uploadFail(String key) {
							onUploadFailed();
						}

						@Override
						public void uploadSuccess(String key) {
							// Each uploaded file counts once; with two images, the second success
							// reaches 2 and triggers the submit.
							uploadedCount++;
							checkAllUploaded();
						}
					});
				}
			}
		});
	}

	private void checkAllUploaded() {
		if(uploadedCount>=totalImageCount) {
			submitFeedback(true);
		}
	}

	private void submitFeedback(boolean withImage) {
		Map<String, String> map = new HashMap<String, String>();
		// Room uid cached in shared preferences, or an empty string if none was stored.
		String uid = (String) LSSpUtil.get("def_room_uid", "");
		map.put("uid", uid);
		map.put("content", feedbackText.getText()+"");

		if(withImage){
			// Keys are indexed, e.g. two tokens give pictures[0] and pictures[1], each holding
			// that token's file name.
			for(int i=0;i<uploadTokens.size(); i++) {
				String imgUrl = uploadTokens.get(i).getFileName();
				map.put("pictures["+i+"]", imgUrl);
			}
		}
		// Device and app details go with every submission, e.g. brand and model joined by an
		// underscore and the version name prefixed with v.
		map.put("client_mobile", Build.BRAND+"_"+ZghlUtil.getModel());
		map.put("client_guid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		map.put("client_app_version", "v"+AppUtils.getAppVersionName());
		map.put("client_app_name", getResString(R.string.app_name));
		map.put("client_os", android.os.Build.VERSION.RELEASE);

		requestPost(UrlConstants.getUrlMineApplyFeedback(), map, new HttpCallBack<BuildingInfo>() {
			@Override
			public void onSuccess(Object tag, int code, BuildingInfo data) {
				LogUtil.e("commit onSuccess");
				LoadingUtil.dismiss();
				showToast(getResString(R.string.commit_success));
				// The activity closes only after a successful post; on failure it stays open with
				// the text and images kept.
				finish();
			}

			@Override
			public void onFail(Object tag, int code, String msg) {
				LogUtil.e("commit onFail");
				LoadingUtil.dismiss();
				showToast(""+msg);
			}
		});
	}

	private void onUploadFailed() {
		LoadingUtil.dismiss();
		showToast(getResString(R.string.commit_fail));
	}

	@Override
	public void initListener() {
		// The adapter is given this same list, so edits to selectedImages show after
		// notifyDataSetChanged.
		selectedImages= new ArrayList<>();
		imageAdapter= new ImageGridAdapter(selectedImages, activity);
		imageAdapter.setImageRemoveListener(this);
		feedbackGrid.setAdapter(imageAdapter);
	}

	@Override
	public void pickImages() {
		// Three is the cap; the selector is also limited to three and is seeded with the current
		// picks as its starting selection.
		if(selectedImages.size()>=3){
			showToast(getResString(R.string.only_3_photos));
			return;
		}

		ArrayList<String> temArray=new ArrayList<String>();
		temArray.addAll(selectedImages);
		MultiImageSelector.create().showCamera(false).count(3).multi().origin(temArray).start(this, 101);
	}

	@Override
	public void removeImage(int index) {
		selectedImages.remove(index);
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 101) {
			// A null result intent leaves the current selection untouched.
			if(data == null) {
				return;
			}
			ArrayList<String> temArray= data.getStringArrayListExtra("select_result");
			// The returned list replaces the selection rather than adding to it, since the picker
			// was seeded with the existing picks.
			selectedImages.clear();
			selectedImages.addAll(temArray);
			imageAdapter.notifyDataSetChanged();
		}
	}
}
