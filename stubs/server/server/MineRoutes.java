// Stand-in for the app's server: the mine screens (face photo, feedback, points, update check, uploads).
package server;

import static server.AppServer.fail;
import static server.AppServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

class MineRoutes {
    static void register(AppServer s) {
        // Uploaded files are served as <base>/files/<key> (the key of their upload token).
        Map<String, String> tokens = new ConcurrentHashMap<>();
        // Upload tokens: one for a face photo, or `count` for other pictures; each names the file it may upload.
        s.route("GET /face/qiniu/token", c -> ok(token(tokens)));
        s.route("GET /qiniu/tokens", c -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < Math.max(1, parse(c.p("count"), 1)); i++) list.add(token(tokens));
            return ok(list);
        });
        s.route("POST /qiniu/upload", c -> {
            if (!c.p("key").equals(tokens.remove(c.p("token")))) return fail(1007, "上传凭证无效");
            if (c.files.get("file") == null) return fail(1008, "没有文件");
            s.pages.put("/files/" + c.p("key"), c.files.get("file"));
            return ok(s.baseUrl() + "/files/" + c.p("key"));
        });

        // The account's face photo (one at most); set_face in fresh_data counts it.
        s.route("GET /face", c -> c.account.containsKey("face") ? ok(c.account.get("face")) : fail(1004, "未上传人脸照片"));
        s.route("POST /face/register", c -> {
            if (c.p("face_image").isEmpty()) return fail(1001, "请上传人脸照片");
            JSONObject face = new JSONObject();
            face.put("uid", "fc" + System.nanoTime());
            face.put("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            face.put("source", "手机APP");
            face.put("face_image", c.p("face_image"));
            c.account.put("face", face);
            c.account.put("set_face", 1);
            return ok(face);
        });
        s.route("DELETE /face/", c -> {
            JSONObject face = c.account.getJSONObject("face");
            if (face == null || !face.getString("uid").equals(c.path.substring(6))) return fail(1004, "人脸照片不存在");
            c.account.remove("face");
            c.account.put("set_face", 0);
            return ok(null);
        });

        // Feedback: the text, the uploaded pictures' names and the phone's details, kept on the account.
        s.route("POST /feedback", c -> {
            if (c.p("content").isEmpty()) return fail(1001, "请输入反馈内容");
            JSONObject f = new JSONObject(new TreeMap<>(c.params));
            list(c.account, "feedbacks").add(f);
            return ok(null);
        });
        // What the users wrote: /admin/feedback?phone=..
        s.admin("feedback", c -> ok(list(s.account(c.p("phone")), "feedbacks")));

        // Points of one month (yyyyMM), a page at a time; total is the account's points over all months.
        s.route("GET /user/point", c -> {
            JSONArray all = list(c.account, "points");
            int size = Math.max(1, parse(c.p("size"), 20));
            int from = (Math.max(1, parse(c.p("page"), 1)) - 1) * size;
            int total = 0, add = 0, cut = 0;
            JSONArray month = new JSONArray();
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject p = all.getJSONObject(i);
                total += p.getIntValue("value");
                if (!p.getString("month").equals(c.p("month"))) continue;
                if (p.getIntValue("value") > 0) add += p.getIntValue("value");
                else cut -= p.getIntValue("value");
                month.add(p);
            }
            JSONArray page = new JSONArray();
            for (int i = from; i < month.size() && page.size() < size; i++) page.add(month.get(i));
            JSONObject data = new JSONObject();
            data.put("data", page);
            JSONObject d = new JSONObject();
            d.put("total", total);
            d.put("month_add_up_point", add);
            d.put("month_cut_down_point", cut);
            d.put("data", data);
            return ok(d);
        });
        // Points given (or taken, value < 0): /admin/point?phone=..&month=yyyyMM&name=..&value=..
        s.admin("point", c -> {
            JSONObject p = new JSONObject();
            int v = parse(c.p("value"), 0);
            p.put("month", c.p("month"));
            p.put("value", v);
            p.put("point_name", c.p("name"));
            p.put("point_value", (v > 0 ? "+" : "") + v);
            p.put("created_at", c.p("month").replaceFirst("(\\d{4})(\\d\\d)", "$1-$2-01"));
            list(s.account(c.p("phone")), "points").add(p);
            return ok(p);
        });

        // The newest app version and its file; /admin/release?version_code=..&version_name=..[&content=..&is_force=1]
        JSONObject release = new JSONObject();
        publish(s, release, new AppServer.Call());
        s.admin("release", c -> publish(s, release, c));
        s.route("GET /apks/checkUpdate", c ->
                ok(parse(c.p("version_code"), 0) < release.getIntValue("version_code") ? release : null));
    }

    private static AppServer.Answer publish(AppServer s, JSONObject release, AppServer.Call c) {
        release.put("version_code", parse(c.p("version_code"), 101));
        release.put("version_name", c.p("version_name").isEmpty() ? "1.1.0" : c.p("version_name"));
        release.put("content", c.p("content").isEmpty() ? "修复已知问题，提升稳定性" : c.p("content"));
        release.put("is_force", parse(c.p("is_force"), 0));
        String name = "LittleSnail_v" + release.getString("version_name") + ".apk";
        s.pages.put("/files/" + name, ("apk " + release.getString("version_name")).getBytes(StandardCharsets.UTF_8));
        release.put("download_url", s.baseUrl() + "/files/" + name);
        return ok(release);
    }

    private static JSONObject token(Map<String, String> tokens) {
        JSONObject t = new JSONObject();
        t.put("token", "t" + System.nanoTime());
        t.put("fileName", "f" + System.nanoTime() + ".jpg");
        tokens.put(t.getString("token"), t.getString("fileName"));
        return t;
    }

    private static int parse(String v, int def) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JSONArray list(JSONObject account, String name) {
        if (!account.containsKey(name)) account.put(name, new JSONArray());
        return account.getJSONArray(name);
    }
}
