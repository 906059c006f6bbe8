package com.fenlanor.core;

import android.app.Application;
import android.content.Context;

/**
 * The core module's Context. AppInitializer calls init once at start, before any core utility
 * (LSSpUtil, AppUtils, ToastUtils, OkHttpUtil messages) is used.
 */
public class CoreApp {

    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getInstance() {
        return context;
    }
}
