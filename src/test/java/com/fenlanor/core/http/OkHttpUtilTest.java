/*
 * Calls OkHttpUtil.request the way the screens do, against a JDK HttpServer on a free local port,
 * and checks where each reply lands. A typed bean goes to onSuccess and other codes go to onFail.
 * Code 1006 goes only to an EventBus event, and a data field of the wrong shape goes to onFail
 * with -2. The server keeps the last request's raw query and authorization header in received.
 * Callbacks fill results and events fill events, and await polls both while idling the main looper
 * so posted work can run.
 */
package com.fenlanor.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OkHttpUtil as the screens call it, against a server on 127.0.0.1 that answers in the app's envelope. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {
    /**
     * The bean that the data field is mapped to; its public getters and setters are what the JSON
     * mapping fills.
     */
    public static class Room {
        private String name;
        private int floor;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getFloor() {
            return floor;
        }

        public void setFloor(int floor) {
            this.floor = floor;
        }
    }

    private HttpServer server;
    private final List<Object> results = new ArrayList<>();
    private final List<EventBusBean> events = new ArrayList<>();
    private final Map<String, String> received = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system pick a free port, which url() reads back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only the latest request's query and header are kept, since each test makes a single
            // request.
            received.put("query", ex.getRequestURI().getRawQuery());
            received.put("authorization", ex.getRequestHeaders().getFirst("authorization"));
            String body;
            // The path picks the envelope: /ok gives a room, /expired gives code 1006, /broken
            // gives data that is a string, and any other path gives code 1002 with a message.
            switch (ex.getRequestURI().getPath()) {
                case "/ok":
                    body = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"name\":\"A-101\",\"floor\":3}}";
                    break;
                case "/expired":
                    body = "{\"code\":1006,\"msg\":\"expired\",\"data\":null}";
                    break;
                case "/broken":
                    body = "{\"code\":200,\"msg\":\"ok\",\"data\":\"not a room\"}";
                    break;
                default:
                    body = "{\"code\":1002,\"msg\":\"验证码错误\",\"data\":null}";
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count rather than the character count, because the 1002
            // message is not ASCII.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // Registered so onEvent collects beans posted during the request; stopServer unregisters
        // it so later tests don't receive them.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    @Subscribe
    public void onEvent(EventBusBean bean) {
        events.add(bean);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private HttpCallBack<Room> roomCallback() {
        return new HttpCallBack<Room>() {
            @Override
            public void onFail(Object tag, int code, String msg) {
                results.add("fail " + code + " " + msg);
            }

            @Override
            public void onSuccess(Object tag, int code, Room room) {
                results.add(room);
            }
        };
    }

    /**
     * Waits until results plus events reach count, for at most ten seconds, idling the main looper
     * each round. It then sleeps 100 ms and idles once more, so a late extra callback is also
     * caught by the exact-size assertions.
     */
    private void await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (results.size() + events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okAnswerReachesOnSuccessWithTheTypedBean() throws Exception {
        // The header set here must appear on the request, as read back from received.
        OkHttpUtil.getInstance().setHeadAPP("authorization", "Bearer t1");
        Map<String, String> params = new HashMap<>();
        params.put("room", "101");
        OkHttpUtil.getInstance().request(this, OkHttpUtil.GET, false, url("/ok"), params, roomCallback());
        await(1);
        assertEquals(1, results.size());
        Room room = (Room) results.get(0);
        assertEquals("A-101", room.getName());
        assertEquals(3, room.getFloor());
        // GET parameters are sent in the query string.
        assertEquals("room=101", received.get("query"));
        assertEquals("Bearer t1", received.get("authorization"));
    }

    @Test
    public void otherCodesReachOnFailWithTheirMessage() throws Exception {
        // /login falls to the server's default branch, code 1002.
        OkHttpUtil.getInstance().request(this, OkHttpUtil.POST, false, url("/login"), new HashMap<>(), roomCallback());
        await(1);
        assertEquals(List.of("fail 1002 验证码错误"), results);
    }

    @Test
    public void expiredLoginPostsItsEventAndCallsNeither() throws Exception {
        OkHttpUtil.getInstance().request(this, OkHttpUtil.GET, false, url("/expired"), null, roomCallback());
        await(1);
        // Code 1006 reaches neither callback; the only trace is one event with code 1006 and null
        // data.
        assertTrue(results.isEmpty());
        assertEquals(1, events.size());
        assertEquals(1006, events.get(0).getCode());
        assertNull(events.get(0).getData());
    }

    /**
     * The data field is a string that cannot become a Room, so onFail receives code -2 instead of
     * onSuccess.
     */
    @Test
    public void dataOfAnotherShapeFailsWithMinusTwo() throws Exception {
        OkHttpUtil.getInstance().request(this, OkHttpUtil.GET, false, url("/broken"), null, roomCallback());
        await(1);
        assertEquals(1, results.size());
        assertTrue(String.valueOf(results.get(0)).startsWith("fail -2"));
    }
}
