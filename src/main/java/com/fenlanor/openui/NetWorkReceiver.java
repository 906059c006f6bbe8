/*
 * Watches network changes and, when the device reports a connection, asks MQTTServiceHelper to
 * start the MQTT service or reconnect; broadcasts received while offline are ignored.
 */
package com.fenlanor.openui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.utils.ZghlUtil;

public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        /*
         * 通过if语句，判断当前的网络情况
         */
        if (ZghlUtil.isNetworkConnected()) {
            LogUtil.e("-->checkMQTT:", NetWorkReceiver.class.getSimpleName()+" try startService MQTTServiceManager");
            MQTTServiceHelper.getInstance().startOrConnectMqtt();
        }
    }
}
