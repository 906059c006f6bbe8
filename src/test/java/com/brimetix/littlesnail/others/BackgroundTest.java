/*
 * Checks the app's background paths: the MQTT service connecting to the test server's broker and
 * reacting to messages the admin endpoint publishes, opened and received push broadcasts, the
 * assistant's broadcast actions, DataFreshActivity's routing, the network receiver and the
 * contacts sync. Tests send a broadcast or an MQTT message, then drain the started-activity queue
 * through started or wait for one class through startedOf. stopMqtt destroys any service built by
 * connected and releases the MQTTServiceManager singleton so its state does not carry into the
 * next test.
 */
package com.brimetix.littlesnail.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.DataFreshActivity;
import com.brimetix.littlesnail.main.HuaweiClickActivity;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.PhoneActivity;
import com.brimetix.littlesnail.mqtt.MQTTService;
import com.brimetix.littlesnail.mqtt.MQTTServiceManager;
import com.brimetix.littlesnail.uiservice.ChangeRoomAndRenewActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.LSSpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The MQTT link, push, the assistant's commands, network changes, the call screen and the contacts sync. */
public class BackgroundTest extends AppTest {
    private static final String PHONE = "13800007777";
    /**
     * Set by connected. The call test nulls it after destroying the service itself, so stopMqtt
     * does not destroy it a second time.
     */
    private ServiceController<MQTTService> service;

    @After
    public void stopMqtt() {
        if (service != null) service.destroy();
        MQTTServiceManager.getInstance().release(true);
    }

    private JSONObject admin(String query) throws Exception {
        // Admin endpoints answer with JSON text, which is parsed here; most callers ignore the
        // result.
        return JSONObject.parseObject(request("GET", "/admin/" + query));
    }

    /** Logged in with a room; the MQTT service connected to the stand-in's broker. */
    private void connected() throws Exception {
        logIn(PHONE);
        admin("room?phone=" + PHONE + "&room=p1b1r1");
        // create followed by startCommand(0, 1) runs onCreate and then onStartCommand with no
        // flags and start id 1.
        service = Robolectric.buildService(MQTTService.class).create().startCommand(0, 1);
        waitFor(() -> MQTTServiceManager.getInstance().isConnected);
        assertTrue(MQTTServiceManager.getInstance().isConnected);
    }

    /** Classes of the activities started since the last call, sorted. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        // getShortClassName gives the name relative to the package, such as .main.PhoneActivity,
        // which is the form the assertions compare.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) names.add(i.getComponent().getShortClassName());
        // Sorting makes the comparison independent of the order in which activities were started.
        Collections.sort(names);
        return names;
    }

    private Intent startedOf(Class<?> cls) throws Exception {
        // A one-element array, because the lambda can only change a captured local through its
        // contents.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains started intents until one of class cls appears; intents of other
            // classes are consumed and lost to later checks.
            for (Intent i = nextStarted(); i != null && found[0] == null; i = nextStarted()) {
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void freshMessageRefreshesHome() throws Exception {
        connected();
        start(MainActivity.class);
        ShadowToast.reset();
        // c=fresh makes the server publish a fresh message; MainActivity's refresh then ends with
        // the data_fresh_ok toast.
        admin("mqtt?phone=" + PHONE + "&c=fresh");
        waitFor(() -> app.getString(R.string.data_fresh_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.data_fresh_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callUpOpensTheCallScreenHangUpClosesItAndADestroyedServiceTakesNoCall() throws Exception {
        connected();
        admin("mqtt?phone=" + PHONE + "&c=callUp");
        Intent call = startedOf(PhoneActivity.class);
        PhoneActivity phone = start(PhoneActivity.class, call);
        // The gate name and the community come from the callUp message the server published for
        // the p1b1r1 room.
        assertEquals("阳光花园南门", ((TextView) phone.findViewById(R.id.tv_phone_name)).getText().toString());
        assertEquals("阳光花园", ((TextView) phone.findViewById(R.id.tv_phone_community)).getText().toString());
        admin("mqtt?phone=" + PHONE + "&c=hangUp");
        waitFor(phone::isFinishing);
        assertTrue(phone.isFinishing());
        service.destroy();
        service = null;
        boolean[] heard = {false};
        // Once the service is destroyed, this listener proves that a second callUp still reaches
        // the manager, while started shows it opened no call screen.
        MQTTServiceManager.getInstance().addListener(m -> heard[0] = true);
        admin("mqtt?phone=" + PHONE + "&c=callUp");
        waitFor(() -> heard[0]);
        assertFalse(started().contains(".main.PhoneActivity"));
    }

    private List<String> push(String action, String extra) {
        // setPackage limits the broadcast to the app's own receivers. The payload goes under the
        // cn.jpush.android.EXTRA key, where the push receiver reads it.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extra));
        pass(10);
        return started();
    }

    /**
     * Builds a door-call payload: an object with f, c and m (the timestamp as a string and a gate
     * name) is serialized and then embedded as a JSON string value under push, so the receiver has
     * to parse twice.
     */
    private static String call(String c, long at) {
        JSONObject m = new JSONObject();
        m.put("timestamp", String.valueOf(at));
        m.put("name", "南门");
        JSONObject msg = new JSONObject();
        msg.put("f", "door_1");
        msg.put("c", c);
        msg.put("m", m);
        return "{\"push\":" + JSONObject.toJSONString(msg.toJSONString()) + "}";
    }

