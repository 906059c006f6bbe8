/*
 * Collects a key application for the room passed in the "selectedInfo" extra: a real name, an
 * identity choice, an optional remark, and three photos that ApplyKeyCameraActivity sends back
 * over EventBus. On commit, if the selected room uid equals the stored "def_room_uid", the user is
 * handed to AllKeysRemarkActivity instead. Otherwise all three photos must be present, each is
 * compressed to a copy, the copies are uploaded together through QiNiuUploader, and the form is
 * posted with the file names from the upload tokens. The counters compressedCount and
 * uploadedCount gate each stage, so upload starts only after every compression and submission only
 * after every upload. Compress, token and upload failures all end in onCommitFailed.
 */
package com.brimetix.littlesnail.uimine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.others.QiNiuUploader;
import com.brimetix.littlesnail.uikeys.AllKeysRemarkActivity;
import com.brimetix.littlesnail.uimine.beans.QiNiuToken;
import com.brimetix.littlesnail.uimine.beans.SelectedInfo;
import com.yanzhenjie.permission.Permission;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 填写申请信息：真实姓名、身份、留言，以及用 ApplyKeyCameraActivity 拍的身份证人像面（13002）、
 * 国徽面（13003）和本人照片（13004）。照片压缩上传后提交申请，成功后进入申请成功页。
 */
public class ApplyKeyAddMsgActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * The index in this array is also the index into photoViews, photoPaths and compressedPaths,
     * so reordering it reorders every one of them.
     */
    private static final int[] EVENTS = {13002, 13003, 13004};

    private TextView roomText;
    private EditText nameEdit;
    private RadioGroup identityGroup;
    private EditText remarkEdit;
    private ImageView[] photoViews;
    private Button commitButton;

    private SelectedInfo selectedInfo;
    /**
     * 三张照片的本地路径，顺序同 EVENTS
     */
    private String[] photoPaths = new String[EVENTS.length];
    /**
     * Each compression callback fills the slot for its own index, so the list handed to the
     * uploader keeps EVENTS order even when compressions finish out of order.
     */
    private String[] compressedPaths = new String[EVENTS.length];
    /**
     * Reset in commit(). Upload starts when this reaches photoPaths.length, which is 3.
     */
    private int compressedCount;
    /**
     * Reset in commit(). Submission starts when this equals compressedPaths.length.
     */
    private int uploadedCount;
    /**
     * Set in getTokenSuccess. submitApply reads entries 0, 1 and 2 as the card front, the card
     * back and the face photo.
     */
    private List<QiNiuToken> uploadTokens;

    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_apply_key_add_msg);
        setTitleText(getResString(R.string.apply_key_add_msg));
        // initData dereferences selectedInfo and its area, building and room right away, so the
        // caller must put a fully filled "selectedInfo" extra.
        selectedInfo = getIntent().getParcelableExtra("selectedInfo");
    }

    @Override
    public void initData() {
        roomText = findViewById(R.id.add_msg_room_text);
        nameEdit = findViewById(R.id.add_msg_name);
        identityGroup = findViewById(R.id.add_msg_identity);
        remarkEdit = findViewById(R.id.add_msg_remark);
        photoViews = new ImageView[]{findViewById(R.id.add_msg_card_front),
                findViewById(R.id.add_msg_card_back), findViewById(R.id.add_msg_face)};
        commitButton = findViewById(R.id.add_msg_commit);

        // Shows project, building and room names separated by single spaces.
        roomText.setText(selectedInfo.getAera().getProject_name() + " " + selectedInfo.getBuilding().getBuilding_name()
                + " " + selectedInfo.getRooms().getRoom_name());
        // Prefills the name from the stored "user_realname" value, or from "" when nothing is
        // stored.
        nameEdit.setText((String) LSSpUtil.get("user_realname", ""));
        for (ImageView photoView : photoViews) {
            photoView.setOnClickListener(this);
        }
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The commit button is handled first. Any other click is matched against photoViews by
        // identity and mapped to the event code at the same index.
        if (v.getId() == R.id.add_msg_commit) {
            commit();
            return;
        }
        for (int i = 0; i < photoViews.length; i++) {
            if (v == photoViews[i]) {
                takePhoto(EVENTS[i]);
            }
        }
    }

    /**
     * Opens the camera at once when the camera permission group is already granted. Otherwise it
     * requests the permission and opens the camera only from onGranted, still with the same event
     * code.
     */
    private void takePhoto(final int event) {
        if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CAMERA)) {
            openCamera(event);
        } else {
            PermissionHelper.getInstance().requestPermission(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions) {
                    openCamera(event);
                }
            });
        }
    }

    /**
     * The event code goes to the camera screen as "Event". The handler below uses the code that
     * comes back to pick the slot to fill.
     */
    private void openCamera(int event) {
        Intent intent = new Intent(this, ApplyKeyCameraActivity.class);
        intent.putExtra("Event", event);
        startActivity(intent);
    }

    /**
     * ApplyKeyCameraActivity 拍好后把照片路径随 13002～13004 发过来
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // A code that is not in EVENTS matches no index and is ignored. A repeated code overwrites
        // its slot, so retaking a photo replaces the earlier one in both the path and the preview.
        for (int i = 0; i < EVENTS.length; i++) {
            if (event.getCode() == EVENTS[i]) {
                photoPaths[i] = (String) event.getData();
                GlideLoader.loadCrossFade(new File(photoPaths[i]), photoViews[i]);
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    private void commit() {
        // The name is checked before anything else, so even the master-key branch requires a name,
        // although applyMasterKey does not send it.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            showToast(getResString(R.string.please_input_realname));
            return;
        }
        // When the selected room is the stored default room, photos are not needed and the flow
        // switches to applyMasterKey.
        if (TextUtils.equals(selectedInfo.getRooms().getUid(), (String) LSSpUtil.get("def_room_uid", ""))) {
            applyMasterKey();
            return;
        }
        // Every slot must hold a path. One missing photo stops the commit before the loading
        // dialog appears.
        for (String path : photoPaths) {
            if (TextUtils.isEmpty(path)) {
                showToast(getResString(R.string.apply_key_need_photos));
                return;
            }
        }
        LoadingUtil.show(this, "");
        // The counters are zeroed so that a retry after a failure counts from scratch.
        compressedCount = 0;
        uploadedCount = 0;
        // All three compressions start together, and their callbacks may arrive in any order.
        for (int i = 0; i < photoPaths.length; i++) {
            compressPhoto(i);
        }
    }

    /**
     * 已是自己的房间：改为申请总钥匙，只需备注
     */
    private void applyMasterKey() {
        // Passes the identity code and the three location uids. finish() keeps Back from returning
        // to this form.
        Intent intent = new Intent(this, AllKeysRemarkActivity.class);
        intent.putExtra("record_identity", getIdentity());
        intent.putExtra("project_id", selectedInfo.getAera().getUid());
        intent.putExtra("building_id", selectedInfo.getBuilding().getUid());
        intent.putExtra("room_id", selectedInfo.getRooms().getUid());
        startActivity(intent);
        finish();
    }

    /**
     * 压缩出副本再上传（上传后副本会被删掉，拍的原图留着以便重新提交）
     */
    private void compressPhoto(final int index) {
        // RGB_565 stores 2 bytes per pixel, against 4 for ARGB_8888, which shrinks the compressed
        // copies.
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.config = Bitmap.Config.RGB_565;
        Tiny.getInstance().source(photoPaths[index]).asFile().withOptions(options).compress(new FileCallback() {
            @Override
            public void callback(boolean isSuccess, String outfile, Throwable throwable) {
                // After a failure compressedCount can no longer reach 3, so no upload starts for
                // this commit.
                if (!isSuccess) {
                    onCommitFailed();
                    return;
                }
                compressedPaths[index] = outfile;
                compressedCount++;
                // The last compression to finish triggers the upload. For example, if callbacks
                // arrive for index 2, then 0, then 1, the upload starts on index 1's callback,
                // with all three paths set.
                if (compressedCount == photoPaths.length) {
                    uploadPhotos();
                }
            }
        });
    }

    private void uploadPhotos() {
        // Arrays.asList keeps the EVENTS order: front, back, face.
        QiNiuUploader.getInstance().upload(Arrays.asList(compressedPaths), new QiNiuUploader.UploadCallback2() {
            @Override
            public void getTokenSuccess(List<QiNiuToken> tokens) {
                // The tokens are kept for submitApply. The url passed to uploadSuccess is not
                // used.
                uploadTokens = tokens;
            }

            @Override
            public void getTokenFail(int code, String msg) {
                onCommitFailed();
            }

            @Override
            public void uploadFail(String msg) {
                onCommitFailed();
            }

            @Override
            public void uploadSuccess(String url) {
                // Submission happens on the third success, when uploadedCount reaches 3.
                uploadedCount++;
                if (uploadedCount == compressedPaths.length) {
                    submitApply();
                }
            }
        });
    }

    /**
     * 照片按上传凭证里的文件名提交，顺序同 EVENTS
     */
    private void submitApply() {
        // record_remark is added only when the trimmed remark is not empty. Every other field is
        // always sent.
        Map<String, String> map = new HashMap<>();
        map.put("record_type", "1");
        map.put("record_identity", getIdentity());
        map.put("user_realname", nameEdit.getText().toString().trim());
        map.put("project_id", selectedInfo.getAera().getUid());
        map.put("building_id", selectedInfo.getBuilding().getUid());
        map.put("room_id", selectedInfo.getRooms().getUid());
        String remark = remarkEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(remark)) {
            map.put("record_remark", remark);
        }
        // Indexes 0, 1 and 2 follow the EVENTS order of the uploaded copies.
        map.put("id_card_front", uploadTokens.get(0).getFileName());
        map.put("id_card_back", uploadTokens.get(1).getFileName());
        map.put("face_image", uploadTokens.get(2).getFileName());
        requestPost(UrlConstants.getUrlMineApplyKey(), map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int code, String data) {
                // On success the loading dialog closes, the success screen opens and this form
                // finishes. On failure the server message is shown and the form stays, so a new
                // commit compresses again from the original photos.
                LoadingUtil.dismiss();
                openActivity(ApplyKeySuccessActivity.class);
                finish();
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                LoadingUtil.dismiss();
                showToast(msg);
            }
        });
    }

    /**
     * 1 业主，2 租客，3 家属（同授权管理的身份码）
     */
    private String getIdentity() {
        // Any other checked id yields "1", including -1, which RadioGroup returns when nothing is
        // checked.
        int checkedId = identityGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.add_msg_identity_tenant) {
            return "2";
        } else if (checkedId == R.id.add_msg_identity_family) {
            return "3";
        }
        return "1";
    }

    /**
     * The shared failure path: it closes the loading dialog and shows the generic commit-failure
     * toast.
     */
    private void onCommitFailed() {
        LoadingUtil.dismiss();
        showToast(getResString(R.string.commit_fail));
    }
}
