// Stand-in for the app's server: the locks and their open records.
package server;

import static server.AppServer.fail;
import static server.AppServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;

/**
 * An account's locks (account "locks": lock_uid, lock_name, lock_mac, room_name, role "admin"/"normal", records), and
 * each lock's own memory ("log": the operation log entries the lock has not handed over yet), which the app's stand-in
 * of the Bluetooth lock reads at /lockdevice/MAC.
 */
class LockRoutes {
    static void register(AppServer s) {
        s.route("GET /userlock/all", c -> ok(view(c.account, false)));
        s.route("GET /userlock/normal", c -> ok(view(c.account, true)));
        // A record the app read from the lock: lr_type 1 app, 2 password, 3 IC card, 4 fingerprint; created_at as
        // "yyyy-MM-dd HH:mm:ss", kept and answered as epoch seconds.
        s.route("POST /lockrecord", c -> {
            JSONObject lock = find(locks(c.account), "lock_uid", c.p("lock_id"));
            if (lock == null) return fail(1004, "门锁不存在");
            JSONObject r = new JSONObject();
            r.put("lr_type", Integer.parseInt(c.p("lr_type")));
            r.put("lr_remark", c.p("lr_remark"));
            r.put("created_at", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.p("created_at")).getTime() / 1000));
            lock.getJSONArray("records").add(r);
            return ok("");
        });
        // A lock's records, newest first, a page at a time (page from 1), with last_page.
        s.route("GET /lockrecord/", c -> {
            JSONObject lock = find(locks(c.account), "lock_uid", c.path.substring("/lockrecord/".length()));
            if (lock == null) return fail(1004, "门锁不存在");
            JSONArray all = (JSONArray) lock.getJSONArray("records").clone();
            all.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("created_at"), ((JSONObject) a).getLongValue("created_at")));
            int size = Math.max(1, c.p("size").isEmpty() ? 10 : Integer.parseInt(c.p("size")));
            int page = Math.max(1, c.p("page").isEmpty() ? 1 : Integer.parseInt(c.p("page")));
            JSONObject d = new JSONObject();
            d.put("data", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
            d.put("last_page", Math.max(1, (all.size() + size - 1) / size));
            return ok(d);
        });
        // The lock itself, read over Bluetooth: hands over its new log entries once.
        s.open("GET /lockdevice/", c -> {
            JSONObject lock = device(s, c.path.substring("/lockdevice/".length()));
            if (lock == null) return fail(1004, "门锁不存在");
            JSONArray log = (JSONArray) lock.getJSONArray("log").clone();
            lock.getJSONArray("log").clear();
            return ok(log);
        });
        // The installer adds a lock to a phone's account and sets its lock value (default 2):
        // /admin/lock?phone=..[&name=..][&mac=..][&role=normal][&lock=1]
        s.admin("lock", c -> {
            JSONObject a = s.account(c.p("phone"));
            JSONObject room = s.freshData(a).getJSONObject("def_room");
            JSONObject lock = new JSONObject();
            lock.put("lock_uid", "l" + s.next(1000000));
            lock.put("lock_name", c.p("name").isEmpty() ? "门锁" : c.p("name"));
            lock.put("lock_mac", c.p("mac").isEmpty() ? String.format("C0:%02X:%02X:%02X", s.next(256), s.next(256), s.next(256)) : c.p("mac"));
            lock.put("room_name", room == null ? "" : room.getString("room_name"));
            lock.put("role", c.p("role").isEmpty() ? "admin" : c.p("role"));
            lock.put("log", new JSONArray());
            lock.put("records", new JSONArray());
            locks(a).add(lock);
            a.put("lock", c.p("lock").isEmpty() ? 2 : Integer.parseInt(c.p("lock")));
            return ok(lock);
        });
        // Someone opens the lock by hand: an entry in the lock's own log. type 4 password, 17 IC card, 20 fingerprint;
        // time in ms (default now): /admin/locklog?mac=..&type=4&password=..[&time=..]
        s.admin("locklog", c -> {
            JSONObject lock = device(s, c.p("mac"));
            if (lock == null) return fail(1004, "门锁不存在");
            JSONObject e = new JSONObject();
            e.put("recordType", Integer.parseInt(c.p("type")));
            e.put("password", c.p("password"));
            e.put("operateDate", c.p("time").isEmpty() ? System.currentTimeMillis() : Long.parseLong(c.p("time")));
            lock.getJSONArray("log").add(e);
            return ok(e);
        });
    }

    private static JSONArray locks(JSONObject account) {
        if (!account.containsKey("locks")) account.put("locks", new JSONArray());
        return account.getJSONArray("locks");
    }

    private static JSONArray view(JSONObject account, boolean normalOnly) {
        JSONArray out = new JSONArray();
        for (Object o : locks(account)) {
            JSONObject l = (JSONObject) o;
            if (normalOnly && !"normal".equals(l.getString("role"))) continue;
            JSONObject v = new JSONObject();
            for (String k : new String[]{"lock_uid", "lock_name", "lock_mac", "room_name"}) v.put(k, l.get(k));
            out.add(v);
        }
        return out;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        }
        return null;
    }

    private static JSONObject device(AppServer s, String mac) {
        for (JSONObject a : s.accountsByPhone.values()) {
            JSONObject lock = find(locks(a), "lock_mac", mac);
            if (lock != null) return lock;
        }
        return null;
    }
}
