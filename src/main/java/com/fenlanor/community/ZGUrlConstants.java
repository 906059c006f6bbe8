/*
 * Holds the API base address and version path and builds the main-app order and payment endpoints
 * as baseUrl + APP_PATH_PREFIX + apiVersion + suffix. initBaseUrl must run before any getter,
 * since baseUrl starts empty: it sets the debug flag, restores a saved base URL from the debug
 * preferences file, then settles apiVersion. getEnvByUrl maps a URL to a named environment from
 * the JSON list in BuildConfig.EXTRA_PARAM, falling back to the BuildConfig.BASE_URL entry.
 */
package com.fenlanor.community;

import android.text.TextUtils;

import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;

import java.util.List;

public class ZGUrlConstants {

    public static final String DEBUG_SP_FILE = "debug_sp";
    //项目路径
    public static final String APP_PATH_PREFIX = "/mainapp";
    // 接口基地址
    public static String baseUrl = "";
    // 接口版本路径
    public static volatile String apiVersion = isDebugMode() ? "/v4" : "/v1";
    /**
     * 环境debug模式
     */
    public static boolean isDebugMode = false;

    public static boolean isDebugMode() {
        return isDebugMode;
    }

    public static String getAlipayUrl() {
        return baseUrl + getMainappPath() + "/pay/alipay";
    }

    public static ENVDebug getEnvByUrl(String url) {
        if (TextUtils.equals(BuildConfig.BASE_URL, url)) {
            return new ENVDebug(0, "正式环境", BuildConfig.BASE_URL);
        }
        // A null list or no matching URL ends in the same entry as an exact match on
        // BuildConfig.BASE_URL.
        ENVDebug env = null;
        List<ENVDebug> envList = loadEnvList();
        if (envList != null && envList.size() > 0) {
            int size = envList.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(envList.get(i).getUrl(), url)) {
                    env = envList.get(i);
                    break;
                }
            }
        }
        if (env == null) {
            env = new ENVDebug(0, "正式环境", BuildConfig.BASE_URL);
        }
        return env;
    }

    public static String getFaceBuyUrl() {
        return baseUrl + getMainappPath() + "/face/buy";
    }

    public static String getInvoiceUrl() {
        return baseUrl + getMainappPath() + "/order/invoice";
    }

    /**
     * 解析控制台环境配置信息
     */
    public static List<ENVDebug> loadEnvList() {
        String s = BuildConfig.EXTRA_PARAM;
        if (!TextUtils.isEmpty(s)) {
            return NetDataFormat.getDataByTArray(s, ENVDebug.class);
        }
        return null;
    }

    public static String getMainappPath() {
        return APP_PATH_PREFIX + apiVersion;
    }

    public static String getOrderDetailUrl() {
        return baseUrl + getMainappPath() + "/order/detail";
    }

    public static String getOrderUpdateAltUrl() {
        return baseUrl + getMainappPath() + "/order/update";
    }

    public static String getOrderUpdateUrl() {
        return baseUrl + getMainappPath() + "/order/update";
    }

    public static String getOrderUrl() {
        return baseUrl + getMainappPath() + "/order";
    }

    public static String getPayReturnUrl() {
        return baseUrl + getMainappPath() + "/pay/payReturn";
    }

    public static String getWechatPayUrl() {
        return baseUrl + getMainappPath() + "/pay/wechat";
    }

    public static void initBaseUrl(boolean debug, String url) {
        isDebugMode = debug;
        restoreBaseUrl(url);
        LogUtil.d("ZGUrlConstants initBaseUrl", "BASE_URL:" + baseUrl);
    }

    private static void restoreBaseUrl(String url) {
        // A saved base_url wins over the given url; url is the default when the key is missing,
        // and an empty saved value also falls back to it.
        baseUrl = (String) LSSpUtil.get("base_url", url, DEBUG_SP_FILE);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = url;
        }
        LogUtil.d("ZGUrlConstants static", "BASE_URL:" + baseUrl);
        // Receives the given url, not the restored baseUrl, so the comparison can tell whether a
        // saved override is active.
        updateUrlVersion(url);
    }


    private static void updateUrlVersion(String url) {
        if (isDebugMode()) {
            // Only in debug mode: e.g. debug true with a saved base URL different from url gives
            // "/v1" and turns debug mode off, while a matching one gives "/v4"; outside debug mode
            // apiVersion stays unchanged.
            if (!TextUtils.equals(baseUrl, url)) {
                apiVersion = "/v1";
                isDebugMode = false;
            } else {
                apiVersion = "/v4";
            }
        }
        LogUtil.d("test URL_V", "URL_V:" + apiVersion);
    }
}
