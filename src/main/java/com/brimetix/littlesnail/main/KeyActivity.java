/*
 * Hosts KeyFragment under a back button placed below the status bar, and handles two event-bus
 * events. A logout event sends a LOGOUT broadcast to AIChatReceiver and closes the screen. A
 * refresh event reloads main data into MainDataCache. It then switches to the apply-key screen
 * when no default room is stored; otherwise it posts EVENT_REFRESH_MAIN_DATA_FINISH with true on
 * success, or false on failure. Every finish posts code 19001, which DataFreshActivity handles by
 * finishing too.
 */
package com.brimetix.littlesnail.main;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.others.MainDataCache;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 钥匙页面的Activity.
 */

public class KeyActivity extends BaseActivity {

    private ImageView backButton;

    @Override
    public void initView() {
        setContentView(R.layout.activity_fragment);
    }

    @Override
    public void initData() {
        backButton = (ImageView) findViewById(R.id.img_back);
        //适配状态栏
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // The top margin is the status bar height plus 10 dp, which keeps the button clear of the
        // status bar.
        layoutParams.topMargin = getStatusBarHeight() + AppUtils.dp2px(10.0f);
        backButton.setLayoutParams(layoutParams);
        //按钮点击
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //加载Fragment
        KeyFragment keyFragment = KeyFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout, keyFragment);
        // replace is used rather than add, so the container holds only this KeyFragment.
        transaction.commit();
    }

    @Override
    public void initListener() {
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        int code = event.getCode();
        switch (code) {
            case ZgUIEventConstants.EVENT_LONGIN_OUT:
                sendLogoutBroadcast();
                finish();
                break;
            case ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA:
                reloadMainData();
                break;
        }
    }

    public void sendLogoutBroadcast() {
        Intent intent = new Intent();
        intent.setAction("LOGOUT");
        // The receiver is named explicitly by class name, so the broadcast goes only to that
        // component.
        intent.setComponent(new ComponentName(this, "com.brimetix.littlesnail.others.AIChatReceiver"));
        sendBroadcast(intent);
    }

    private void reloadMainData() {
        Map<String, String> params = new HashMap<>();
        params.put("client_app_version", "" + AppUtils.getAppVersionCode());
        String url = UrlConstants.getUrlMainFreshDate();
        requestGet(url, params, new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object target, int code, MainData mainData) {
                handleMainData(target, code, mainData);
            }

            public void handleMainData(Object target, int code, MainData mainData) {
                MainDataCache.save(mainData);
                String defKey = (String) LSSpUtil.get("def_room_uid", "");
                // When no default room remains after the refresh, this screen is replaced by the
                // apply-key page instead of posting the finish event.
                if (TextUtils.isEmpty(defKey)) {//无钥匙,打开申请钥匙页面
                    //跳转申请钥匙页面
                    openActivity(ApplyKeyActivity.class);
                    finish();
                } else {//有钥匙
                    EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA_FINISH, true));
                }
            }

            @Override
            public void onFail(Object target, int code, String msg) {
                // false tells listeners the refresh ended without new data, and MainDataCache is
                // not touched.
                EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA_FINISH, false));
            }
        });
    }

    @Override
    public void finish() {
        // Posted after super.finish on each call to finish, including the back button, logout and
        // the switch to apply-key.
        super.finish();
        EventBus.getDefault().post(new EventBusBean<>(0, 19001, ""));
    }
}
