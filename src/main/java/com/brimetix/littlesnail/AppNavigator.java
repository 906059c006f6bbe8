/*
 * Starts the home screen from the given activity; the calling screen stays open until its caller
 * closes it.
 */
package com.brimetix.littlesnail;

import android.app.Activity;
import android.content.Intent;

import com.brimetix.littlesnail.main.MainActivity;

/**
 * 页面跳转
 */
public class AppNavigator {

    /**
     * 打开首页；调用方自行 finish
     */
    public static void openHome(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