    @Test
    public void openedPushesGoToTheirScreensAndCallsOlderThan20sToRecords() throws Exception {
        String opened = "cn.jpush.android.intent.NOTIFICATION_OPENED";
        String notice = "{\"type\":1,\"uid\":\"n1\",\"notice_source\":\"物业\"}";
        // While not logged in, an opened notification starts nothing.
        assertEquals(Collections.emptyList(), push(opened, notice));
        LSSpUtil.put("sp_islogin", true);
        // Once logged in, every opened push starts SplashActivity plus the screen its type points
        // to.
        assertEquals(List.of(".login.SplashActivity", ".uikeys.NoticeActivity"), push(opened, notice));
        assertEquals(List.of(".login.SplashActivity", ".uiservice.DoorRecordActivity"), push(opened, "{\"type\":2}"));
        long now = System.currentTimeMillis();
        // A callUp 15 s old still opens the call screen. At 21 s it is past the 20 s limit and
        // goes to the door records instead, as a hangUp does at any age.
        assertEquals(List.of(".login.SplashActivity", ".main.PhoneActivity"), push(opened, call("callUp", now - 15_000)));
        assertEquals(List.of(".login.SplashActivity", ".uiservice.DoorRecordActivity"), push(opened, call("callUp", now - 21_000)));
        assertEquals(List.of(".login.SplashActivity", ".uiservice.DoorRecordActivity"), push(opened, call("hangUp", now)));
    }

    @Test
    public void vendorClickOpensTheNotice() throws Exception {
        LSSpUtil.put("sp_islogin", true);
        // The click data is a JSON string set as the intent URI; its n_extras carry the same
        // notice as the push test.
        Intent click = new Intent(app, HuaweiClickActivity.class).setData(Uri.parse(
                "{\"msg_id\":\"1\",\"rom_type\":2,\"n_extras\":{\"type\":1,\"uid\":\"n1\",\"notice_source\":\"物业\"}}"));
        // The activity finishes as soon as it has routed the click.
        assertTrue(start(HuaweiClickActivity.class, click).isFinishing());
        assertEquals(List.of(".login.SplashActivity", ".uikeys.NoticeActivity"), started());
    }

