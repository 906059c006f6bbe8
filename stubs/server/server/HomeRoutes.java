// Stand-in for the app's server: the home data, rooms, keys and opening doors.
package server;

import static server.AppServer.fail;
import static server.AppServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class HomeRoutes {
    static void register(AppServer s) {
        s.route("GET /usergate/getKeyList", c -> ok(keys(c.account)));
        // Opens a door the account holds a key for and records the opening in the account's records.
        s.route("POST /usergate/open", c -> {
            for (Object k : keys(c.account)) {
                JSONObject gate = (JSONObject) k;
                if (!gate.getString("gate_guid").equals(c.p("gate_guid"))) continue;
                JSONObject record = new JSONObject();
                record.put("gate_guid", gate.getString("gate_guid"));
                record.put("gate_name", gate.getString("gate_name"));
                record.put("open_type", "手机开门");
                record.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
                c.account.getJSONArray("records").add(record);
                return ok("");
            }
            return fail(1011, "没有这个门的钥匙");
        });
        // For a run: gives PHONE's account the room ROOM (the first becomes its default). server:room?phone=..&room=p1b1r1
        s.admin("room", c -> {
            JSONObject room = s.giveRoom(s.account(c.p("phone")), c.p("room"));
            return room == null ? fail(1010, "房间不存在") : ok(room);
        });
    }

    /** The doors of the account's rooms, each once. */
    private static JSONArray keys(JSONObject account) {
        JSONArray keys = new JSONArray();
        for (Object r : account.getJSONArray("rooms")) {
            for (Object g : ((JSONObject) r).getJSONArray("gates")) {
                if (!keys.contains(g)) keys.add(g);
            }
        }
        return keys;
    }
}
