// Stand-in for the app's server: the service screens (door password, visitor code, call transfer, authorisations, records, rooms).
package server;

import static server.AppServer.fail;
import static server.AppServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class ServiceRoutes {
    static final int AUTH_QUOTA = 5;

    static void register(AppServer s) {
        // A visitor code for one of the account's rooms: kept until it expires (a day) or its uses run out.
        s.route("GET /usergate/password/", c -> {
            JSONObject room = room(c.account, c.path.substring("/usergate/password/".length()));
            return room == null ? fail(1010, "房间不存在") : ok(visitorCode(s, room));
        });
        // The server texts the room's visitor code to a phone (its inbox: /admin/sms).
        s.route("POST /usergate/share", c -> {
            JSONObject room = room(c.account, c.p("uid"));
            if (room == null) return fail(1010, "房间不存在");
            if (!c.p("phone").matches("\\d{8,12}")) return fail(1001, "手机号格式不正确");
            JSONObject code = visitorCode(s, room);
            s.sms.put(c.p("phone"), "访客密码 " + code.getString("pwd_value") + "，" + room.getString("project_name")
                    + room.getString("building_name") + room.getString("room_name") + "，可用" + code.getString("pwd_limit") + "次");
            return ok("");
        });
        s.route("PUT /user/transfer/", c -> {
            String[] parts = c.path.substring("/user/transfer/".length()).split("/");
            JSONObject room = room(c.account, parts[0]);
            if (room == null) return fail(1010, "房间不存在");
            if (parts.length < 2 || !parts[1].matches("\\d{8,12}")) return fail(1001, "号码格式不正确");
            room.put("transfer_phone", parts[1]);
            return ok("");
        });
        s.route("GET /user/record", c -> {
            JSONArray newestFirst = new JSONArray();
            for (Object r : c.account.getJSONArray("records")) newestFirst.add(0, r);
            return ok(newestFirst);
        });
        s.route("GET /user/room", c -> ok(c.account.getJSONArray("rooms")));
        s.route("PUT /user/defroom/", c -> {
            JSONObject room = room(c.account, c.path.substring("/user/defroom/".length()));
            if (room == null) return fail(1010, "房间不存在");
            c.account.put("def_room_uid", room.getString("uid"));
            return ok("");
        });
        // Authorisations of the default room: people the owner lets in until a date, at most AUTH_QUOTA.
        s.route("GET /oauthroom/lists", c -> {
            JSONObject room = defRoom(s, c.account);
            if (room == null) return fail(1010, "房间不存在");
            JSONArray list = room.getJSONArray("oauths"); // null until the first one, as the server sends it
            for (Object o : list == null ? new JSONArray() : list) {
                JSONObject a = (JSONObject) o;
                a.put("is_expired", a.getLongValue("ur_expired") < System.currentTimeMillis() / 1000 ? "Y" : "N");
            }
            JSONObject d = new JSONObject();
            d.put("accredit_number", AUTH_QUOTA);
            d.put("accredit_expired", String.valueOf(accreditExpired(room)));
            d.put("list", list);
            return ok(d);
        });
        s.route("GET /oauthroom/checkOauth", c -> {
            JSONObject room = defRoom(s, c.account);
            if (room == null) return fail(1010, "房间不存在");
            JSONObject d = new JSONObject();
            d.put("is_oauth", find(room, "user_phone", c.p("phone")) == null ? "N" : "Y");
            return ok(d);
        });
        s.route("POST /oauthroom/add", c -> {
            JSONObject room = defRoom(s, c.account);
            if (room == null) return fail(1010, "房间不存在");
            JSONObject a = find(room, "user_phone", c.p("phone"));
            if (a == null && oauths(room).size() >= AUTH_QUOTA) return fail(1012, "授权人数已满");
            AppServer.Answer bad = check(room, c);
            if (bad != null) return bad;
            if (a == null) {
                a = new JSONObject();
                a.put("uid", "oa" + s.next(1000000));
                a.put("user_phone", c.p("phone"));
                oauths(room).add(a);
            }
            if (!c.p("face_image").isEmpty()) a.put("face", face(a.getString("uid"), c.p("face_image")));
            return save(a, c);
        });
        s.route("PUT /oauthroom/", c -> {
            JSONObject room = defRoom(s, c.account);
            JSONObject a = room == null ? null : find(room, "uid", c.path.substring("/oauthroom/".length()));
            if (a == null) return fail(1011, "授权不存在");
            AppServer.Answer bad = check(room, c);
            return bad != null ? bad : save(a, c);
        });
        s.route("DELETE /oauthroom/", c -> {
            JSONObject room = defRoom(s, c.account);
            JSONObject a = room == null ? null : find(room, "uid", c.path.substring("/oauthroom/".length()));
            if (a == null) return fail(1011, "授权不存在");
            oauths(room).remove(a);
            return ok("");
        });
        // The door cameras: one group a community, its doors the cameras.
        s.route("GET /cctv/list", c -> {
            JSONArray groups = new JSONArray();
            JSONObject byProject = new JSONObject();
            for (Object r : c.account.getJSONArray("rooms")) {
                JSONObject room = (JSONObject) r;
                JSONObject g = byProject.getJSONObject(room.getString("project_uid"));
                if (g == null) {
                    g = new JSONObject();
                    g.put("name", room.getString("project_name"));
                    g.put("children", new JSONArray());
                    byProject.put(room.getString("project_uid"), g);
                    groups.add(g);
                }
                for (Object gate : room.getJSONArray("gates")) {
                    if (!g.getJSONArray("children").contains(gate)) g.getJSONArray("children").add(gate);
                }
            }
            return ok(groups);
        });
        // The default room's community's third-party services (none without a room); their pages and icons are here.
        for (Object p : s.projects) {
            JSONArray services = ((JSONObject) p).getJSONArray("services");
            for (int i = 0; i < services.size(); i++) {
                JSONObject service = services.getJSONObject(i);
                service.put("path", "/thirdparty/" + ((JSONObject) p).getString("uid") + "/" + (i + 1));
                s.pages.put(service.getString("path") + ".html", AppServer.html(service.getString("name"), service.getString("text")));
                s.pages.put(service.getString("path") + ".png", icon(Integer.parseInt(service.getString("color"), 16)));
            }
        }
        s.route("GET /thirdparty", c -> {
            JSONObject room = defRoom(s, c.account);
            JSONArray list = new JSONArray();
            if (room == null) return ok(list);
            for (Object o : AppServer.find(s.projects, room.getString("project_uid")).getJSONArray("services")) {
                String at = s.baseUrl() + ((JSONObject) o).getString("path");
                JSONObject t = new JSONObject();
                t.put("service_name", ((JSONObject) o).getString("name"));
                t.put("service_icon", at + ".png");
                t.put("service_url", at + ".html");
                list.add(t);
            }
            return ok(list);
        });
        // For a run: shows (on=1) or hides the eye-lock password tile. server:eyelock?phone=13800001111&on=1
        s.admin("eyelock", c -> {
            s.account(c.p("phone")).put("show_eyelock", c.p("on").equals("1"));
            return ok("");
        });
    }

    /** A service's icon: a disc of its colour. */
    private static byte[] icon(int rgb) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                if ((x - 48) * (x - 48) + (y - 48) * (y - 48) < 44 * 44) img.setRGB(x, y, 0xFF000000 | rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static JSONObject room(JSONObject account, String uid) {
        return AppServer.find(account.getJSONArray("rooms"), uid);
    }

    private static JSONObject defRoom(AppServer s, JSONObject account) {
        return s.freshData(account).getJSONObject("def_room");
    }

    private static JSONObject visitorCode(AppServer s, JSONObject room) {
        JSONObject code = room.getJSONObject("visitor_code");
        if (code == null || code.getLongValue("pwd_expired") < System.currentTimeMillis() / 1000
                || code.getIntValue("pwd_limit") <= 0) {
            code = new JSONObject();
            code.put("pwd_value", String.format("%06d", s.next(1000000)));
            code.put("pwd_expired", System.currentTimeMillis() / 1000 + 24 * 3600);
            code.put("pwd_limit", "5");
            room.put("visitor_code", code);
        }
        return code;
    }

    /** The room owner's own right of use ends here (seconds): three years after the room was given. */
    private static long accreditExpired(JSONObject room) {
        if (!room.containsKey("accredit_expired")) {
            room.put("accredit_expired", System.currentTimeMillis() / 1000 + 3 * 365 * 24 * 3600L);
        }
        return room.getLongValue("accredit_expired");
    }

    private static JSONArray oauths(JSONObject room) {
        if (!room.containsKey("oauths")) room.put("oauths", new JSONArray());
        return room.getJSONArray("oauths");
    }

    private static JSONObject find(JSONObject room, String key, String value) {
        for (Object o : oauths(room)) {
            if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    private static JSONObject face(String uid, String url) {
        JSONObject f = new JSONObject();
        f.put("uid", "f" + uid);
        f.put("face_image", url);
        f.put("source", "1");
        f.put("update_time", String.valueOf(System.currentTimeMillis() / 1000));
        return f;
    }

    /** The form's checks: a phone, a name, an identity (2 tenant, 3 family) and a date from today to the owner's own end. */
    private static AppServer.Answer check(JSONObject room, AppServer.Call c) {
        long expired = c.p("expired").matches("\\d+") ? Long.parseLong(c.p("expired")) : 0;
        if (!c.p("phone").matches("\\d{8,12}")) return fail(1001, "手机号格式不正确");
        if (c.p("user_name").trim().isEmpty()) return fail(1001, "请输入姓名");
        if (!c.p("identity").matches("[23]")) return fail(1001, "请选择身份");
        if (expired <= System.currentTimeMillis() / 1000 - 24 * 3600 || expired > accreditExpired(room) + 24 * 3600) {
            return fail(1001, "有效期不正确");
        }
        return null;
    }

    /** The authorisation takes the form's values (an unset ID card or country code keeps the old). */
    private static AppServer.Answer save(JSONObject a, AppServer.Call c) {
        a.put("user_name", c.p("user_name").trim());
        a.put("ur_identity", c.p("identity"));
        a.put("ur_expired", c.p("expired"));
        a.put("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
        if (!c.p("user_id_card").isEmpty()) a.put("user_id_card", c.p("user_id_card"));
        if (!c.p("country_code").isEmpty()) a.put("country_code", c.p("country_code"));
        return ok("");
    }
}
