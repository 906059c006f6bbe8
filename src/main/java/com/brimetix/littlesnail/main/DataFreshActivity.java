/*
 * Refreshes the cached main data on start, then routes to the key, service or apply-key screen.
 * initListener reads the optional "type" extra into pageType and starts loadMainData, which shows
 * a loading dialog. Success saves the data to MainDataCache, and both success and failure end in
 * routeAfterLoad, which picks the target and dismisses the dialog. The activity also listens on
 * the event bus: a session-expired event signs the user out, and code 19001, which KeyActivity
 * posts from finish, closes this screen.
 */
package com.brimetix.littlesnail.main;

import android.text.TextUtils;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.jpush.ZgPushUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.mqtt.MQTTServiceManager;
import com.brimetix.littlesnail.mqtt.MqttServiceStarter;
import com.brimetix.littlesnail.others.MainDataCache;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataFreshActivity extends BaseActivity {

    /**
     * Only the values SERVICE and HOME lead to a screen in routeAfterLoad.
     */
    private String pageType = "HOME";

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // The "type" extra picks the target screen. If the extra is absent, pageType stays HOME.
        if (getIntent().hasExtra("type")) pageType = getIntent().getStringExtra("type");
        //刷新主页数据
        loadMainData();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        int code = event.getCode();
        switch (code) {
            case ZgUIEventConstants.EVENT_OUT_DATE:
                ZgPushUtil.deleteAlias(getApplicationContext());
                ZgPushUtil.cleanTags(getApplicationContext());
                ZgPushUtil.stopPush(getApplicationContext());
                // Read before clearAll so it can be written back afterwards; read after the clear,
                // it would come back as the empty default.
                String localphonetime = (String) LSSpUtil.get("sp_local_phone_time", "");
                LSSpUtil.clearAll();//清空sp缓存数据
                // Push alias, tags and the push service are cleared first, then MQTT is stopped
                // and released, all before the login screen opens.
                MqttServiceStarter.stop();
                MQTTServiceManager.getInstance().release(true);
                // 保持版本号和时间记录
                LSSpUtil.put("sp_version_code", AppUtils.getAppVersionCode());
                LSSpUtil.put("sp_local_phone_time", localphonetime);
                openActivity(LoginActivity.class);
                finish();
                break;
            case 19001:
                finish();
                break;
        }
    }

    private void loadMainData() {
        LoadingUtil.show(this);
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
                routeAfterLoad();
            }

            @Override
            public void onFail(Object target, int code, String msg) {
                // On failure the route is still chosen from whatever def_room_uid is already
                // stored, so the user moves on from this screen.
                routeAfterLoad();
            }
        });
    }

    /**
     * 根据缓存里是否有默认房间打开申请钥匙页面,还是直接到主页或者服务页面
     */
    private void routeAfterLoad() {
        // A default room id means the user has a key. An empty or missing value sends them to
        // apply for one, whatever pageType says.
        String defKey = (String) LSSpUtil.get("def_room_uid", "");
        if (TextUtils.isEmpty(defKey)) {//无钥匙
            //跳转申请钥匙页面
            openActivity(ApplyKeyActivity.class);
        } else {
            // Any pageType other than SERVICE or HOME opens nothing; only the dialog is dismissed.
            if (TextUtils.equals("SERVICE", pageType)) {//跳转服务页面
                openActivity(ServiceActivity.class);
            } else if (TextUtils.equals("HOME", pageType)) {//跳转主页
                openActivity(KeyActivity.class);
            }
        }
        LoadingUtil.dismiss();
    }
}
