// Stand-in for the JPush Android SDK (not served): no push channel; it keeps what the app sets (alias, tags, stopped)
// in the "jpush_stand_in" preferences and logs each call.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_stand_in";

    private static boolean debug;

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("initialized", true).apply();
        log("init");
    }

    /**
     * No result reaches a JPushMessageReceiver here, where the SDK reports each alias and tag
     * operation with its sequence number.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        log("setAlias #" + sequence + ": " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        log("deleteAlias #" + sequence);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = new HashSet<>();
        if (tags != null) {
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag)) {
                    kept.add(tag);
                }
            }
        }
        prefs(context).edit().putStringSet("tags", kept).apply();
        log("setTags #" + sequence + ": " + kept);
    }

    public static void cleanTags(Context context, int sequence) {
        prefs(context).edit().remove("tags").apply();
        log("cleanTags #" + sequence);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("push_stopped", true).apply();
        log("stopPush");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("push_stopped", false).apply();
        log("resumePush");
    }

    /** Reports that the user opened a notification delivered through a phone maker's channel (whichPushSDK). */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        // Only logs here; the SDK sends the open report to its server.
        log("notification opened: " + msgId + " (channel " + whichPushSDK + ")");
    }
}
