/*
 * Records this application as the static context and instance at process start, then runs setup in
 * a fixed order: work before push, push SDK initialization with debug mode off, then work after
 * push.
 */
package com.brimetix.littlesnail.init;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.fenlanor.jpush.ZgPushUtil;

public class XzApplication extends MultiDexApplication {

    private static XzApplication sInstance;
    public static Context sContext;
    public static int sDefaultValue = -1;

    public static final synchronized XzApplication getInstance() {
        if (sInstance == null) {
            sInstance = new XzApplication();
        }
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        sInstance = this;

        AppInitializer.initBeforePush(this);
        ZgPushUtil.init(this);
        ZgPushUtil.setDebugMode(false);

        AppInitializer.initAfterPush(this);

    }
}
