/*
 * Builds the full addresses of the app's server endpoints from three pieces of shared static
 * state: BASE_URL, the fixed prefix URL_TAG, and a version segment held in URL_V, or in URL_V2 for
 * the cctv endpoints. initBaseUrl is expected to run first. It stores the encryption flag,
 * resolves BASE_URL through LSSpUtil with the passed address as fallback, and then lets
 * setUrlVersion choose the version segments. Every getter concatenates the current field values at
 * call time, so a later change to any of these fields shows up in every address built afterwards.
 */
package com.fenlanor.core.http;

import android.text.TextUtils;

import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;

/**
 * 这里是一些接口
 */
public class UrlConstants {
    /**
     * Passed as the third argument of LSSpUtil.get when BASE_URL is looked up under the key
     * "base_url".
     */
    public static final String SP_BASE_URL = "debug_sp";
    /**
     * Stays empty until initBaseUrl runs, so getters called earlier return relative paths that
     * start with /mainapp.
     */
    public static String BASE_URL = "";
    /**
     * Set by initBaseUrl and possibly cleared again by setUrlVersion; if it is still true after
     * initBaseUrl, both version segments are /v4.
     */
    public static boolean JNcryptor = false;
    /**
     * Fixed path prefix placed between BASE_URL and the version segment in every API getter, but
     * not in the two help-page getters.
     */
    public static final String URL_TAG = "/mainapp";
    /**
     * 开发环境
     */
    public static final String DEV_ENV = "http://agentapi.dev.example";
    /**
     * 测试环境
     */
    public static final String TEST_ENV = "http://agentapi.test.example";
    /**
     * 预发布环境
     */
    public static final String PRE_PUBLISH_ENV = "http://phapi.example";

    /**
     * Takes the looked-up value and falls back to baseUrl when that value is null or empty. Only
     * then does it call setUrlVersion, which compares the settled BASE_URL against baseUrl and
     * would see a stale value if called earlier.
     */
    private static void staticBaseUrl(String baseUrl) {
        BASE_URL = (String) LSSpUtil.get("base_url", baseUrl, SP_BASE_URL);
        if (TextUtils.isEmpty(BASE_URL)) {
            BASE_URL = baseUrl;
        }
        LogUtil.d("test static", "BASE_URL:" + BASE_URL);
        setUrlVersion(baseUrl);
    }

    /**
     * The flag has to be stored before staticBaseUrl runs, because setUrlVersion reads it. A
     * caller passing true can still end with JNcryptor false when the resolved BASE_URL differs
     * from baseUrl.
     */
    public static void initBaseUrl(boolean jNcryptor, String baseUrl) {
        JNcryptor = jNcryptor;
        staticBaseUrl(baseUrl);
        LogUtil.d("test initBaseUrl", "BASE_URL:" + BASE_URL);
    }

    public static boolean getJNcryptor() {
        return JNcryptor;
    }

    // 保存的地址与传入地址不同时退回到未加密的接口版本
    private static void setUrlVersion(String releaseUrl) {
        // With the flag off nothing is written, so URL_V and URL_V2 keep their current values: /v1
        // and /v2 from class initialization, unless an earlier encrypted call already set /v4.
        if (getJNcryptor()) {
            if (!TextUtils.equals(BASE_URL, releaseUrl)) {
                URL_V = "/v1";
                URL_V2 = "/v2";
                JNcryptor = false;
            } else {
                URL_V = "/v4";
                URL_V2 = "/v4";
            }
        }
        LogUtil.d("test URL_V", "URL_V:" + URL_V);
    }

    /**
     * Runs during class initialization, after JNcryptor has received its false initializer and
     * before any method can change it, so these start as /v1 and /v2. volatile makes later writes
     * from setUrlVersion visible to threads that build URLs.
     */
    public static volatile String URL_V = getJNcryptor() ? "/v4" : "/v1";
    public static volatile String URL_V2 = getJNcryptor() ? "/v4" : "/v2";

    public static String getUrlLogin() {
        return BASE_URL + URL_TAG + URL_V + "/user/login";
    }

    //获取国家区号
    public static String getUrlCountryCode() {
        return BASE_URL + URL_TAG + URL_V + "/api/country_code";
    }

    public static String getUrlLoginCode() {
        return BASE_URL + URL_TAG + URL_V + "/user/code";
    }

