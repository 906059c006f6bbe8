/*
 * Uses the saved login flag to decide whether to act. When logged in, it either starts
 * MQTTService, whose startup is expected to connect, or asks the running service's manager to
 * reconnect. stop stops the service and releases the client, clearing its listeners.
 */
package com.brimetix.littlesnail.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.brimetix.littlesnail.init.XzApplication;

/**
 * 启动 MQTTService 或重连 MQTT 的唯一入口，未登录时不做任何事
 */
public class MqttServiceStarter {

    public static void start() {
        // The value is read with a false default, so an unset flag counts as not logged in.
        boolean isLogined = (boolean) LSSpUtil.get("sp_islogin", false);
        if (!isLogined) {
            return;
        }
        Context context = XzApplication.sContext;
        if (!MQTTService.isRunning) {
            //需要重新startService
            LogUtil.e("-->checkMQTT:", MqttServiceStarter.class.getSimpleName() + " try startService " + MQTTService.isRunning);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later a background start must use startForegroundService.
                // MQTTService.onStartCommand then calls startForeground.
                context.startForegroundService(new Intent(context, MQTTService.class));
            } else {
                context.startService(new Intent(context, MQTTService.class));
            }
        } else {
            //MQTTService已经启动，重试连接
            LogUtil.e("-->checkMQTT: ", MqttServiceStarter.class.getSimpleName() + " connectMqtt " + MQTTServiceManager.getInstance().isConnected);
            // connect returns without doing anything when already connected, so calling start
            // repeatedly is harmless.
            MQTTServiceManager.getInstance().connect();
        }
    }

    /**
     * 停止服务并释放 MQTT 连接
     */
    public static void stop() {
        Context context = XzApplication.sContext;
        context.stopService(new Intent(context, MQTTService.class));
        // Passes true, so listeners are cleared and a recreated MQTTService must register its own
        // again.
        MQTTServiceManager.getInstance().release(true);
    }
}
