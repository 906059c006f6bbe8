/*
 * Sets up the app's shared services at start in two steps that the caller runs around push setup.
 * initBeforePush binds the core module's context, then builds the global OkGo client through
 * initOkGo, and finally sets the release base URL. initAfterPush only pre-initialises Umeng.
 * Nothing here checks that a step already ran, so the caller decides the order and how many times
 * each runs.
 */
package com.brimetix.littlesnail.init;

import android.app.Application;

import com.fenlanor.core.CoreApp;
import com.fenlanor.core.http.UrlConstants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 应用启动时的初始化，分推送初始化之前和之后两步
 */
public class AppInitializer {

    /**
     * 正式环境地址；调试页保存的地址（debug_sp 中的 base_url）优先
     */
    private static final String RELEASE_BASE_URL = "https://api.example";

    public static void initBeforePush(Application application) {
        // Must come first: the preferences, version and network helpers all read this context.
        CoreApp.init(application);
        initOkGo(application);
        //设置基地址
        UrlConstants.initBaseUrl(false, RELEASE_BASE_URL);
    }

    public static void initAfterPush(Application application) {
        // 友盟预初始化，AppKey 和渠道取自 manifest 的 UMENG_APPKEY / UMENG_CHANNEL
        UMConfigure.preInit(application, null, null);
    }

    private static void initOkGo(Application application) {
        // One builder carries all three 6000 ms timeouts. OkGo receives the client made by
        // build(), so later changes to this builder would not reach it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 全局的读取超时时间
        builder.readTimeout(6000, TimeUnit.MILLISECONDS);
        // 全局的写入超时时间
        builder.writeTimeout(6000, TimeUnit.MILLISECONDS);
        // 全局的连接超时时间
        builder.connectTimeout(6000, TimeUnit.MILLISECONDS);

        //必须调用初始化
        OkGo.getInstance().init(application)
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)               //全局统一缓存模式
                .setCacheTime(-1)
                // 全局统一缓存时间，永不过期
                .setRetryCount(3);                            //全局统一超时重连次数
    }
}
