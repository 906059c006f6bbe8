// Stand-in for the app's server: the MQTT broker and the messages it sends to an account.
package server;

import static server.AppServer.fail;
import static server.AppServer.ok;

import com.alibaba.fastjson.JSONObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The broker (Moquette) on 127.0.0.1: on the port of the system property mqtt.port, else a free one, which then goes
 * into mqtt.port for the login answer. It lets in a logged-in account (user = uid, password = its token). Each
 * account listens on the topic of its phone number; /admin/mqtt sends it a message as a door station or the server.
 */
class MqttRoutes {
    private static final String ASKED = System.getProperty("mqtt.port");
    private static final Map<AppServer, Server> brokers = new ConcurrentHashMap<>();

    static void register(AppServer s) {
        Properties p = new Properties();
        p.put("host", s.host);
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(s.host))) {
            p.put("port", ASKED == null ? String.valueOf(free.getLocalPort()) : ASKED);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        p.put("persistence_enabled", "false");
        p.put("telemetry_enabled", "false");
        p.put("allow_anonymous", "false");
        p.put("netty.epoll", "false");
        Server broker = new Server();
        IAuthenticator login = (clientId, user, password) -> password != null && user != null
                && user.equals(s.accountsByToken.getOrDefault(new String(password, StandardCharsets.UTF_8), new JSONObject()).getString("uid"));
        try {
            broker.startServer(new MemoryConfig(p), Collections.emptyList(), null, login, null);
        } catch (IOException e) {
            throw new IllegalStateException("MQTT broker did not start", e);
        }
        System.setProperty("mqtt.port", p.getProperty("port"));
        brokers.put(s, broker);
        // mqtt?phone=..&c=fresh|callUp|callVideo|hangUp&f=..&name=..: the message {f, t, c, m} to the phone's topic;
        // m holds the call's timestamp (now), the default room's first door (guid, name, comm) and the other params.
        s.admin("mqtt", c -> {
            JSONObject account = s.accountsByPhone.get(c.p("phone"));
            if (account == null) return fail(404, "没有这个账号");
            JSONObject m = new JSONObject(true);
            m.put("timestamp", String.valueOf(System.currentTimeMillis()));
            JSONObject room = s.freshData(account).getJSONObject("def_room");
            if (room != null && !room.getJSONArray("gates").isEmpty()) {
                m.put("guid", room.getJSONArray("gates").getJSONObject(0).getString("gate_guid"));
                m.put("name", room.getJSONArray("gates").getJSONObject(0).getString("gate_name"));
                m.put("comm", room.getString("project_name"));
            }
            c.params.forEach((k, v) -> {
                if (!k.equals("phone") && !k.equals("c") && !k.equals("f")) m.put(k, v);
            });
            JSONObject msg = new JSONObject(true);
            msg.put("f", c.params.getOrDefault("f", "door_" + m.getString("guid")));
            msg.put("t", c.p("phone"));
            msg.put("c", c.p("c"));
            msg.put("m", m);
            broker.internalPublish(MqttMessageBuilders.publish().topicName(c.p("phone")).qos(MqttQoS.AT_LEAST_ONCE)
                    .retained(false).payload(Unpooled.copiedBuffer(msg.toJSONString(), StandardCharsets.UTF_8)).build(), "server");
            return ok(msg);
        });
    }

    /** Stops the broker in the background: Netty's graceful shutdown waits 2 s for quiet. */
    static void stop(AppServer s) {
        Server broker = brokers.remove(s);
        if (broker == null) return;
        Thread t = new Thread(broker::stopServer, "mqtt-broker-stop");
        t.setDaemon(true);
        t.start();
    }
}
