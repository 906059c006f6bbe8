// Stand-in for the app's server: applying for a key and its records.
package server;

import static server.AppServer.fail;
import static server.AppServer.find;
import static server.AppServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ApplyRoutes {
    private static final String[] STATUS = {"", "待审核", "已通过", "未通过"};
    private static final String[] IDENTITY = {"", "业主", "租客", "家属"};

    static void register(AppServer s) {
        // Projects whose name holds the keyword, a page at a time; open_key_apply "0" = closed to applications.
        s.route("GET /project/search", c -> {
            JSONArray found = new JSONArray();
            for (Object p : s.projects) {
                if (((JSONObject) p).getString("project_name").contains(c.p("project_name"))) found.add(project((JSONObject) p));
            }
            JSONObject page = new JSONObject();
            page.put("data", page(found, c));
            return ok(page);
        });
        s.route("GET /project/all", c -> {
            JSONArray all = new JSONArray();
            for (Object p : s.projects) all.add(project((JSONObject) p));
            return ok(all);
        });
        s.route("GET /project/building", c -> {
            JSONObject p = find(s.projects, c.p("project_id"));
            if (p == null) return fail(1001, "项目不存在");
            JSONArray list = new JSONArray();
            for (Object b : p.getJSONArray("buildings")) list.add(pick((JSONObject) b, "uid", "building_name"));
            return ok(list);
        });
        s.route("GET /building/room", c -> {
            JSONObject b = building(s, c.p("building_id"));
            if (b == null) return fail(1001, "楼栋不存在");
            JSONArray list = new JSONArray();
            for (Object r : b.getJSONArray("rooms")) list.add(pick((JSONObject) r, "uid", "room_name"));
            return ok(list);
        });
        // Before applying: a room someone already lives in needs the residents' confirmation by phone (1113).
        s.route("GET /usergate/room/", c -> {
            String uid = c.path.substring("/usergate/room/".length());
            if (room(s, uid) == null) return fail(1001, "房间不存在");
            for (JSONObject a : s.accountsByPhone.values()) {
                if (a != c.account && find(a.getJSONArray("rooms"), uid) != null) return fail(1113, "该房间已有住户，需电话确认");
            }
            return ok("");
        });
        // An application (record_type 1 a room key with ID photos, 2 the master key with a remark), waiting for the office.
        s.route("POST /roomrecord/apply", c -> {
            JSONObject[] at = room(s, c.p("room_id"));
            if (at == null) return fail(1001, "房间不存在");
            if (c.p("record_type").equals("1") && c.p("user_realname").isEmpty()) return fail(1001, "请填写真实姓名");
            if (c.p("record_type").equals("1") && (c.p("id_card_front").isEmpty() || c.p("id_card_back").isEmpty()
                    || c.p("face_image").isEmpty())) return fail(1001, "请上传证件照片");
            JSONArray records = records(c.account);
            for (Object o : records) {
                JSONObject r = (JSONObject) o;
                if (r.getString("room_id").equals(c.p("room_id")) && r.getString("record_type").equals(c.p("record_type"))
                        && r.getString("record_status").equals("1")) return fail(1112, "已提交过申请，请等待审核");
            }
            JSONObject r = new JSONObject(new java.util.TreeMap<>(c.params));
            r.put("project", at[0].getString("project_name"));
            r.put("building", at[1].getString("building_name"));
            r.put("room", at[2].getString("room_name"));
            r.put("record_identity_txt", IDENTITY[Math.max(0, Math.min(3, parse(c.p("record_identity"))))]);
            r.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
            status(r, 1, "");
            records.add(0, r);
            return ok("");
        });
        // The account's applications, newest first, a page at a time (last_page = the number of pages).
        s.route("GET /roomrecord/get", c -> {
            JSONArray records = records(c.account);
            JSONObject page = new JSONObject();
            page.put("data", page(records, c));
            page.put("last_page", Math.max(1, (records.size() + size(c) - 1) / size(c)));
            return ok(page);
        });
        // The office: `approve?phone=..[&room=..]` passes the oldest waiting application (the account gets the room),
        // `reject?phone=..&remark=..` turns it down, `keyapply?project=p2&open=0` closes a project to applications.
        s.admin("approve", c -> decide(s, c, 2));
        s.admin("reject", c -> decide(s, c, 3));
        s.admin("keyapply", c -> {
            JSONObject p = find(s.projects, c.p("project"));
            if (p == null) return fail(1001, "项目不存在");
            p.put("open_key_apply", c.p("open"));
            return ok(project(p));
        });
    }

    private static AppServer.Answer decide(AppServer s, AppServer.Call c, int status) {
        JSONObject account = s.account(c.p("phone"));
        JSONArray records = records(account);
        for (int i = records.size() - 1; i >= 0; i--) {
            JSONObject r = records.getJSONObject(i);
            if (!r.getString("record_status").equals("1") || !c.p("room").isEmpty() && !c.p("room").equals(r.getString("room_id"))) continue;
            status(r, status, c.p("remark"));
            if (status == 2 && find(account.getJSONArray("rooms"), r.getString("room_id")) == null) s.giveRoom(account, r.getString("room_id"));
            return ok(r);
        }
        return fail(1001, "没有待审核的申请");
    }

    private static void status(JSONObject r, int status, String remark) {
        r.put("record_status", String.valueOf(status));
        r.put("record_status_txt", STATUS[status]);
        r.put("audit_remark", remark);
    }

    private static JSONArray records(JSONObject account) {
        if (!account.containsKey("applications")) account.put("applications", new JSONArray());
        return account.getJSONArray("applications");
    }

    private static JSONObject project(JSONObject p) {
        JSONObject item = pick(p, "uid", "project_name");
        item.put("project_name_path", p.getString("project_name"));
        item.put("open_key_apply", p.containsKey("open_key_apply") ? p.getString("open_key_apply") : "1");
        item.put("project_manager_phone", p.getString("manager_phone"));
        return item;
    }

    private static JSONArray page(JSONArray all, AppServer.Call c) {
        int from = (Math.max(1, parse(c.p("page"))) - 1) * size(c);
        return new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + size(c), all.size())));
    }

    private static int size(AppServer.Call c) {
        return Math.max(1, parse(c.p("size")));
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.get(k));
        return o;
    }

    private static JSONObject building(AppServer s, String uid) {
        for (Object p : s.projects) {
            JSONObject b = find(((JSONObject) p).getJSONArray("buildings"), uid);
            if (b != null) return b;
        }
        return null;
    }

    /** The room with that uid and its project and building, or null. */
    private static JSONObject[] room(AppServer s, String uid) {
        for (Object p : s.projects) {
            for (Object b : ((JSONObject) p).getJSONArray("buildings")) {
                JSONObject r = find(((JSONObject) b).getJSONArray("rooms"), uid);
                if (r != null) return new JSONObject[] {(JSONObject) p, (JSONObject) b, r};
            }
        }
        return null;
    }
}
