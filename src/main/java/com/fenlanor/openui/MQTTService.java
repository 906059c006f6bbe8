/*
 * Keeps the MQTT connection alive. onCreate schedules a connect attempt every 30 seconds on a
 * single-thread scheduler, and each start command also tries to connect immediately. On Android O
 * and above, each start moves the service to the foreground with a high-importance notification
 * that opens HomeActivity. The static running flag, set in onCreate and cleared in onDestroy, is
 * what MQTTServiceHelper reads to choose between starting the service and reconnecting.
 */
package com.fenlanor.openui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mqttservice.paho.ZgMqttServer;
import com.fenlanor.openui.ui.main.HomeActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MQTTService extends Service {
    public static final String TAG = MQTTService.class.getSimpleName();
    /**
     * True from onCreate until onDestroy of the system-created service.
     */
    public static boolean running;
    private static MQTTService instance;
    /*
     *实现轮询的相关参数
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private String channelId = "zghl";
    private String channelName = "通信服务";

    public static final synchronized MQTTService getInstance() {
        if (MQTTService.instance == null) {
            MQTTService.instance = new MQTTService();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("-->checkMQTT:", MQTTService.class.getSimpleName() + " Service onCreate");
        // Replaces any instance built by getInstance with the one the system created.
        instance = this;
        running = true;

        // The first attempt comes after 1 s and then one every 30 s. Each tick calls connectMqtt;
        // the isConnected result is only logged.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                //连接MQTT
                LogUtil.e("-->checkMQTT:scheduleAtFixedRate", " connectMqtt " + ZgMqttServer.getInstance().isConnected());
                ZgMqttServer.getInstance().connectMqtt();
            }
        }, 1 * 1000, 30 * 1000, TimeUnit.MILLISECONDS);
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // Stops the periodic connect task. Each new service instance builds its own scheduler from
        // the field initializer, so a later onCreate schedules again.
        scheduler.shutdown();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true removes the notification along with the foreground state.
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZgMqttServer.getInstance().connectMqtt();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Tapping the notification opens HomeActivity. An explicit mutability flag is required
            // for PendingIntents on apps targeting Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(this, HomeActivity.class), PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on each start leaves a single channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setContentTitle(getResources().getString(R.string.app_name_tag))
                    .setContentText("通信服务正在运行")
                    .setWhen(System.currentTimeMillis())
                    //可以点击通知栏的删除按钮删除
                    .setAutoCancel(true)
                    //系统状态栏显示的小图标
                    .setSmallIcon(R.drawable.mz_push_notification_small_icon)
                    .setPriority(3)
                    //点击跳转的intent
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL);

            Notification notification = mBuilder.build();
            // The start id doubles as the notification id; start ids begin at 1, and
            // startForeground rejects 0.
            startForeground(startId, notification);
            // START_STICKY asks the system to recreate the service after it is killed.
            return Service.START_STICKY;
        } else {
            // Below O no notification is posted and the default start behaviour applies.
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
