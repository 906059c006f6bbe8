/*
 * Opens system settings pages for this app. One is the app details page, where its permissions
 * are, opened for a result. The other is the notification settings page, which on Android 8.0 and
 * newer is the dedicated screen and on older versions falls back to the app details page.
 */
package com.fenlanor.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class IntentUtils {

    /**
     * Opens this app's page in the system settings (its permissions are there) for a result.
     */
    public static void gotoPermissionSetting(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI picks this app's details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens this app's notification settings.
     */
    public static void gotoNotificationSetting(Activity activity) {
        Intent intent;
        // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE exists only from API 26, so
        // older devices get the details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
