/*
 * Chooses ad API and mobile web base addresses by matching the current UrlConstants.BASE_URL
 * against known markers and the build's own base URL.
 */
package com.fenlanor.community;

import android.text.TextUtils;

import com.fenlanor.core.http.UrlConstants;

public class UrlConstantsH5 {

    // 线上环境
    public static final String AD_API_URL = "http://adapi.vendor.example";
    public static final String AD_API_RELEASE_URL = "http://r-adapi.vendor.example";
    //测试环境
    public static final String AD_API_TEST_URL = "http://adapi.test.lab.example";
    //开发环境
    public static final String AD_API_DEV_URL = "http://adapi.dev.lab.example";

    public static String getAdApiUrl() {
        String base = UrlConstants.BASE_URL;
        // Markers are checked in order, so a base URL containing both "phapi" and "test" picks the
        // release address.
        if (base.contains("phapi")) {
            return AD_API_RELEASE_URL;
        } else if (base.contains("test")) {
            return AD_API_TEST_URL;
        } else if (base.contains("dev")) {
            return AD_API_DEV_URL;
        } else {
            return AD_API_URL;
        }
    }

    public static String getMobileBaseUrl() {
        String baseUrl;
        if (TextUtils.equals(UrlConstants.BASE_URL, BuildConfig.BASE_URL)) {
            baseUrl = "http://m.vendor.example"; // 正式环境
        } else {
            baseUrl = "http://r-m.vendor.example";
        }

        // The tianhuilin flavor overrides whichever address was chosen above.
        if (TextUtils.equals(BuildConfig.FLAVOR, "tianhuilin")) {
            baseUrl = "https://m.client.example";
        }
        return baseUrl;
    }

}
