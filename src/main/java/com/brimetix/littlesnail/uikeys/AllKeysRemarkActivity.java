/*
 * Collects an optional remark for a key application and posts it with identifiers read from the
 * launching intent in initLayout. Pressing commit calls submitRemark, which builds the form map
 * and sends it to the apply-key URL while a loading dialog is shown. On success a
 * refresh-room-state event is posted on EventBus and the screen closes. On failure the server's
 * message is toasted and the screen stays open, so the user can commit again.
 */
package com.brimetix.littlesnail.uikeys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 总钥匙申请-备注
 */
public class AllKeysRemarkActivity extends BaseTitleActivity {

    private EditText remarkEditText;
    private Button commitButton;
    /**
     * Filled from intent extras in initLayout; a missing extra leaves it null, and it is still put
     * into the request map.
     */
    private String recordIdentity;
    private String projectId;
    private String buildingId;
    private String roomId;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_allkey_remark);

        Intent intent = getIntent();
        this.recordIdentity = intent.getStringExtra("record_identity");
        this.projectId = intent.getStringExtra("project_id");
        this.buildingId = intent.getStringExtra("building_id");
        this.roomId = intent.getStringExtra("room_id");

        setTitleText(getResString(R.string.remarks));
    }

    @Override
    public void initView() {
        remarkEditText = (EditText) findViewById(R.id.allkey_remark_edittext);
        commitButton = (Button) findViewById(R.id.allkey_remark_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRemark();
            }
        });
    }

    /**
     * Builds the form map for the apply-key request: record_type is always 2 here, and the user's
     * real name comes from shared preferences with an empty-string default.
     */
    private void submitRemark() {
        String remark = remarkEditText.getText().toString();
        LoadingUtil.show(this);
        Map<String, String> map = new HashMap<>();
        map.put("record_type", "2");
        map.put("record_identity", recordIdentity);
        map.put("user_realname", (String) LSSpUtil.get("user_realname", ""));
        map.put("project_id", projectId);
        map.put("building_id", buildingId);
        map.put("room_id", roomId);
        // record_remark is sent only when the text is non-empty, so a blank remark leaves the key
        // out instead of sending an empty value.
        if (!TextUtils.isEmpty(remark)) {
            map.put("record_remark", remark);
        }
        LogUtil.d("param list：" + map.toString());
        requestPost(UrlConstants.getUrlMineApplyKey(), map, new HttpCallBack<BuildingInfo>() {
            @Override
            public void onSuccess(Object objTag, int responseId, BuildingInfo obj) {
                LogUtil.e("commit onSuccess");
                ToastUtils.show(getResString(R.string.commit_success));
                // The event is posted before finish so subscribers to EVENT_REFRESH_ROOM_STATE
                // receive it; the loading dialog is dismissed in both the success and the failure
                // branch.
                EventBus.getDefault().post(new EventBusBean<String>(0, ZgUIEventConstants.EVENT_REFRESH_ROOM_STATE, ""));
                LoadingUtil.dismiss();
                finish();
            }

            @Override
            public void onFail(Object req, int errorCode, String errorMsg) {
                LogUtil.e("commit onFail");
                ToastUtils.show(errorMsg);
                LoadingUtil.dismiss();
            }
        });
    }

    @Override
    public void initData() {
    }
}
