/*
 * Keeps an MQTT connection open while the service lives and turns incoming messages into app
 * actions. onCreate records the instance, registers it as a listener with MQTTServiceManager,
 * connects, and starts a timer that reconnects whenever the manager reports no connection.
 * onStartCommand connects again and, from Android O on, runs the service in the foreground with a
 * notification. Messages arrive through handleMqttData, which answers call messages and opens the
 * call screen, and passes other messages on through EventBus. onDestroy unregisters the listener
 * and stops the timer, so no check runs after the service ends.
 */
package com.brimetix.littlesnail.mqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.fenlanor.core.keep.MqttData;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.PhoneActivity;
import com.brimetix.littlesnail.mqtt.beans.MQBackPY;
import com.brimetix.littlesnail.mqtt.beans.MQFromPY;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 使用mqtt服务接收数据
 */
public class MQTTService extends Service implements MQTTServiceManager.MqttMessageListener {
    /**
     * Channel id and visible name used to register the notification channel and build the
     * foreground notification on Android O and later.
     */
    private String channelId = "zghl";
    private String channelName = "通信服务";
    public static final String TAG = "MQTTService";

    /**
     * Set true at the end of setup in onCreate and false in onDestroy, so other code can see
     * whether an instance is alive.
     */
    public static boolean isRunning = false;

    /**
     * A single thread runs the periodic connection check.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private static MQTTService instance;

    /**
     * Returns the instance recorded in onCreate; if none has been recorded yet, a new object is
     * constructed and kept instead.
     */
    public static final synchronized MQTTService getInstance() {
        if (instance == null) {
            instance = new MQTTService();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("-->checkMQTT:",getClass().getSimpleName() + " Service onCreate");
        // Stored before registering, so getInstance returns the running service from here on.
        instance = this;
        MQTTServiceManager.getInstance().addListener(this);
        ensureConnected();
        isRunning = true;
        // First check after 1 second, then every 30 seconds (at about 1 s, 31 s, 61 s and so on);
        // each run only calls connect when isConnected is false.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 定时检查连接，断开则重连
                LogUtil.d(TAG, "MQTTService MQTT:" + MQTTServiceManager.getInstance().isConnected);
                ensureConnected();
            }
        }, 1 * 1000, 30 * 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Also covers restarts of an already created service, where onCreate is not called again.
        ensureConnected();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int requestCode = 1;
            Intent nfIntent = new Intent(this, MainActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode,
                    nfIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Registering the same id again on later start commands does not create a second
            // channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            //注册
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("通信服务正在运行")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.mz_push_notification_small_icon)
                    .setPriority(3)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();

            // Promotes the service to the foreground with this notification; START_STICKY asks the
            // system to recreate the service after it is killed.
            startForeground(startId, notification);

            return START_STICKY;
        } else {
            // Before Android O no notification is shown and the default restart mode of Service is
            // returned.
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void handleMqttData(MqttData data) {
        String c = data.getC();
        switch (c) {
            case "callVideo":
                // 1 marks a video call and 0 in the next case a voice call; the number reaches
                // PhoneActivity as the "type" extra.
                launchPhoneActivity(1, data);
                break;

            case "callUp":
                launchPhoneActivity(0, data);
                break;

            // The label includes the single quotes, so only a c of exactly that quoted text
            // matches; the body is sent back unchanged to the sender under the same label.
            case "'sipOnline'":
                MQTTServiceManager.getInstance().sendMessage(data.getF(), "'sipOnline'", data.getM());
                break;


            case "hangUp":
                // The body is turned back into JSON and parsed as MQFromPY to read its timestamp;
                // the "answer" reply carries "a" and that timestamp, and the original message
                // still goes to EventBus subscribers.
                MQFromPY m = NetDataFormat.parseObject(NetDataFormat.toJSONString(data.getM()), MQFromPY.class);
                MQBackPY reply = new MQBackPY("a", m.getTimestamp());
                MQTTServiceManager.getInstance().sendMessage(data.getF(), "answer", reply);
                EventBus.getDefault().post(data);
                break;

            default:
                EventBus.getDefault().post(data);
                break;

        }
    }

    public void ensureConnected() {
        // Testing the flag first means a live connection is left alone; the callers are onCreate,
        // onStartCommand and the timer.
        if (!MQTTServiceManager.getInstance().isConnected) {
            LogUtil.e("-->checkMQTT:",getClass().getSimpleName() + " connectMqtt " + MQTTServiceManager.getInstance().isConnected);
            MQTTServiceManager.getInstance().connect();
        }
    }

    private void launchPhoneActivity(int type, MqttData data) {
        // Same JSON round trip as in hangUp; the "answer" reply is sent before the call screen
        // opens.
        MQFromPY m = NetDataFormat.parseObject(NetDataFormat.toJSONString(data.getM()), MQFromPY.class);
        MQBackPY reply = new MQBackPY("a", m.getTimestamp());
        MQTTServiceManager.getInstance().sendMessage(data.getF(), "answer", reply);
        Intent pi = new Intent(MQTTService.this, PhoneActivity.class);
        // Needed because the activity is started from a service, which has no activity task of its
        // own.
        pi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pi.putExtra("type", type);
        pi.putExtra("callphone", m.getSip());
        pi.putExtra("image", m.getUrl());
        pi.putExtra("guid", m.getGuid());
        pi.putExtra("username", m.getMySip());
        pi.putExtra("community", m.getComm());
        pi.putExtra("name", m.getName());

        pi.putExtra("python", data.getF());
        pi.putExtra("python_time", m.getTimestamp());
        startActivity(pi);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        MQTTServiceManager.getInstance().removeListener(this);
        // shutdown lets a check that is already running finish but schedules no further ones.
        scheduler.shutdown();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // false leaves the notification on screen while the service leaves the foreground
            // state.
            stopForeground(false);
        }
    }
}
