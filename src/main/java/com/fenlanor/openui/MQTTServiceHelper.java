/*
 * Lazily created singleton that receivers call to bring up MQTT. When the user is logged in, it
 * starts MQTTService if the service's running flag is false, and otherwise asks ZgMqttServer to
 * connect directly. stopMqttService stops the same service through the context from UtilsLib.
 */
package com.fenlanor.openui;

import android.content.Intent;
import android.os.Build;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.UtilsLib;
import com.fenlanor.mqttservice.paho.ZgMqttServer;
import com.fenlanor.openui.utils.ZGSpUtil;

public class MQTTServiceHelper {

    private static MQTTServiceHelper instance;

    public static MQTTServiceHelper getInstance() {
        if (instance == null) {
            synchronized (MQTTServiceHelper.class) {
                if (instance == null) {
                    instance = new MQTTServiceHelper();
                }
            }
        }
        return instance;
    }

    public void startOrConnectMqtt(){
        boolean isLogined = (boolean) ZGSpUtil.get("sp_islogin", false);
        if (!isLogined) {
            return;
        }
        if (!MQTTService.running) {
            //需要重新startService
            LogUtil.e("-->checkMQTT:", MQTTServiceHelper.class.getSimpleName() + " try startService " + MQTTService.running);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // startForegroundService obliges the service to call startForeground shortly,
                // which MQTTService.onStartCommand does on these versions.
                UtilsLib.getInstance().startForegroundService(new Intent(UtilsLib.getInstance(), MQTTService.class));
            } else {
                UtilsLib.getInstance().startService(new Intent(UtilsLib.getInstance(), MQTTService.class));
            }
        } else {
            //MQTTService已经启动，重试连接
            LogUtil.e("-->checkMQTT: ", MQTTServiceHelper.class.getSimpleName() + " connectMqtt " + ZgMqttServer.getInstance().isConnected());
            ZgMqttServer.getInstance().connectMqtt();
        }
    }


    public void stopMqttService(){
        UtilsLib.getInstance().stopService(new Intent(UtilsLib.getInstance(), MQTTService.class));
    }


}
