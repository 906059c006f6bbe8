/*
 * On each broadcast it receives, while ZghlUtil.isConnected() reports a network, starts the MQTT
 * service through MqttServiceStarter and has LockFragments refresh its locks with the given
 * context; while disconnected it does nothing.
 */
package com.brimetix.littlesnail.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.ZghlUtil;
import com.brimetix.littlesnail.LockFragments;
import com.brimetix.littlesnail.mqtt.MqttServiceStarter;

/**
 * 用于监听网络状态
 */
public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ZghlUtil.isConnected()) {
            LogUtil.e("-->checkMQTT:",getClass().getSimpleName() + " try startService MQTTServiceManager");
            MqttServiceStarter.start();
            LockFragments.getInstance().refreshLocks(context);
        }
    }
}
