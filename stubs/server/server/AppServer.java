// Stand-in for the app's server (not here): keeps accounts, SMS codes, rooms, keys and the rest in memory and answers
// the app's HTTP calls on 127.0.0.1 in the app's envelope {code, msg, data} (200 ok, 1006 login expired).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
    /** The server's answer to one call: a code, a message and the data. */
    static class Answer {
        final int code;
        final String msg;
        final Object data;

        Answer(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    static Answer ok(Object data) {
        return new Answer(200, "ok", data);
    }

    static Answer fail(int code, String msg) {
        return new Answer(code, msg, null);
    }

    /** The item of the list with that uid, or null. */
    static JSONObject find(JSONArray list, String uid) {
        for (Object o : list) if (((JSONObject) o).getString("uid").equals(uid)) return (JSONObject) o;
        return null;
    }

    /** An answer that is a web page (for a web view), not the envelope. */
    static Answer page(byte[] html) {
        return new Answer(200, "ok", html);
    }

    /** A plain web page: its title as heading, then one paragraph a line. */
    static byte[] html(String title, String... lines) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1>");
        for (String line : lines) b.append("<p>").append(escape(line)).append("</p>");
        return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One call: its verb, path (after /mainapp/vN), parameters and the account its token names (or null). */
    static class Call {
        String verb;
        String path;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        JSONObject account;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    interface Route {
        Answer answer(Call call) throws Exception;
    }

    private final HttpServer http;
    private final Random random = new Random();
    final Map<String, JSONObject> accountsByPhone = new ConcurrentHashMap<>();
    final Map<String, JSONObject> accountsByToken = new ConcurrentHashMap<>();
    /** Tokens a newer login of the same phone replaced: that login's time and device, the data of their 1006. */
    final Map<String, JSONObject> replacedTokens = new ConcurrentHashMap<>();
    /** The SMS codes sent, by phone number: the phones' inboxes. */
    final Map<String, String> sms = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Route> openRoutes = new LinkedHashMap<>();
    /** Plain pages and files served as they are (the app's web pages, uploaded files). */
    final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    final String host;
    /**
     * The communities the server knows: projects, each with buildings, each with rooms, each room with its doors
     * (gates). Rooms are given to accounts (an approved key application, or /admin/room for a run).
     */
    final JSONArray projects = Directory.projects();

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "127.0.0.1";
        http.createContext("/", this::handle);
        routes();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public AppServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        MqttRoutes.stop(this);
    }

    /** The last code sent to this phone by SMS, or null. */
    public String lastSms(String phone) {
        return sms.get(phone);
    }

    /** The calls, one file for each part of the app. */
    private void routes() {
        LoginRoutes.register(this);
        HomeRoutes.register(this);
        NoticeRoutes.register(this);
        ServiceRoutes.register(this);
        FaceRoutes.register(this);
        ApplyRoutes.register(this);
        MineRoutes.register(this);
        MqttRoutes.register(this);
        LockRoutes.register(this);
    }

    /** A call that needs the account's token ("GET /api/fresh_data"; a key ending in "/" takes the rest of the path). */
    void route(String key, Route r) {
        routes.put(key, r);
    }

    /** A call that needs no token. */
    void open(String key, Route r) {
        openRoutes.put(key, r);
    }

    /**
     * The back office's hand: /admin/NAME on the stand-in, for a run to do what the property office or the real
     * server would do (read a phone's SMS, add a notice, give a room, send an MQTT message ...).
     */
    void admin(String name, Route r) {
        openRoutes.put("POST /admin/" + name, r);
        openRoutes.put("GET /admin/" + name, r);
    }

    /** The account of a phone number, made on first use. */
    JSONObject account(String phone) {
        return accountsByPhone.computeIfAbsent(phone, this::newAccount);
    }

    int next(int bound) {
        return random.nextInt(bound);
    }

    int mqttPort() {
        return Integer.parseInt(System.getProperty("mqtt.port", "1883"));
    }

    private JSONObject newAccount(String phone) {
        JSONObject a = new JSONObject();
        a.put("uid", "u" + phone);
        a.put("phone", phone);
        a.put("realname", "");
        a.put("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        a.put("rooms", new JSONArray());
        a.put("records", new JSONArray());
        return a;
    }

    /**
     * The account's data as the app's MainData: its default room (none for a new account) with every field the room
     * object holds, and the account-wide values.
     */
    JSONObject freshData(JSONObject account) {
        JSONObject d = new JSONObject();
        JSONArray rooms = account.getJSONArray("rooms");
        JSONObject def = null;
        for (int i = 0; i < rooms.size(); i++) {
            if (def == null || rooms.getJSONObject(i).getString("uid").equals(account.getString("def_room_uid"))) {
                def = rooms.getJSONObject(i);
            }
        }
        d.put("def_room", def);
        JSONArray all = new JSONArray();
        JSONArray projects = new JSONArray();
        for (int i = 0; i < rooms.size(); i++) {
            for (Object g : rooms.getJSONObject(i).getJSONArray("gates")) {
                all.add(((JSONObject) g).getString("gate_guid"));
            }
            projects.add(rooms.getJSONObject(i).getString("project_uid"));
        }
        d.put("all", all);
        d.put("project_uid", projects);
        d.put("lock", account.getIntValue("lock"));
        d.put("set_face", account.getIntValue("set_face"));
        d.put("show_eyelock", account.getBooleanValue("show_eyelock"));
        d.put("local_phone", def == null ? account.get("local_phone") : localPhone(account, def.getString("project_uid")));
        return d;
    }

    /**
     * The property office's number of the default room's community, for 联系物业 and the contacts; made anew, with a
     * later updated_at, when the default room is in another community than the last time.
     */
    private JSONObject localPhone(JSONObject account, String projectUid) {
        JSONObject local = account.getJSONObject("local_phone");
        if (local != null && projectUid.equals(account.getString("local_phone_project"))) return local;
        JSONObject project = find(projects, projectUid);
        JSONObject item = new JSONObject();
        item.put("name", project.getString("project_name") + "物业服务中心");
        item.put("phone", project.getString("manager_phone"));
        long at = Math.max(System.currentTimeMillis() / 1000, local == null ? 0 : local.getLongValue("updated_at") + 1);
        local = new JSONObject();
        local.put("updated_at", String.valueOf(at));
        local.put("phone", new JSONArray(java.util.List.of(item)));
        account.put("local_phone", local);
        account.put("local_phone_project", projectUid);
        return local;
    }

    /** Gives the account a room of the directory (an approved application); the first room becomes the default. */
    JSONObject giveRoom(JSONObject account, String roomUid) {
        for (Object p : projects) {
            JSONObject project = (JSONObject) p;
            for (Object b : project.getJSONArray("buildings")) {
                JSONObject building = (JSONObject) b;
                for (Object r : building.getJSONArray("rooms")) {
                    JSONObject room = (JSONObject) r;
                    if (!room.getString("uid").equals(roomUid)) continue;
                    JSONObject mine = new JSONObject();
                    mine.put("uid", roomUid);
                    mine.put("project_uid", project.getString("uid"));
                    mine.put("project_name", project.getString("project_name"));
                    mine.put("building_name", building.getString("building_name"));
                    mine.put("room_name", room.getString("room_name"));
                    mine.put("dnd", "N");
                    mine.put("accredit", "Y");
                    mine.put("ur_id", "1");
                    mine.put("transfer_phone", "");
                    mine.put("face_mode", 1);
                    mine.put("face_expire_time", 0L);
                    mine.put("gates", building.getJSONArray("gates"));
                    account.getJSONArray("rooms").add(mine);
                    if (account.getString("def_room_uid") == null) account.put("def_room_uid", roomUid);
                    return mine;
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] page = pages.get(ex.getRequestURI().getPath());
        if (page != null) {
            String name = ex.getRequestURI().getPath();
            send(ex, name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", page);
            return;
        }
        Answer answer;
        try {
            Call call = parse(ex);
            String key = call.verb + " " + call.path;
            Route r = openRoutes.get(key);
            if (r == null) r = prefixRoute(openRoutes, key);
            if (r == null) {
                r = routes.get(key);
                if (r == null) r = prefixRoute(routes, key);
                if (r != null) {
                    String auth = ex.getRequestHeaders().getFirst("authorization");
                    String token = auth == null ? "" : auth.replaceFirst("^Bearer\\s*", "");
                    call.account = accountsByToken.get(token);
                    JSONObject elsewhere = replacedTokens.get(token);
                    if (call.account == null) {
                        r = c -> elsewhere == null ? fail(1006, "登录已过期，请重新登录") : new Answer(1006, "账号已在其他设备登录", elsewhere);
                    }
                }
            }
            answer = r == null ? fail(404, "没有这个接口: " + key) : r.answer(call);
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail(500, "服务器错误: " + e);
        }
        if (answer.data instanceof byte[]) {
            send(ex, "text/html; charset=utf-8", (byte[]) answer.data);
            return;
        }
        JSONObject body = new JSONObject(true);
        body.put("code", answer.code);
        body.put("msg", answer.msg);
        body.put("data", answer.data);
        send(ex, "application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Routes whose key ends in "/" take the rest of the path as an argument ("DELETE /notice/" serves /notice/42). */
    private static Route prefixRoute(Map<String, Route> table, String key) {
        for (Map.Entry<String, Route> e : table.entrySet()) {
            if (e.getKey().endsWith("/") && key.startsWith(e.getKey())) return e.getValue();
        }
        return null;
    }

    private static Call parse(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.verb = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        c.path = path.replaceFirst("^/mainapp/v\\d+", "");
        form(ex.getRequestURI().getRawQuery(), c.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), c);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), c.params);
        }
        return c;
    }

    private static void form(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            out.put(k, v);
        }
    }

    private static void multipart(byte[] body, String boundary, Call c) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = between(head, "name=\"", "\"");
            if (name == null) continue;
            if (head.contains("filename=\"")) {
                c.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                c.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) return null;
        int j = s.indexOf(b, i + a.length());
        return j < 0 ? null : s.substring(i + a.length(), j);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Starts the server on the port from stubs/server/server.properties (or the first argument). */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = AppServer.class.getResourceAsStream("/server.properties")) {
            if (in != null) settings.load(in);
        }
        int port = Integer.parseInt(args.length > 0 ? args[0] : settings.getProperty("port", "18080"));
        AppServer s = new AppServer(port).start();
        System.out.println("[server] listening on " + s.baseUrl());
    }
}
