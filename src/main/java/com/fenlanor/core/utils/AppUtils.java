/*
 * Small app-wide helpers: dp to pixel conversion from the system metrics, a connectivity check,
 * and the app's version code and name read from PackageManager through the CoreApp instance.
 * Missing information gives false, 0 or an empty string instead of an exception.
 */
package com.fenlanor.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlanor.core.CoreApp;

public class AppUtils {

    /**
     * Uses the system display metrics, so it also works in static initialisers.
     */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, so
        // 28 px instead of 27.
        return (int) (dp * density + 0.5f);
    }

    public static boolean networkAvailable() {
        Context context = CoreApp.getInstance();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only an active network that reports itself connected counts; one still connecting gives
        // false.
        return info != null && info.isConnected();
    }

    private static PackageInfo packageInfo() {
        Context context = CoreApp.getInstance();
        try {
            // Flags 0 fetch only the basic package info, which holds the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
