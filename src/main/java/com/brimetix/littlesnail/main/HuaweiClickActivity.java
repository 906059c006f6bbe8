/*
 * Handles a notification tap whose payload arrives as JSON in the intent data. handleClickIntent
 * reports the message id and ROM type to JPush, hands the n_extras string on and finishes; a parse
 * failure is only logged, and the activity stays open. handlePushContent acts only when the user
 * is logged in. It then chooses between a call payload (a "push" field holding MqttData) and a
 * notice payload (NoticePush). Each screen it opens is launched as a pair with SplashActivity
 * through startActivities, so the splash screen sits under the target in the back stack.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.text.TextUtils;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.keep.MqttData;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.brimetix.littlesnail.login.SplashActivity;
import com.brimetix.littlesnail.mqtt.MqttServiceStarter;
import com.brimetix.littlesnail.mqtt.beans.MQFromPY;
import com.brimetix.littlesnail.uikeys.NoticeActivity;
import com.brimetix.littlesnail.uikeys.beans.NoticePush;
import com.brimetix.littlesnail.uiservice.DoorRecordActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiClickActivity extends BaseActivity {
    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        handleClickIntent();
    }

    /**
     * 处理跳转逻辑
     */
    private void handleClickIntent() {
        LogUtil.d("HuaweiClickActivity", "用户点击打开了通知");
        // Missing data or an empty string leaves the method without calling finish.
        if (getIntent().getData() == null) return;
        String content = getIntent().getData().toString();
        LogUtil.e("HuaweiClickActivity", "msg content is " + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            // optInt gives 0 when rom_type is absent, and the value is narrowed to a byte for the
            // JPush call.
            byte romType = (byte) jsonObject.optInt("rom_type");
            String id = jsonObject.optString("msg_id");
            String extra = jsonObject.optString("n_extras");
            // 将消息ID和ROM类型交给JPush
            cn.jpush.android.api.JPushInterface.reportNotificationOpened(this, id, romType);
            //跳转页面
            handlePushContent(extra);
            finish();
        } catch (JSONException exception) {
            LogUtil.e("HuaweiClickActivity", "parse notification error");
        }
    }


    private void handlePushContent(String extras) {
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        boolean loginState = (boolean) LSSpUtil.get("sp_islogin", false);
        if (!loginState) {
            return;
        }
        LogUtil.e("HuaweiClickActivity", extras);
        Intent noticeIntent = null;
        Intent targetIntent = null;
        // Built up front because each branch below places it under its own target.
        Intent splashIntent = new Intent(this, SplashActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras with a "push" field take the call path. This check runs before the generic JSON
        // branch.
        if (extras.contains("push") && NetDataFormat.parseObject(extras).containsKey("push")) {
            // 是mqtt来电消息
            String push = NetDataFormat.parseObject(extras).getString("push");
            if (TextUtils.isEmpty(push)) {
                return;
            }
            // 默认为当前时间,来电时取推送时间戳
            long callTime = System.currentTimeMillis();
            MQFromPY mqFromPY = null;
            LogUtil.e("push", "push. " + push);
            MqttData mqttData = NetDataFormat.parseObject(push, MqttData.class);
            // A command other than callUp or hangUp keeps pushType at 0 but leaves mqFromPY null,
            // so it opens nothing.
            int pushType = 0;//0:来电,1:挂断
            String c = mqttData.getC();
            switch (c) {
                case "callUp":
                    pushType = 0;
                    String json = NetDataFormat.toJSONString(mqttData.getM());
                    LogUtil.e("push", "json   " + json + "   ");
                    mqFromPY = NetDataFormat.parseObject(json, MQFromPY.class);
                    String timestamp = mqFromPY.getTimestamp();
                    // The first ten characters are read as seconds and scaled to milliseconds:
                    // "1234567890123" gives 1234567890 * 1000 = 1234567890000, dropping the last
                    // three digits.
                    callTime = Long.parseLong(timestamp.substring(0, 10)) * 1000;
                    LogUtil.e("push", "callUpTime   " + callTime + "  " + callTime);
                    break;
                case "hangUp":
                    pushType = 1;
                    break;
            }

            long timeMillis = System.currentTimeMillis();
            long elapsed = timeMillis - callTime;
            LogUtil.e("push", "callUpTime   " + callTime + "  " + timeMillis + "   " + elapsed);
            // A call is shown only within 20 seconds of its timestamp. For example, 15000 ms
            // elapsed opens the call screen, while 25000 ms falls through to the door record
            // screen, as does every hangUp.
            if (pushType == 0 && elapsed <= 20 * 1000) {//20秒呼叫
                if (mqFromPY != null) {
                    targetIntent = new Intent(this, PhoneActivity.class);//电话
                    targetIntent.putExtra("callphone", mqFromPY.getSip());
                    targetIntent.putExtra("image", mqFromPY.getUrl());
                    targetIntent.putExtra("guid", mqFromPY.getGuid());
                    targetIntent.putExtra("username", mqFromPY.getMySip());
                    targetIntent.putExtra("community", mqFromPY.getComm());
                    targetIntent.putExtra("name", mqFromPY.getName());
                    // The MqttData F field and the raw timestamp are passed along beside the
                    // parsed call fields.
                    targetIntent.putExtra("python", mqttData.getF());
                    targetIntent.putExtra("python_time", mqFromPY.getTimestamp());
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivities(new Intent[]{splashIntent, targetIntent});
                    // 拉起mqtt
                    LogUtil.e("-->checkMQTT:", getClass().getSimpleName() + " try startService MQTTServiceManager");
                    // MQTT is started only after the call screen has been launched.
                    MqttServiceStarter.start();
                }
            } else {
                targetIntent = new Intent(this, DoorRecordActivity.class);//开门记录
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivities(new Intent[]{splashIntent, targetIntent});
            }
        } else if (extras.startsWith("{") && extras.endsWith("}")) {
            NoticePush noticePush = NetDataFormat.parseObject(extras, NoticePush.class);
            if (noticePush != null) {
                // Type 1 opens the notice detail with status 0, type 2 opens the door records, and
                // any other type opens nothing.
                if (noticePush.getType() == 1) {
                    noticeIntent = new Intent(this, NoticeActivity.class);
                    noticeIntent.putExtra("notice_uid", noticePush.getUid());
                    noticeIntent.putExtra("title", noticePush.getNotice_source());
                    noticeIntent.putExtra("status", 0);
                } else if (noticePush.getType() == 2) {
                    noticeIntent = new Intent(this, DoorRecordActivity.class);
                }
                if (noticeIntent != null) {
                    noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivities(new Intent[]{splashIntent, noticeIntent});
                }
            }

        }
    }
}
