// Stand-in for the app's server: notices and opening by QR code.
package server;

import static server.AppServer.fail;
import static server.AppServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class NoticeRoutes {
    static void register(AppServer s) {
        // The account's notices, newest first, a page at a time (page from 1).
        s.route("GET /notice", c -> {
            JSONArray all = notices(c.account);
            int size = Math.max(1, parse(c.p("size"), 30));
            int from = (Math.max(1, parse(c.p("page"), 1)) - 1) * size;
            JSONArray page = new JSONArray();
            for (int i = all.size() - 1 - from; i >= 0 && page.size() < size; i--) page.add(all.get(i));
            return ok(page);
        });
        s.route("DELETE /notice/", c -> notices(c.account).remove(find(c.account, c.path.substring(8)))
                ? ok(null) : fail(1004, "公告不存在"));
        s.route("POST /notice_setread", c -> {
            JSONObject n = find(c.account, c.p("uid"));
            if (n == null) return fail(1004, "公告不存在");
            n.put("status", 1);
            return ok(null);
        });
        // A notice's page, for the app's web view (which sends no token): its title, source, time and body.
        s.open("GET /notice_detail", c -> {
            for (JSONObject a : s.accountsByPhone.values()) {
                JSONObject n = find(a, c.p("uid"));
                if (n != null) return AppServer.page(AppServer.html(n.getString("notice_title"), n.getString("notice_source")
                        + "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(n.getLongValue("created_at") * 1000)),
                        n.getString("notice_body")));
            }
            return fail(1004, "公告不存在");
        });
        // The property office posts a notice to a phone's account: /admin/notice?phone=..&title=..&body=..[&source=..]
        s.admin("notice", c -> {
            JSONObject a = s.account(c.p("phone"));
            JSONObject room = s.freshData(a).getJSONObject("def_room");
            JSONObject n = new JSONObject();
            n.put("uid", "n" + System.nanoTime());
            n.put("notice_title", c.p("title"));
            n.put("notice_body", c.p("body"));
            n.put("notice_source", c.p("source").isEmpty() ? "物业管理处" : c.p("source"));
            n.put("project_name", room == null ? "" : room.getString("project_name"));
            n.put("created_at", System.currentTimeMillis() / 1000);
            n.put("status", 0);
            notices(a).add(n);
            return ok(n);
        });
        // A gate's QR code: the gate must be one of the account's rooms' doors.
        s.route("GET /usergate/scan/", c -> {
            String id = c.path.substring("/usergate/scan/".length());
            for (Object g : s.freshData(c.account).getJSONArray("all")) {
                if (id.equalsIgnoreCase((String) g)) return ok(id);
            }
            return fail(1005, "二维码无效");
        });
    }

    private static JSONArray notices(JSONObject account) {
        if (!account.containsKey("notices")) account.put("notices", new JSONArray());
        return account.getJSONArray("notices");
    }

    private static JSONObject find(JSONObject account, String uid) {
        return AppServer.find(notices(account), uid);
    }

    private static int parse(String v, int def) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
