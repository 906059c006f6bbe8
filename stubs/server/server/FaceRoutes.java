// Stand-in for the app's server: face access, orders and payment.
package server;

import static server.AppServer.fail;
import static server.AppServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class FaceRoutes {
    static void register(AppServer s) {
        // Buying a price option of the default room's face access makes an unpaid order (status "1") on the account.
        s.route("POST /face/buy", c -> {
            JSONObject room = room(c.account, c.p("room_uid"));
            if (room == null) return fail(1010, "房间不存在");
            JSONObject config = room.getJSONObject("face_config");
            for (Object m : config == null ? new JSONArray() : config.getJSONArray("charge_mode_list")) {
                JSONObject mode = (JSONObject) m;
                if (!mode.getString("mode_uid").equals(c.p("mode_uid"))) continue;
                JSONObject order = new JSONObject();
                order.put("order_uid", "o" + System.nanoTime());
                order.put("out_trade_no", "FACE" + System.currentTimeMillis() + s.next(1000));
                order.put("order_desc", mode.getString("mode_name") + " " + mode.getString("mode_desc"));
                order.put("money", mode.getString("mode_price"));
                order.put("status", "1");
                order.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
                order.put("room_uid", room.getString("uid"));
                orders(c.account).add(order);
                return ok(order);
            }
            return fail(1011, "开通方式不存在");
        });
        s.route("GET /order/detail", c -> {
            JSONObject order = order(c.account, c.p("order_uid"));
            return order == null ? fail(1012, "订单不存在") : ok(order);
        });
        // What each pay app needs to pay an unpaid order; the order stays unpaid until the pay app says so.
        s.route("GET /pay/wechat", c -> {
            JSONObject order = order(c.account, c.p("order_uid"));
            if (order == null || !"1".equals(order.getString("status"))) return fail(1012, "订单不存在或已支付");
            JSONObject pay = new JSONObject();
            pay.put("appid", "wx0000000000000000");
            pay.put("mch_id", "1900000109");
            pay.put("prepay_id", "wx" + order.getString("out_trade_no"));
            pay.put("nonce_str", Long.toHexString(System.nanoTime()));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // paySign is only the order's hash code in hex, not a signature made with a merchant
            // key, so WeChat Pay could not verify this request.
            pay.put("paySign", Integer.toHexString(order.hashCode()));
            return ok(pay);
        });
        s.route("GET /pay/alipay", c -> {
            JSONObject order = order(c.account, c.p("order_uid"));
            if (order == null || !"1".equals(order.getString("status"))) return fail(1012, "订单不存在或已支付");
            // The sign field is the order's hash code in hex, not the RSA signature Alipay checks
            // on an app payment order string, so Alipay could not verify it.
            return ok("app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + order.getString("out_trade_no")
                    + "&total_amount=" + order.getString("money") + "&sign=" + Integer.toHexString(order.hashCode()));
        });
        // For a run: the property office sets the default room's face access: mode (2 = bought per person or room),
        // two price options, and the paid-until time in seconds (0 = not opened).
        // server:face?phone=13800001111&mode=2[&expire=SECONDS]
        s.admin("face", c -> {
            JSONObject account = s.account(c.p("phone"));
            JSONObject room = s.freshData(account).getJSONObject("def_room");
            if (room == null) return fail(1010, "房间不存在");
            room.put("face_mode", c.p("mode").isEmpty() ? 2 : Integer.parseInt(c.p("mode")));
            room.put("face_expire_time", c.p("expire").isEmpty() ? 0L : Long.parseLong(c.p("expire")));
            JSONArray modes = new JSONArray();
            modes.add(mode("m1", "按人开通", "每人每年 99元", "body", "99.00"));
            modes.add(mode("m2", "按户开通", "每户每年 199元", "room", "199.00"));
            JSONObject config = new JSONObject();
            config.put("charge_mode_list", modes);
            room.put("face_config", config);
            return ok(room);
        });
        // The account's orders: server:orders?phone=13800001111
        s.admin("orders", c -> ok(orders(s.account(c.p("phone")))));
    }

    private static JSONObject mode(String uid, String name, String desc, String type, String price) {
        JSONObject m = new JSONObject();
        m.put("mode_uid", uid);
        m.put("mode_name", name);
        m.put("mode_desc", desc);
        m.put("mode_type", type);
        m.put("mode_price", price);
        return m;
    }

    private static JSONObject room(JSONObject account, String uid) {
        return AppServer.find(account.getJSONArray("rooms"), uid);
    }

    private static JSONArray orders(JSONObject account) {
        if (!account.containsKey("orders")) account.put("orders", new JSONArray());
        return account.getJSONArray("orders");
    }

    private static JSONObject order(JSONObject account, String uid) {
        for (Object o : orders(account)) {
            if (((JSONObject) o).getString("order_uid").equals(uid)) return (JSONObject) o;
        }
        return null;
    }
}
