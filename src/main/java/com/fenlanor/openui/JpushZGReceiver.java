/*
 * Receives JPush broadcasts, logs each action, and acts only on delivered and opened
 * notifications, both gated on the stored sp_islogin flag. A delivered notice of type 1 posts a
 * refresh event on the default EventBus. An opened notification is parsed from its JSON extra and
 * routed to the call screen, the door record screen or the notice screen. When the app is not
 * running, the target screen is started on top of SplashActivity, so the entry screen sits beneath
 * it in the new task.
 */
package com.fenlanor.openui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.beans.MQFromPY;
import com.fenlanor.mclient.client.beans.MqttData;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.NoticePush;
import com.fenlanor.openui.ui.main.NoticeActivity;
import com.fenlanor.openui.ui.main.PhoneActivity;
import com.fenlanor.openui.ui.main.SplashActivity;
import com.fenlanor.openui.ui.services.DoorRecordActivity;
import com.fenlanor.openui.utils.AppUtils;
import com.fenlanor.openui.utils.ZGSpUtil;

import org.greenrobot.eventbus.EventBus;

public class JpushZGReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null extras bundle, a malformed payload or any other exception thrown below is caught
        // at the end, so the receiver returns without further handling.
        try {
            Bundle bundle = intent.getExtras();
            // getDebugInfo ignores the bundle, so the log shows a fixed marker instead of the
            // extras.
            LogUtil.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + getDebugInfo(bundle));
            // Only NOTIFICATION_RECEIVED and NOTIFICATION_OPENED lead to further work; the other
            // actions are only logged.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtil.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
                handleNotification(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtil.d(TAG, "[MyReceiver] 用户点击打开了通知");
                handleNotificationOpened(context, bundle);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtil.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtil.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtil.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }


    // 调试输出已关闭，不打印 extra 数据
    private static String getDebugInfo(Bundle bundle) {
        return "DEBUG false";
    }

    /**
     * Runs when a notification is delivered, before any tap. It returns unless the user is logged
     * in and the extra is brace-wrapped text without the substring "push", which leaves call
     * payloads to the opened handler. A parsed NoticePush of type 1 posts EVENT_REFRESH_NOTICE;
     * other types are ignored.
     */
    private void handleNotification(Context context, Bundle bundle) {
        boolean isLogined = (boolean) ZGSpUtil.get("sp_islogin", false);
        if (!isLogined) {
            return;
        }
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        LogUtil.e(TAG, extra);
        // The test is on the raw text, so "push" anywhere in the extra, even inside a field value,
        // excludes it here.
        if (!extra.contains("push") && extra.startsWith("{") && extra.endsWith("}")) {
            NoticePush noticePush = NetDataFormat.getDataByT(NoticePush.class, extra);
            if (noticePush != null) {
                if (noticePush.getType() == 1) {
                    //通知主页刷新
                    EventBus.getDefault().post(new EventBusBean<String>(0, ZgUIEventConstants.EVENT_REFRESH_NOTICE, ""));
                    LogUtil.e(TAG, "通知主页刷新推送 ");
                }
            }
        }
    }

    /**
     * Runs when the user taps a notification. Extras containing "push" are treated as call
     * payloads, and other brace-wrapped extras as a NoticePush.
     */
    private void handleNotificationOpened(Context context, Bundle bundle) {
        boolean isLogined = (boolean) ZGSpUtil.get("sp_islogin", false);
        if (!isLogined) {
            return;
        }
        Intent intent;
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        LogUtil.e(TAG, extra);
        // 启动应用程序入口
        intent = new Intent(context, SplashActivity.class);
        // The Splash intent is built before branching so every route can use it as the base of the
        // stack. NEW_TASK is needed because a receiver's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Expects an outer JSON object whose push field holds the MQTT message text; a missing or
        // empty field ends handling with no screen opened.
        if (extra.contains("push")) {
            JSONObject mqttStringJo = JSON.parseObject(extra);
            String mqttString = mqttStringJo.getString("push");
            if (TextUtils.isEmpty(mqttString)) {
                return;
            }
            // Defaults to now, so any command other than callUp counts as zero elapsed time.
            long callUpTime = System.currentTimeMillis();
            LogUtil.e("push", "push. " + mqttString);
            MQFromPY mqFromPY = null;
            MqttData mqttData = NetDataFormat.getDataByT(MqttData.class, mqttString);
            String c = mqttData.getC();
            boolean isHangUp;
            // A null mqttData or command throws NullPointerException here, which ends handling
            // through the catch in onReceive.
            switch (c) {
                case "callUp":
                    isHangUp = false;
                    ZghlMClient.getInstance().saveCallUpInfoFromPush(mqttString);
                    String mStr = NetDataFormat.toJSONString(mqttData.getM());
                    LogUtil.e("push", "json   " + mStr + "   ");
                    mqFromPY = NetDataFormat.getDataByT(MQFromPY.class, mStr);
                    //拿到呼叫时间，用于判断振铃是否超时
                    String timestamp = mqFromPY.getTimestamp();
                    // Keeps the first ten digits as epoch seconds and scales them to milliseconds.
                    // For example, "1234567890123" gives 1234567890 and then 1234567890000. A
                    // timestamp shorter than ten characters throws and aborts handling.
                    callUpTime = Long.parseLong(timestamp.substring(0, 10)) * 1000;
                    LogUtil.e("push", "callUpTime   " + callUpTime + "  " + callUpTime);
                    break;
                case "hangUp":
                    isHangUp = true;
                    break;
                default:
                    isHangUp = false;
                    break;
            }
            long now = System.currentTimeMillis();
            long callTime = now - callUpTime;
            LogUtil.e("push", "callUpTime   " + callUpTime + "  " + now + "   " + callTime);
            LogUtil.e("push", "isHangUp   " + isHangUp + "  time  " + (callTime - 20 * 1000));
            // A callUp made 10 s ago gives callTime 10000 and opens the call screen, while one
            // made 30 s ago gives 30000 and goes to door records. A hangUp always takes the else
            // branch. Other commands pass the check but leave mqFromPY null, so nothing opens.
            if (!isHangUp && callTime <= 25 * 1000) {
                //开通电话界面
                if (mqFromPY != null) {
                    Intent phoneIntent = new Intent(context, PhoneActivity.class);
                    phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent[] intents = {intent, phoneIntent};
                    // startActivities puts the last intent on top, so a cold start gets
                    // SplashActivity with PhoneActivity above it.
                    if (AppUtils.isAppRunning(context)) {
                        context.startActivity(phoneIntent);
                    } else {
                        context.startActivities(intents);
                    }
                    LogUtil.e("-->checkMQTT:", JpushZGReceiver.class.getSimpleName() + " try startService MQTTServiceHelper");
                    // Starts the MQTT service, or reconnects it if it is already running, once the
                    // call screen has been launched.
                    MQTTServiceHelper.getInstance().startOrConnectMqtt();
                }
            } else {
                //开通开门记录界面
                Intent recordIntent = new Intent(context, DoorRecordActivity.class);
                recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent[] intents = {intent, recordIntent};
                if (AppUtils.isAppRunning(context)) {
                    context.startActivity(recordIntent);
                } else {
                    context.startActivities(intents);
                }
            }
        } else if (extra.startsWith("{") && extra.endsWith("}")) {
            NoticePush noticePush = NetDataFormat.getDataByT(NoticePush.class, extra);
            if (noticePush != null) {
                Intent noticeIntent = null;
                // Type 1 opens notice details with the uid, the source as the title and status 0.
                // Type 2 opens door records. Any other type leaves noticeIntent null and returns.
                if (noticePush.getType() == 1) {
                    //打开通知界面
                    noticeIntent = new Intent(context, NoticeActivity.class);
                    noticeIntent.putExtra("notice_uid", noticePush.getUid());
                    noticeIntent.putExtra("title", noticePush.getNotice_source());
                    noticeIntent.putExtra("status", 0);
                } else if (noticePush.getType() == 2) {
                    //开通开门记录界面
                    noticeIntent = new Intent(context, DoorRecordActivity.class);
                }
                if (noticeIntent == null) {
                    return;
                }
                noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LogUtil.d(TAG, "[MyReceiver] startActivities start");
                if (AppUtils.isAppRunning(context)) {
                    context.startActivity(noticeIntent);
                } else {
                    Intent[] intents = {intent, noticeIntent};
                    context.startActivities(intents);
                }
                LogUtil.d(TAG, "[MyReceiver] startActivities end");
            }
        }
    }


}
