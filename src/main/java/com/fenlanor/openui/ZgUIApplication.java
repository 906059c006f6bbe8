/*
 * Application subclass that, in onCreate, publishes itself as the static context, prepares
 * ZGSpUtil storage, configures the shared OkGo HTTP client and passes the debug flag on to
 * ZghlMClient.
 */
package com.fenlanor.openui;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.utils.ToastUtils;
import com.fenlanor.openui.utils.ZGSpUtil;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class ZgUIApplication extends Application {
    public static Context context;
    /**
     * Defaults to false. onCreate reads it to turn on OkGo body logging and ZghlMClient debug
     * mode.
     */
    public static boolean debug;

    public static Context getContext() {
        return context;
    }

    private void initMClient() {
        // Authentication failures reported through the listener are shown as a toast; success is
        // ignored.
        ZghlMClient.init(this, ZgAppConfig.appId, ZgAppConfig.appSecret, new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String errorCodeDesc) {
                ToastUtils.show("鉴权失败：" + errorCodeDesc);
            }

            @Override
            public void onSuccess(int successCode, String successCodeDesc) { }
        });
    }

    private void initPrivateMClient() {
        ZghlMClient.initPrivate(this, ZgAppConfig.privateAppId, ZgAppConfig.privateAppSecret);
    }

    private static void initOkGo(Application application) {
        // The read, write and connect timeouts are each 6000 ms, so a stalled phase fails after 6
        // s. OkGo then retries up to 3 times and serves cached data first, with cache time -1 so
        // entries never expire.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // In debug mode every request and response body is logged under the OkGo tag.
        if (debug) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
        }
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

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext returns this application for the rest of onCreate and
        // afterwards.
        ZgUIApplication.context = this;
        ZGSpUtil.init(this);
        initOkGo(this);
        ZghlMClient.setDebug(debug);

    }
}
