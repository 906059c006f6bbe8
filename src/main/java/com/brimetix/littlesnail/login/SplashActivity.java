/*
 * Decides where a launch goes. initListener sets the shared HTTP authorization header from the
 * stored login token, then checkVersionAndLogin compares the installed version code with the one
 * saved in preferences. An upgrade clears the stored login flag, and on a first install it leads
 * to the guide pages after 1.5 s. Otherwise goToNextPage sends the user to a login screen at once,
 * or posts the home screen after the given delay. The new version code is saved only in onDestroy,
 * and an EVENT_OUT_DATE event on the bus redirects to login.
 */
package com.brimetix.littlesnail.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.AppNavigator;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.fstars.FsHomeActivity;
import com.brimetix.littlesnail.fstars.FsLoginActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.mqtt.MqttServiceStarter;
import com.brimetix.littlesnail.others.MainDataCache;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mainLayout;
    private ImageView adImage;
    private Button jumpButton;

    /**
     * Copied from the sp_islogin preference in checkVersionAndLogin and forced to false on
     * upgrade; goToNextPage reads it to choose between login and home.
     */
    private boolean isLoggedIn;
    /**
     * Installed version code, held here until onDestroy writes it back to preferences.
     */
    private int savedVersionCode;
    //是否展示过引导页
    private boolean guideShown = false;
    //一旦版本升级是否需要重新登录
    private boolean resetLoginOnUpgrade = true;

    /**
     * Set only when an upgrade is detected, so onDestroy leaves the stored version untouched on
     * ordinary launches.
     */
    private boolean versionChanged = false;

    @Override
    public void initView() {
        setContentView(R.layout.sign_activity_splash);

    }

    @Override
    public void initData() {
        mainLayout = findViewById(R.id.activity_sign_main);
        adImage = findViewById(R.id.img_ad);
        jumpButton = findViewById(R.id.sp_jump_btn);
    }

    @Override
    public void initListener() {
        // The token defaults to an empty string when none is stored, for example before the first
        // login.
        String token = (String) LSSpUtil.get("login_token", "");
        String authorization;

        // With a token "abc" the header becomes "Bearer abc"; without one only the bare scheme is
        // sent. It is set before any page is chosen, so the later main-data request carries it.
        if (!TextUtils.isEmpty(token)) {
            authorization = "Bearer" + " " + token;
        } else {
            authorization = "Bearer";
        }
        OkHttpUtil.getInstance().setHeadAPP("authorization", authorization);

        checkVersionAndLogin();
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("-->onResume:", getClass().getSimpleName());
    }

    private void checkVersionAndLogin() {
        savedVersionCode = AppUtils.getAppVersionCode();

        // Defaults to 0 when no version was ever saved, which is how a first launch is recognised
        // below.
        int previousVersionCode = (int) LSSpUtil.get("sp_version_code", 0);
        isLoggedIn = (boolean) LSSpUtil.get("sp_islogin", false);

        // For example, stored 0 and installed 12 counts as an upgrade and shows the guide. Stored
        // 11 and installed 12 resets login and goes to login. Equal codes, or a lower installed
        // one, skip all of this.
        if (previousVersionCode < savedVersionCode) {
            versionChanged = true;
            //处理登录
            if (resetLoginOnUpgrade) {
                //重置登录
                LSSpUtil.put("sp_islogin", false);
                // The field must be cleared as well as the preference, because goToNextPage reads
                // the field.
                isLoggedIn = false;
            }
            if (previousVersionCode == 0 || guideShown) {
                //欢迎页
                //首次启动APP跳转到欢迎页
                goToWelcome();
            } else {
                //非首次启动，跳转登录页或首页
                goToNextPage(resetLoginOnUpgrade, 1000);
            }
        } else {
            // Same version: login is not reset, and a logged-in user reaches home on the next turn
            // of the message loop.
            goToNextPage(false, 0);
        }
    }

    /**
     * 跳转
     *
     * @param isSkip 是否要忽略登陆状态直接到登陆页面
     * @param delay  延迟时间，单位毫秒
     */
    private void goToNextPage(boolean isSkip, int delay) {

        // The login page opens at once, so the delay only applies to the home path; finish removes
        // the splash from the back stack.
        if (isSkip || !isLoggedIn) {
            if (TextUtils.equals("oakridge", "silverbay")) {
                startActivity(new Intent(this, FsLoginActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }

            finish();
            return;
        }
        // Posting on mainHandler keeps the splash visible for the delay before the home screen
        // opens.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals("oakridge", "silverbay")) {
                    openActivity(FsHomeActivity.class);
                    finish();
                } else if (TextUtils.equals("oakridge", "greenfield")) {
                    fetchMainDataAndEnter();
                } else {
                    openActivity(MainActivity.class);
                    finish();
                }
            }
        }, delay);

    }

    /**
     * 跳转欢迎页
     */
    private void goToWelcome() {
        // The guide pages open after a fixed 1.5 s delay.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //完成所有适配后，记录实际版本
        if (versionChanged) {
            // The new code is written only when the splash is destroyed, so a launch that ends
            // before then still counts as an upgrade next time.
            LSSpUtil.put("sp_version_code", savedVersionCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sp_jump_btn:
                goToNextPage(false, 0);
                break;
        }
    }

    /**
     * Shows a loading dialog and fetches the main data with the version code as
     * client_app_version. It then opens home and starts the MQTT service whether the request
     * succeeds or fails; only success caches the data.
     */
    private void fetchMainDataAndEnter() {
        LoadingUtil.show(this);
        Map<String, String> params = new HashMap<>();
        int client_app_version = AppUtils.getAppVersionCode();
        params.put("client_app_version", client_app_version + "");
        requestGet(UrlConstants.getUrlMainFreshDate(), params, new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object tag, int id, final MainData mainData) {
                //缓存数据
                MainDataCache.save(mainData);
                LoadingUtil.dismiss();
                AppNavigator.openHome(SplashActivity.this);
                MqttServiceStarter.start();
                finish();

            }

            @Override
            public void onFail(Object tag, int errorNo, String strMsg) {
                LoadingUtil.dismiss();
                AppNavigator.openHome(SplashActivity.this);
                MqttServiceStarter.start();
                finish();
            }
        });
    }


    /**
     * Delivered because isEventBusEnabled returns true; the EVENT_OUT_DATE code sends the user to
     * the login page and closes the splash.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventTypeBean) {
        switch (eventTypeBean.getCode()) {
            case ZgUIEventConstants.EVENT_OUT_DATE:
                openActivity(LoginActivity.class);
                finish();
                break;
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
