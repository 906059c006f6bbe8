/*
 * Reacts to JPush broadcasts. Registration, custom messages, rich-push callbacks and connection
 * changes are only logged; a received notification may post a notice-refresh event on EventBus,
 * and an opened notification picks a screen to launch on top of SplashActivity. Both notification
 * paths do nothing unless the stored sp_islogin flag is true and the extra string is non-empty. A
 * payload with a "push" key is read as a call message in MQTT form and, by its age, opens either
 * the call screen or the door record screen; any other JSON object is read as a NoticePush.
 */
package com.brimetix.littlesnail.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.keep.MqttData;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.login.SplashActivity;
import com.brimetix.littlesnail.main.PhoneActivity;
import com.brimetix.littlesnail.mqtt.beans.MQFromPY;
import com.brimetix.littlesnail.uikeys.NoticeActivity;
import com.brimetix.littlesnail.uikeys.beans.NoticePush;
import com.brimetix.littlesnail.uiservice.DoorRecordActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义接收器
 */
public class JpushZGReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            LogUtil.d("JIGUANG", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + buildExtrasLog(bundle));
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

                // bundle is null when the intent carries no extras; the resulting exception ends
                // in the catch below.
                LogUtil.d("JIGUANG","[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtil.d("JIGUANG","[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtil.d("JIGUANG","[MyReceiver] 接收到推送下来的通知");

                // getInt yields 0 when the key is absent.
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");

                LogUtil.d("JIGUANG","[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

                handleNotificationReceived(context,bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtil.d("JIGUANG","[MyReceiver] 用户点击打开了通知");
                handleNotificationOpened(context,bundle);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtil.d("JIGUANG","[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtil.e("JIGUANG","[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                LogUtil.d("JIGUANG","[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            LogUtil.e("JIGUANG", "[MyReceiver] " + intent.getAction() + " failed: " + e);
        }

    }

    // 收到通知
    private void handleNotificationReceived(Context context,Bundle bundle) {
        boolean isLogin = (boolean) LSSpUtil.get("sp_islogin", false);
        if (!isLogin){
            return;
        }
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        LogUtil.e("JIGUANG", extra);

        // The contains test is a quick text check before parsing; only a real top-level "push" key
        // marks a call payload, and such payloads get no action on arrival.
        if (extra.contains("push") && NetDataFormat.parseObject(extra).containsKey("push")){
            return;
        }

        // 新通知直接刷新内容
        if (extra.startsWith("{") && extra.endsWith("}")){
            NoticePush noticePush = NetDataFormat.parseObject(extra, NoticePush.class);
            if (noticePush != null) {
                // 新消息提醒
                if (noticePush.getType() == 1) {
                    EventBusBean<String> eventBusBean = new EventBusBean<>(
                            0,
                            ZgUIEventConstants.EVENT_REFRESH_NOTICE, "");
                    EventBus.getDefault().post(eventBusBean);
                    LogUtil.e("JIGUANG", "通知主页刷新推送 ");
                }
            }
        }
    }

    private void handleNotificationOpened(Context context,Bundle bundle) {
        boolean isLogin = (boolean) LSSpUtil.get("sp_islogin", false);
        if (!isLogin){
            return;
        }
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        LogUtil.e("JIGUANG", extra);
        Intent pi = null;
        // Each launch below passes the splash screen first to startActivities, so it sits under
        // the target screen in the back stack.
        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (extra.contains("push") && NetDataFormat.parseObject(extra).containsKey("push")){
            //打开PhoneActivity
            final String pushMain = NetDataFormat.parseObject(extra).getString("push");
            if (TextUtils.isEmpty(pushMain)){
                return;
            }
            boolean isHangUp = false;
            // Starts at the current time, so a message that is neither hangUp nor callUp gets an
            // age near zero and, with pi still null, opens nothing.
            long callUpTime = System.currentTimeMillis();
            long cTime;
            long judgeTime = 1000 * 20;
            LogUtil.e("push","push. " + pushMain);
            MqttData mqttData = NetDataFormat.parseObject(pushMain,MqttData.class);
            String c = mqttData.getC();
            switch (c) {
                case "hangUp":
                    isHangUp = true;
                    break;

                case "callUp":
                    String json = NetDataFormat.toJSONString(mqttData.getM());
                    LogUtil.e("push","json   " + json + "   " );
                    MQFromPY m = NetDataFormat.parseObject(json, MQFromPY.class);
                    // Only the first ten characters are read as seconds and multiplied by 1000, so
                    // a millisecond timestamp loses its last three digits; fewer than ten
                    // characters or non-digits throw and end in the catch.
                    callUpTime = Long.parseLong(m.getTimestamp().substring(0, 10)) * 1000;

                    LogUtil.e("push","callUpTime   " + callUpTime + "  " + callUpTime);
                    pi = new Intent(context, PhoneActivity.class);
                    pi.putExtra("callphone", m.getSip());
                    pi.putExtra("image", m.getUrl());
                    pi.putExtra("guid", m.getGuid());
                    pi.putExtra("username", m.getMySip());
                    pi.putExtra("community", m.getComm());
                    pi.putExtra("name", m.getName());

                    pi.putExtra("python", mqttData.getF());
                    pi.putExtra("python_time", m.getTimestamp());
                    pi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                default:
                    break;

            }

            //比较推送过来的时间和当前时间的区别
            cTime = System.currentTimeMillis();
            // Age of the call in milliseconds; for example a callUp stamped 25 s ago gives 25000,
            // which exceeds judgeTime of 20000.
            long time = cTime - callUpTime;

            LogUtil.e("push","callUpTime   " + callUpTime + "  " + cTime + "   " + time );
            LogUtil.e("push","isHangUp   " + isHangUp + "  time  " + (time - (judgeTime)));
            // A hang-up, or a call older than 20 seconds, opens the door record screen instead,
            // replacing any PhoneActivity intent built above.
            if (isHangUp || time > judgeTime){
                pi = new Intent(context, DoorRecordActivity.class);
                pi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivities(new Intent[]{splashIntent, pi});
            } else {
                // A recent callUp opens the call screen and then starts the MQTT service; other
                // commands reach here with pi null and open nothing.
                if (pi != null) {
                    context.startActivities(new Intent[]{splashIntent, pi});
                    LogUtil.e("-->checkMQTT:", getClass().getSimpleName() + " try startService MQTTServiceManager");
                    com.brimetix.littlesnail.mqtt.MqttServiceStarter.start();
                }
            }
        } else {
            if (extra.startsWith("{") && extra.endsWith("}")){
                NoticePush noticePush = NetDataFormat.parseObject(extra, NoticePush.class);

                if (noticePush != null) {
                    // 新消息提醒
                    if (noticePush.getType() == 1) {
                        pi = new Intent(context, NoticeActivity.class);
                        pi.putExtra("notice_uid", noticePush.getUid());
                        pi.putExtra("title", noticePush.getNotice_source());
                        pi.putExtra("status", 0);
                    } else if (noticePush.getType() == 2) {
                        pi = new Intent(context, DoorRecordActivity.class);
                    }
                    if (pi != null) {
                        pi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivities(new Intent[]{splashIntent, pi});
                    }
                }
            }
        }


    }


    // 不输出 extra 内容，只返回固定文本
    private static String buildExtrasLog(Bundle bundle) {
        return "DEBUG false";
    }
}
