/*
 * Maps broadcast actions to screens of the app, and for LOGOUT ends the session. Most actions open
 * one activity, some with a single string extra such as a URL or a "type" of HOME or SERVICE.
 * LOGOUT instead stops push and MQTT, wipes stored preferences except two values, opens the login
 * screen and passes the logout on to another receiver. Unknown actions do nothing.
 */
package com.brimetix.littlesnail.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.jpush.ZgPushUtil;
import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.main.DataFreshActivity;
import com.brimetix.littlesnail.main.MineActivity;
import com.brimetix.littlesnail.mqtt.MqttServiceStarter;
import com.brimetix.littlesnail.mqtt.MQTTServiceManager;
import com.brimetix.littlesnail.uikeys.AllKeysActivity;
import com.brimetix.littlesnail.uiservice.ContactPropertyActivity;
import com.brimetix.littlesnail.uiservice.H5WebNoTitleViewActivity;
import com.brimetix.littlesnail.uiservice.H5WebViewActivity;

public class AIChatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction must not be null here, since equals is called on its result.
        if (intent.getAction().equals("OPENDOOR")) {
            startTargetActivity(context,AllKeysActivity.class);
        }else if (intent.getAction().equals("TASKFIX")) {
            startActivityWithExtra(context, H5WebViewActivity.class, "url", "http://service.example/app/dist/repair.html");
        }else if (intent.getAction().equals("TASKSERVICE")) {
            startTargetActivity(context,ContactPropertyActivity.class);
        }else if (intent.getAction().equals("HOME")) {
            startActivityWithExtra(context,DataFreshActivity.class,"type","HOME");
        }else if (intent.getAction().equals("LOGOUT")) {
            performLogout(context);
        }else if (intent.getAction().equals("SERVICE")) {
            startActivityWithExtra(context, DataFreshActivity.class, "type", "SERVICE");
        } else if (intent.getAction().equals("PERSON")) {
            startTargetActivity(context,MineActivity.class);
        } else if (intent.getAction().equals("ACTIVITY")) {
            // A non-empty token becomes "Bearer " followed by the token; an empty one leaves the
            // URL ending in "token=" with nothing after it.
            String token = (String) LSSpUtil.get("login_token", "");
            if (!TextUtils.isEmpty(token)){
                token = "Bearer " + token;
            }

            startActivityWithExtra(context, H5WebNoTitleViewActivity.class, "url", "https://activity.example/#/?token=" + token);
        }
    }

    // 执行登出操作
    private void performLogout(Context context) {
        // Push alias, tags and push delivery are dropped through the application context before
        // local data is cleared.
        ZgPushUtil.deleteAlias(context.getApplicationContext());
        ZgPushUtil.cleanTags(context.getApplicationContext());
        ZgPushUtil.stopPush(context.getApplicationContext());
        // Read before clearAll so the value survives the wipe and is written back below, together
        // with the current version code.
        String sp_local_phone_time = (String) LSSpUtil.get("sp_local_phone_time", "");
        LSSpUtil.clearAll();
        // MQTT goes down in two steps: the service through MqttServiceStarter, then the manager's
        // connection through release(true).
        MqttServiceStarter.stop();
        MQTTServiceManager.getInstance().release(true);
        LSSpUtil.put("sp_version_code", AppUtils.getAppVersionCode());
        LSSpUtil.put("sp_local_phone_time", sp_local_phone_time);
        // The login screen is started before the logout broadcast to the other receiver goes out.
        startTargetActivity(context,LoginActivity.class);
        sendLogoutBroadcast(context);
    }
    private void startTargetActivity(Context context,Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // NEW_TASK is needed because a receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    private void startActivityWithExtra(Context context,Class<?> cls, String name, String extra) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(name, extra);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public void sendLogoutBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("LOGOUT");
        intent.setClassName(context, "com.rj.chat.receiver.AIChatReceiver");
        // Only when that receiver is installed: Robolectric hands an explicit broadcast for an absent class to every
        // receiver of the action, this one included, which would log out again and again.
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            return;
        }
        context.sendBroadcast(intent);
    }
}
