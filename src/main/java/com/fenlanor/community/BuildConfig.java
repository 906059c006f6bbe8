package com.fenlanor.community;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenlanor.tianhuilin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tianhuilin";
  public static final int VERSION_CODE = 20818;
  public static final String VERSION_NAME = "2.08.18";
  // 协议地址
  public static final String AGREEMENT_PATH = "/agreement_tianhuilin.html";
  // APP域名地址
  public static final String BASE_URL = "https://api.client.example";
  public static final boolean IS_GUIDE_ENABLED = true;
  public static final boolean IS_PUSH_ENABLED = true;
  // 隐私地址
  public static final String POLICY_PATH = "/policy_tianhuilin.html";
  public static final boolean IS_PRIVACY_REQUIRED = true;
  // 注销地址
  public static final String USER_CANCEL_PATH = "/usercansel_tianhuilin.html";
  // 微信APPID
  public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
  // 应用商店主页链接
  public static final String APP_DETAIL_URL = "https://a.app.qq.com/o/simple.jsp?pkgname=com.fenlanor.tianhuilin&fromcase=40003";
  // 调试环境列表配置（JSON）
  public static final String EXTRA_PARAM = "";
  public static final boolean IS_UPDATE_ENABLED = true;
}