    @Test
    public void receivedNoticePushAsksForANoticeRefresh() throws Exception {
        LSSpUtil.put("sp_islogin", true);
        Events events = new Events();
        // The subscriber is registered only around this push, so it records just the codes the
        // push posts, a single 10009.
        EventBus.getDefault().register(events);
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"type\":1,\"uid\":\"n1\"}");
        EventBus.getDefault().unregister(events);
        assertEquals(List.of(10009), events.codes);
    }

    public static class Events {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void on(EventBusBean<?> e) {
            codes.add(e.getCode());
        }
    }

    @Test
    public void assistantActionsOpenTheirScreensAndLogoutLogsOut() throws Exception {
        // Each pair holds a broadcast action and the short class name of the activity it must
        // start.
        String[][] routes = {{"OPENDOOR", ".uikeys.AllKeysActivity"}, {"TASKFIX", ".uiservice.H5WebViewActivity"},
                {"TASKSERVICE", ".uiservice.ContactPropertyActivity"}, {"HOME", ".main.DataFreshActivity"},
                {"SERVICE", ".main.DataFreshActivity"}, {"PERSON", ".main.MineActivity"},
                {"ACTIVITY", ".uiservice.H5WebNoTitleViewActivity"}};
        // This token must appear in ACTIVITY's URL as token=Bearer tok.
        LSSpUtil.put("login_token", "tok");
        for (String[] r : routes) {
            app.sendBroadcast(new Intent(r[0]).setPackage(app.getPackageName()));
            pass(10);
            Intent i = nextStarted();
            assertEquals(r[0], r[1], i.getComponent().getShortClassName());
            if (r[0].equals("ACTIVITY")) assertTrue(i.getStringExtra("url").endsWith("token=Bearer tok"));
            // HOME and SERVICE both open DataFreshActivity, and the action name itself is passed
            // as its type.
            if (r[1].endsWith("DataFreshActivity")) assertEquals(r[0], i.getStringExtra("type"));
        }
        LSSpUtil.put("sp_islogin", true);
        // sp_local_phone_time is set before LOGOUT and survives it: the log-out clears the login
        // flag and the token but not this key.
        LSSpUtil.put("sp_local_phone_time", "100");
        app.sendBroadcast(new Intent("LOGOUT").setPackage(app.getPackageName()));
        pass(10);
        assertEquals(".login.LoginActivity", nextStarted().getComponent().getShortClassName());
        assertEquals(false, LSSpUtil.get("sp_islogin", false));
        assertEquals("", LSSpUtil.get("login_token", ""));
        assertEquals("100", LSSpUtil.get("sp_local_phone_time", ""));
    }

    @Test
    public void dataFreshRoutesToKeysServiceOrApplyKey() throws Exception {
        logIn(PHONE);
        // Drains the intents queued by the login so startedOf only sees DataFreshActivity's
        // routing.
        started();
        Intent fresh = new Intent(app, DataFreshActivity.class).putExtra("type", "HOME");
        start(DataFreshActivity.class, fresh);
        // With no room yet, HOME routes to ApplyKeyActivity.
        assertEquals(".main.ApplyKeyActivity", startedOf(com.brimetix.littlesnail.main.ApplyKeyActivity.class).getComponent().getShortClassName());
        admin("room?phone=" + PHONE + "&room=p1b1r1");
        start(DataFreshActivity.class, fresh);
        startedOf(com.brimetix.littlesnail.main.KeyActivity.class);
        // putExtra changes the same intent object, so from here on fresh carries type SERVICE.
        start(DataFreshActivity.class, fresh.putExtra("type", "SERVICE"));
        startedOf(com.brimetix.littlesnail.main.ServiceActivity.class);
        start(DataFreshActivity.class, new Intent(app, DataFreshActivity.class)); // no type: keys
        assertTrue(startedOf(com.brimetix.littlesnail.main.KeyActivity.class) != null);
    }

    @Test
    public void networkBackRestartsMqtt() throws Exception {
        LSSpUtil.put("sp_islogin", true);
        // An empty intent is enough; while logged in, the receiver starts MQTTService.
        new NetWorkReceiver().onReceive(app, new Intent());
        assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void propertyNumbersGoToContactsOncePerUpdate() throws Exception {
        // The sync writes to the contacts, so these permissions are granted before home loads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        logIn(PHONE);
        admin("room?phone=" + PHONE + "&room=p1b1r1");
        start(MainActivity.class);
        // The saved sync time becoming non-empty is the sign that the first sync has run.
        waitFor(() -> !"".equals(LSSpUtil.get("sp_local_phone_time", "")));
        // Robolectric keeps the last batch applied to the contacts authority; later checks compare
        // it by identity.
        Object written = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        assertTrue(written.toString(), written.toString().contains("13900000001"));
        assertTrue(written.toString().contains("阳光花园物业服务中心"));
        // Starting home again with unchanged data must not write again: after about 50 rounds of
        // pause and sleep the kept batch is still the same object.
        start(MainActivity.class);
        for (int i = 0; i < 50; i++) {
            pass(10);
            Thread.sleep(10);
        }
        assertSame(written, shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY));
        // The default room moves to another community: its office's number is added.
        admin("room?phone=" + PHONE + "&room=p2b1r1");
        // The room list now holds two rooms. Clicking row 1, the newly added room in another
        // community, makes it the default and should trigger a second contacts write.
        RecyclerView rooms = start(ChangeRoomAndRenewActivity.class).findViewById(R.id.recy_room);
        waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        rooms.measure(0, 0);
        // The layout turns the rows into child views so row 1 can be clicked.
        rooms.layout(0, 0, 1000, 2000);
        rooms.getChildAt(1).performClick();
        // A new batch object means a second write happened; the check below confirms it carries
        // the other office's number.
        waitFor(() -> written != shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY));
        Object added = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        assertTrue(added.toString(), added.toString().contains("13900000002") && added.toString().contains("翠湖小区物业服务中心"));
    }
}
