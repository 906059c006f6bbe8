/*
 * Application subclass that sets up shared state at process start. onCreate stores the static
 * context and instance, initializes preferences, then initSdkConfig configures the client package,
 * base URL and web page addresses per build flavor. Only for a user saved as logged in does it
 * start the transit center and push service. ZGSpUtil.init runs before the preference reads, and
 * ZGUrlConstants.initBaseUrl runs before any value derived from baseUrl.
 */
package com.fenlanor.community;

import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.fenlanor.jpush.ZgPushUtil;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.utils.ZghlUtil;
import com.fenlanor.openui.ZgAppConfig;
import com.fenlanor.openui.ZgUIApplication;
import com.fenlanor.openui.utils.ZGSpUtil;

/**
 * @Description: 应用初始化
 */
public class ZgApplication extends ZgUIApplication {
    // 上下文
    public static Context appContext;
    public static boolean debugEnabled = false;

    // 实例
    private static ZgApplication instance;
    private boolean isLoggedIn;

    public static Context getContext() {
        return appContext;
    }

    public static ZgApplication getInstance() {
        return instance;
    }

    private void initSdkConfig() {
        ZghlUtil.setPackage(BuildConfig.FLAVOR);
        // The xiaowo flavor replaces the package name set just above.
        if (TextUtils.equals(BuildConfig.FLAVOR, "xiaowo")) {
            ZghlUtil.setPackage("littlesnail");
        }
        if (TextUtils.equals(BuildConfig.FLAVOR, "wistate"))
            ZgAppConfig.specialModeEnabled = true;
        //设置基地址
        ZGUrlConstants.initBaseUrl(TextUtils.equals(BuildConfig.FLAVOR, "gxymj"), BuildConfig.BASE_URL);
        // Uses baseUrl after initBaseUrl, so a restored saved address is the one passed on.
        ZghlMClient.initPrivate(this, ZGUrlConstants.baseUrl, ZGUrlConstants.getMainappPath());
        // 初始化主项目参数，微信ID、APP域名
        ZgAppConfig.wxAppId = BuildConfig.WX_APP_ID;// 设置微信APPID必须设置

        // Each page address appends a flavor-specific path to the resolved base URL.
        ZgAppConfig.agreementUrl = ZGUrlConstants.baseUrl + BuildConfig.AGREEMENT_PATH;
        ZgAppConfig.policyUrl = ZGUrlConstants.baseUrl + BuildConfig.POLICY_PATH;
        ZgAppConfig.userCancelUrl = ZGUrlConstants.baseUrl + BuildConfig.USER_CANCEL_PATH;
    }

    // 初始化程序
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 分包初始化

        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        instance = this;
        ZGSpUtil.init(this);
        // 设置调试模式
        ZghlMClient.setDebug(debugEnabled);
        initSdkConfig();

        // A missing key reads as false, so a first launch skips the transit center and push setup.
        isLoggedIn = (Boolean) ZGSpUtil.get("sp_islogin", Boolean.FALSE);
        if (isLoggedIn) {
            // 已登录
            TransitCenter.init(this);
            // 初始化推送（极光）
            ZgPushUtil.init(this);
            ZgPushUtil.setDebugMode(false);
        }
    }

}