    public static String getUrlMainFreshDate() {
        return BASE_URL + URL_TAG + URL_V + "/api/fresh_data";
    }

    public static String getUrlCheckUpdate() {
        return BASE_URL + URL_TAG + URL_V + "/apks/checkUpdate";
    }

    public static String getUrlMainQiniuToken() {
        return BASE_URL + URL_TAG + URL_V + "/qiniu/tokens";
    }

    public static String getUrlMainQiniuTokenFace() {
        return BASE_URL + URL_TAG + URL_V + "/face/qiniu/token";
    }

    public static String getUrlKeyAll() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/getKeyList";
    }

    public static String getUrlKeyOpen() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/open";
    }

    public static String getUrlKeyUpdate() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/update";
    }

    public static String getUrlKeyUpdateV2() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/updateKey";
    }

    public static String getUrlKeyNormal() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/getKeyNormal";
    }

    public static String getUrlKeyNormalPost() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/setKeySort";
    }

    /**
     * The result keeps its trailing slash, so a segment appended to it needs no separator. The
     * same holds for the password, defroom, transfer and oauthroom getters.
     */
    public static String getUrlQrCheckGuid() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/scan/";
    }

    public static String getUrlServiceVisitorPassword() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/password/";
    }

    public static String getUrlServiceDoorRecord() {
        return BASE_URL + URL_TAG + URL_V + "/user/record";
    }

    public static String getUrlServiceRoomAlarm() {
        return BASE_URL + URL_TAG + URL_V + "/user/dnd";
    }

    public static String getUrlServiceDefRoom() {
        return BASE_URL + URL_TAG + URL_V + "/user/defroom/";
    }

    public static String getUrlServiceGetRoom() {
        return BASE_URL + URL_TAG + URL_V + "/user/room";
    }

    public static String getUrlServiceTransfer() {
        return BASE_URL + URL_TAG + URL_V + "/user/transfer/";
    }

    public static String getUrlServiceVisitorShare() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/share";
    }

    public static String getUrlMineApplyKey() {
        return BASE_URL + URL_TAG + URL_V + "/roomrecord/apply";
    }

    public static String getUrlMineDetKey() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/gate";
    }

    public static String getUrlMineDetRoom() {
        return BASE_URL + URL_TAG + URL_V + "/user/room";
    }

    public static String getUrlMineApplyCity() {
        // A query string is already part of the address, so further parameters have to be joined
        // with an ampersand rather than a question mark.
        return BASE_URL + URL_TAG + URL_V + "/region/get?level=2";
    }

    public static String getUrlMineApplyArea() {
        return BASE_URL + URL_TAG + URL_V + "/region/projects";
    }

    public static String getUrlMineApplyBuild() {
        return BASE_URL + URL_TAG + URL_V + "/project/building";
    }

    public static String getUrlMineApplySearch() {
        return BASE_URL + URL_TAG + URL_V + "/project/search";
    }

    public static String getUrlMineApplyDoorkey() {
        return BASE_URL + URL_TAG + URL_V + "/project/all";
    }

    public static String getUrlMineApplyRecord() {
        return BASE_URL + URL_TAG + URL_V + "/roomrecord/get";
    }

    public static String getUrlMineApplyRoom() {
        return BASE_URL + URL_TAG + URL_V + "/building/room";
    }

    public static String getUrlMineApplyFeedback() {
        return BASE_URL + URL_TAG + URL_V + "/feedback";
    }

    public static String getUrlLockAdd() {
        return BASE_URL + URL_TAG + URL_V + "/lock";
    }

    public static String getUrlLockUser() {
        return BASE_URL + URL_TAG + URL_V + "/userlock";
    }

    public static String getUrlLockUserAll() {
        return BASE_URL + URL_TAG + URL_V + "/userlock/all";
    }

    public static String getUrlLockAddFinger() {
        return BASE_URL + URL_TAG + URL_V + "/lockfingerprint";
    }

    public static String getUrlLockAddPwd() {
        return BASE_URL + URL_TAG + URL_V + "/lockpassword";
    }

    public static String getUrlLockAddCard() {
        return BASE_URL + URL_TAG + URL_V + "/lockiccard";
    }

    public static String getUrlLockRecord() {
        return BASE_URL + URL_TAG + URL_V + "/lockrecord";
    }

    public static String getUrlLockAuthorzetion() {
        return BASE_URL + URL_TAG + URL_V + "/lockauth";
    }

    public static String getUrlLockUserHelp() {
        // Built from BASE_URL alone, without URL_TAG or a version segment, so the page is
        // addressed at the server root. The English variant below follows the same pattern.
        return BASE_URL + "/xw_lock_faq.html";
    }

    public static String getUrlLockUserHelpEn() {
        return BASE_URL + "/xw_lock_faq_en.html";
    }

    public static String getUrlLockUserNormal() {
        return BASE_URL + URL_TAG + URL_V + "/userlock/normal";
    }

    /**
     * 购物商城订单接口
     */
    public static String getUrlShoppimgmallOrder() {
        return BASE_URL + URL_TAG + URL_V + "/order";
    }

    public static String getUrlShoppimgmallOrderdetail() {
        return BASE_URL + URL_TAG + URL_V + "/order/detail";
    }

    public static String getUrlShoppimgmallOrderUpdata() {
        return BASE_URL + URL_TAG + URL_V + "/order/update";
    }

    public static String getUrlShoppimgmallOrderCancel() {
        return BASE_URL + URL_TAG + URL_V + "/order/update";
    }

    public static String getUrlShoppimgmallOrderWechat() {
        return BASE_URL + URL_TAG + URL_V + "/pay/wechat";
    }

    public static String getUrlShoppimgmallOrderAlipay() {
        return BASE_URL + URL_TAG + URL_V + "/pay/alipay";
    }

    public static String getUrlShoppimgmallOrderInvoice() {
        return BASE_URL + URL_TAG + URL_V + "/order/invoice";
    }

    public static String getUrlShoppimgmallOrderPayReturn() {
        return BASE_URL + URL_TAG + URL_V + "/pay/payReturn";
    }

    /**
     * banner广告接口
     */
    public static String getUrlBannerAd() {
        return BASE_URL + URL_TAG + URL_V + "/ad";
    }

    /**
     * 人脸识别接口
     */
    public static String getUrlFaceRegister() {
        return BASE_URL + URL_TAG + URL_V + "/face/register";
    }

    public static String getUrlFaceMessage() {
        return BASE_URL + URL_TAG + URL_V + "/face";
    }

    public static String getUrlFaceBuy() {
        return BASE_URL + URL_TAG + URL_V + "/face/buy";
    }

    /**
     * 消息中心接口
     */
    public static String getUrlNotice() {
        return BASE_URL + URL_TAG + URL_V + "/notice";
    }

    public static String getUrlNoticeDetail() {
        return BASE_URL + URL_TAG + URL_V + "/notice_detail";
    }

    public static String getUrlNoticeSetRead() {
        return BASE_URL + URL_TAG + URL_V + "/notice_setread";
    }

    public static String getUrlNoticeUnRead() {
        return BASE_URL + URL_TAG + URL_V + "/notice_noread";
    }

    /**
     * 我的授权
     */
    public static String getUrlOauthroomAdd() {
        return BASE_URL + URL_TAG + URL_V + "/oauthroom/add";
    }

    public static String getUrlOauthroomList() {
        return BASE_URL + URL_TAG + URL_V + "/oauthroom/lists";
    }

    public static String getUrlOauthroomEdit() {
        return BASE_URL + URL_TAG + URL_V + "/oauthroom/";
    }

    public static String getUrlOauthroomCheckoau() {
        return BASE_URL + URL_TAG + URL_V + "/oauthroom/checkOauth";
    }

    public static String getUrlOauthroomUpdateface() {
        return BASE_URL + URL_TAG + URL_V + "/oauthroom/updateFace";
    }

    /**
     * 服务第三方链接
     */
    public static String getUrlServiceThirdparty() {
        return BASE_URL + URL_TAG + URL_V + "/thirdparty";
    }

    /**
     * 房间对应的门禁
     */
    public static String getUrlApplydoorUsergate() {
        return BASE_URL + URL_TAG + URL_V + "/usergate/room";
    }

    /**
     * 获取积分
     */
    public static String getPoint() {
        return BASE_URL + URL_TAG + URL_V + "/user/point";
    }

    /**
     * 可视访客
     */
    public static String getUrlCctvList() {
        return BASE_URL + URL_TAG + URL_V2 + "/cctv/list";
    }
    public static String getUrlCctvCall() {
        return BASE_URL + URL_TAG + URL_V2 + "/cctv/call";
    }
}
