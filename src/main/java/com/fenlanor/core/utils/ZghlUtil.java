/*
 * Mixed static helpers. Those that need a Context take it from CoreApp.getInstance() rather than a
 * parameter, so they rely on that instance existing when called.
 */
package com.fenlanor.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlanor.core.CoreApp;

public class ZghlUtil {

    public static byte[] base64Decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String reverse(String text) {
        if (text == null) {
            return null;
        }
        return new StringBuilder(text).reverse().toString();
    }

    /**
     * The device model without spaces (it becomes part of a request value).
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return "";
        }
        // Trims, then removes every whitespace run; for example " Pixel 7 Pro " becomes
        // "Pixel7Pro".
        return model.trim().replaceAll("\\s+", "");
    }

    public static boolean isConnected() {
        return AppUtils.networkAvailable();
    }

    /**
     * Opens the dialler with the number filled in.
     */
    public static void dial(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK is needed because the start comes from the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CoreApp.getInstance().startActivity(intent);
    }

    public static boolean isAppInstalled(Platform platform) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // turned into false.
            CoreApp.getInstance().getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
