// Stand-in for the app's server: the log-in calls (SMS code, login, country codes) and the account's home data.
package server;

import static server.AppServer.fail;
import static server.AppServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

class LoginRoutes {
    static void register(AppServer s) {
        s.open("GET /user/code", c -> {
            String phone = c.p("phone");
            if (phone.length() < 8) return fail(1001, "手机号格式不正确");
            String code = String.format("%04d", s.next(10000));
            s.sms.put(phone, code);
            // The code only goes to standard output and the in-memory sms map here; no text
            // message is sent to the phone.
            System.out.println("[server] SMS to " + phone + ": 验证码 " + code);
            return ok("");
        });
        // A login replaces the phone's earlier token: that one then gets 1006 with this login's time and device.
        AppServer.Route login = c -> {
            String phone = c.p("phone");
            if (phone.isEmpty() || !c.p("code").equals(s.sms.get(phone))) return fail(1002, "验证码错误");
            s.sms.remove(phone);
            JSONObject account = s.account(phone);
            String old = account.getString("token");
            if (old != null) {
                s.accountsByToken.remove(old);
                JSONObject by = new JSONObject();
                by.put("client_last_login", System.currentTimeMillis() / 1000);
                by.put("client_mobile", c.p("client_mobile"));
                s.replacedTokens.put(old, by);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            account.put("token", token);
            s.accountsByToken.put(token, account);
            JSONObject user = new JSONObject();
            user.put("uid", account.getString("uid"));
            user.put("user_phone", phone);
            user.put("user_realname", account.getString("realname"));
            user.put("user_nickname", account.getString("nickname"));
            JSONObject mqtt = new JSONObject();
            mqtt.put("ip", s.host);
            mqtt.put("port", String.valueOf(s.mqttPort()));
            mqtt.put("username", account.getString("uid"));
            mqtt.put("password", token);
            JSONObject sip = new JSONObject();
            sip.put("ip", s.host);
            sip.put("port", "5060");
            sip.put("password", token.substring(0, 8));
            JSONObject info = new JSONObject();
            info.put("user", user);
            info.put("token", token);
            info.put("adToken", "");
            info.put("mqtt", mqtt);
            info.put("sip", sip);
            return ok(info);
        };
        s.open("POST /user/login", login);
        // For a run: P logs in on another phone named M, as a second device would. server:login?phone=..&client_mobile=..
        s.admin("login", c -> {
            String code = String.format("%04d", s.next(10000));
            s.sms.put(c.p("phone"), code);
            c.params.put("code", code);
            return login.answer(c);
        });
        s.open("GET /api/country_code", c -> ok(JSON.parseArray(
                "[{\"code\":86,\"zh\":\"中国\",\"en\":\"China\",\"pinyin\":\"zhongguo\",\"firstPinYin\":\"z\"},"
                + "{\"code\":852,\"zh\":\"中国香港\",\"en\":\"Hong Kong\",\"pinyin\":\"zhongguoxianggang\",\"firstPinYin\":\"z\"},"
                + "{\"code\":60,\"zh\":\"马来西亚\",\"en\":\"Malaysia\",\"pinyin\":\"malaixiya\",\"firstPinYin\":\"m\"},"
                + "{\"code\":65,\"zh\":\"新加坡\",\"en\":\"Singapore\",\"pinyin\":\"xinjiapo\",\"firstPinYin\":\"x\"},"
                + "{\"code\":1,\"zh\":\"美国\",\"en\":\"United States\",\"pinyin\":\"meiguo\",\"firstPinYin\":\"m\"}]")));
        s.route("GET /api/fresh_data", c -> ok(s.freshData(c.account)));
        s.pages.put("/agreement_xiaozhi.html", AppServer.html("用户协议", "欢迎使用本应用。使用门禁、钥匙和访客服务前，请阅读并同意本协议。"));
        s.pages.put("/policy_xiaozhi.html", AppServer.html("隐私政策", "我们只为开门、通知和访客服务收集您的手机号、房屋和人脸照片，不会用于其他用途。"));
        // The phone's inbox: the last code sent to it.
        s.admin("sms", c -> ok(s.lastSms(c.p("phone"))));
    }
}
