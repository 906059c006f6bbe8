/*
 * Keeps a single Paho client and a single listener list for the whole app. Connect, send and
 * release are queued on one single-thread executor, so they run in the order they were called, and
 * the client field is touched only there. The volatile isConnected flag ties them together. It
 * becomes true only after both connect and subscribe succeed, and it goes false on connection
 * loss, on failure or at release. sendMessage checks it and drops any message while it is false.
 * Arriving messages are parsed on Paho's thread and delivered to every listener on the main
 * thread.
 */
package com.brimetix.littlesnail.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlanor.core.keep.MqttData;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MQTT 客户端（Paho）。
 * 服务器地址和账号取自登录时保存的 mqtt_ip / mqtt_port / mqtt_username / mqtt_password。
 * 本机的标识是登录手机号（user_phone，与推送别名相同）：订阅以它为名的主题，发出的 MqttData.f 也是它；
 * 发给对方时发布到以对方标识（MqttData.t）为名的主题。收到的消息解析为 MqttData，在主线程交给监听者。
 */
public class MQTTServiceManager {
    private static final String TAG = "MQTTServiceManager";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * QoS 1 (at least once) is used both for the subscription and for each publish.
     */
    private static final int QOS = 1;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static MQTTServiceManager instance;

    /**
     * 连接状态，连接成功并订阅后为 true，断开或释放后为 false
     */
    public volatile boolean isConnected = false;

    /**
     * Copy-on-write lets the main thread iterate while other threads add or remove listeners,
     * without a ConcurrentModificationException.
     */
    private final List<MqttMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Connects, publishes and disconnects run one at a time off the main thread.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MqttClient client;
    /**
     * Empty until the first successful doConnect; it becomes the sender id in every published
     * message.
     */
    private String selfId = "";

    public interface MqttMessageListener {
        void handleMqttData(MqttData data);
    }

    public static synchronized MQTTServiceManager getInstance() {
        if (instance == null) {
            instance = new MQTTServiceManager();
        }
        return instance;
    }

    public void addListener(MqttMessageListener listener) {
        // Adding the same listener twice is ignored, so it is notified once per message.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MqttMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * 连接服务器并订阅本账号的主题；已连接或未登录（无服务器地址）时不做任何事
     */
    public void connect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        });
    }

    private void doConnect() {
        // Skips the connect when already connected. After connectionLost the flag is false, so a
        // later connect() builds a fresh client.
        if (isConnected) {
            return;
        }
        String ip = (String) LSSpUtil.get("mqtt_ip", "");
        String port = (String) LSSpUtil.get("mqtt_port", "");
        String username = (String) LSSpUtil.get("mqtt_username", "");
        String password = (String) LSSpUtil.get("mqtt_password", "");
        String phone = (String) LSSpUtil.get("user_phone", "");
        // An empty username is allowed and means connecting without credentials; only the host and
        // the phone are required.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(phone)) {
            LogUtil.e(TAG, "no mqtt server or account, skip connect");
            return;
        }
        String serverUri = "tcp://" + ip + ":" + (TextUtils.isEmpty(port) ? "1883" : port);
        try {
            // Any earlier client, such as one whose connection was lost, is disconnected and
            // closed before it is replaced.
            closeClient();
            selfId = phone;
            // The broker knows this device by "app_" plus the phone. Under MQTT, a second
            // connection with the same client id pushes the first one off. In-flight state lives
            // only in memory.
            client = new MqttClient(serverUri, "app_" + phone, new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    LogUtil.e(TAG, "connectionLost " + cause);
                    // Only clears the flag; nothing reconnects here, so a reconnect waits for
                    // connect() to be called again.
                    isConnected = false;
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    onMessage(new String(message.getPayload(), UTF_8));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscription, which is why subscribe
            // follows every connect.
            options.setCleanSession(true);
            // The connect attempt waits 10 seconds and the keep-alive is 60 seconds.
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(60);
            if (!TextUtils.isEmpty(username)) {
                options.setUserName(username);
                options.setPassword(password.toCharArray());
            }
            client.connect(options);
            client.subscribe(selfId, QOS);
            // This is reached only when both connect and subscribe succeeded.
            isConnected = true;
            LogUtil.d(TAG, "connected " + serverUri + " topic " + selfId);
        } catch (MqttException e) {
            LogUtil.e(TAG, "connect failed " + e);
            // The failed client stays in the field; the next doConnect closes it through
            // closeClient.
            isConnected = false;
        }
    }

    private void onMessage(String payload) {
        LogUtil.d(TAG, "messageArrived " + payload);
        final MqttData data;
        try {
            data = NetDataFormat.parseObject(payload, MqttData.class);
        } catch (RuntimeException e) {
            // A throw here would make Paho drop the connection, so a malformed message is skipped.
            LogUtil.e(TAG, "bad message " + e);
            return;
        }
        // A payload that parses to null is ignored without telling listeners.
        if (data == null) {
            return;
        }
        // Delivery is posted so listeners can touch the UI; each listener gets the same MqttData
        // instance.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MqttMessageListener listener : listeners) {
                    listener.handleMqttData(data);
                }
            }
        });
    }

    /**
     * 发送消息：发布 MqttData{f=本机, t=to, c=command, m=payload} 到主题 to；未连接时丢弃
     */
    public void sendMessage(final String to, final String command, final Object payload) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // This is checked when the task runs rather than when it is queued, so a release
                // queued earlier also causes the drop.
                if (!isConnected || client == null || TextUtils.isEmpty(to)) {
                    LogUtil.e(TAG, "not connected, drop " + command);
                    return;
                }
                MqttData data = new MqttData(selfId, to, command, payload);
                try {
                    // The whole MqttData is sent as UTF-8 JSON, matching how onMessage decodes
                    // what arrives.
                    MqttMessage message = new MqttMessage(NetDataFormat.toJSONString(data).getBytes(UTF_8));
                    message.setQos(QOS);
                    client.publish(to, message);
                } catch (MqttException e) {
                    LogUtil.e(TAG, "publish failed " + e);
                }
            }
        });
    }

    /**
     * 断开并释放连接
     *
     * @param clearListeners true 时同时清除监听者（退出登录；MQTTService 再次创建时会重新注册）
     */
    public void release(boolean clearListeners) {
        // Cleared at once, so send tasks already in the queue find it false and drop their
        // messages.
        isConnected = false;
        if (clearListeners) {
            listeners.clear();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeClient();
                // Cleared again after closing, because a connect queued before this release may
                // have set it to true in the meantime.
                isConnected = false;
            }
        });
    }

    private void closeClient() {
        if (client == null) {
            return;
        }
        try {
            // Disconnect is tried only on a live connection, but close always runs, and each
            // failure is only logged.
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            LogUtil.e(TAG, "disconnect failed " + e);
        }
        try {
            client.close();
        } catch (MqttException e) {
            LogUtil.e(TAG, "close failed " + e);
        }
        // Nulling the field makes later closeClient calls return early and makes sendMessage drop
        // its message.
        client = null;
    }
}
