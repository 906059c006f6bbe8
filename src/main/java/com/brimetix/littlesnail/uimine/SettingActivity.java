/*
 * Settings screen. The title bar's right action posts a logout event on EventBus and closes the
 * screen. Each row opens one of: the permission settings, the system notification settings, an
 * update check, feedback, the privacy policy, or about us. The activity is its own click listener
 * and dispatches on the clicked view's id. The notification state label is refreshed in initData
 * and again on every onResume, so coming back from the system notification settings updates it.
 */
package com.brimetix.littlesnail.uimine;

import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.others.UpdateChecker;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe:我的-设置页面
 */

public class SettingActivity extends BaseTitleActivity implements View.OnClickListener {

    private  Switch notifiSwitch;

    private  TextView sysPerText;

    /**
     * Hidden in initData, so the lock row is never shown.
     */
    private  RelativeLayout  lockLayout;

    private  RelativeLayout notifiLayout;

    private  TextView notifiStateText;
    private  TextView checkVersionText;

    private  TextView feedbackText;

    private  TextView privacyText;

    private  TextView aboutUsText;


    @Override
    public void initView() {
        setContentView(R.layout.activity_setting);
        setTitleText(getResString(R.string.setting));
        setRightText(getResString(R.string.login_out), R.color.black_999, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity only posts the event and finishes; the logout itself is done by
                // subscribers of EVENT_LONGIN_OUT on the default bus.
                EventBus.getDefault().post(new EventBusBean<String>(0, ZgUIEventConstants.EVENT_LONGIN_OUT, ""));
                finish();
            }
        });
    }

    @Override
    public void initData() {
        lockLayout = (RelativeLayout) findViewById(R.id.layout_lock);
        notifiSwitch = (Switch) findViewById(R.id.switch_notifi);
        sysPerText = (TextView) findViewById(R.id.text_sys_per);
        notifiLayout =  (RelativeLayout) findViewById(R.id.layout_notifi);
        notifiStateText = (TextView) findViewById(R.id.text_notifi_state);
        checkVersionText = (TextView) findViewById(R.id.text_check_version);
        feedbackText = (TextView) findViewById(R.id.text_feedback);
        privacyText = (TextView) findViewById(R.id.text_privacy);
        aboutUsText = (TextView) findViewById(R.id.text_about_us);


        // Each of these views routes to onClick below, which tells them apart by id.
        notifiLayout.setOnClickListener(this);
        sysPerText.setOnClickListener(this);
        checkVersionText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        aboutUsText.setOnClickListener(this);

        // Called here as well as in onResume, so the label is correct as soon as the views are
        // bound.
        refreshNotifyState();

        // Forces these visibilities in code, whatever the layout file sets.
        checkVersionText.setVisibility(View.VISIBLE);
        lockLayout.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshNotifyState();
    }

    public void refreshNotifyState() {
        // Reads the app-level notification switch through NotificationManagerCompat, and shows the
        // blue "open" or the gray "closed" look to match.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            notifiStateText.setBackgroundResource(R.drawable.setting_blue);
            notifiStateText.setText(getResString(R.string.system_noifi_state_open));
        } else {
            notifiStateText.setBackgroundResource(R.drawable.setting_gray);
            notifiStateText.setText(getResString(R.string.system_noifi_state_close));
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.text_sys_per://系统权限
                IntentUtils.gotoPermissionSetting(this, 100);
                break;
            case R.id.layout_notifi: //通知管理
                IntentUtils.gotoNotificationSetting(this);
                break;
            case R.id.text_check_version: //检查版本
                UpdateChecker.getInstance().check(this, true);
                break;
            case R.id.text_feedback: //意见反馈
                openActivity(FeedbackActivity.class);
                break;
            case R.id.text_privacy: //隐私政策
                openActivity(UserPrivacyActivity.class);
                break;
            case R.id.text_about_us: //关于我们
                openActivity(AboutUsActivity.class);
                break;
        }
    }

}
