/*
 * Exercises MainActivity and the key screens against one account on the test server. Each test
 * logs in with PHONE, may give the account a room through an admin request, and opens screens
 * through show, which keeps their controllers so close can destroy them. Helpers read the tab
 * labels, click a tab, lay out a list so its rows exist as child views, and read the account's
 * door-open records from the server object by reflection. EventBus posts with codes 10001 and
 * 10002 trigger log-out and refresh the same way other screens do.
 */
package com.brimetix.littlesnail.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.others.AIChatReceiver;
import com.brimetix.littlesnail.uikeys.AllKeysActivity;
import com.brimetix.littlesnail.uimine.ApplyKeySearchActivity;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.LSSpUtil;
import com.lzy.okgo.OkGo;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen: its tabs from the account's data, the door keys and opening doors, logging out. */
public class HomeTest extends AppTest {
    private static final String PHONE = "13800005555";
    /**
     * Controllers of all activities opened through show, in opening order; close walks them after
     * each test.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    /** Screens left open would stay subscribed to the app-wide EventBus. */
    @After
    public void close() {
        for (ActivityController<?> c : shown) c.pause().stop().destroy();
    }

    private <T extends Activity> T show(Class<T> cls) {
        // setup takes the activity through create, start and resume, so its views and
        // subscriptions are live on return.
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(app, cls)).setup();
        shown.add(c);
        return c.get();
    }

    private void room(String uid) throws Exception {
        // The room uid is passed to the server unchanged; screens that are already open only see
        // the room after their next load.
        request("GET", "/admin/room?phone=" + PHONE + "&room=" + uid);
    }

    /** Logged in (with room p1b1r1 when asked), on the home screen once its data is in. */
    private MainActivity home(boolean room) throws Exception {
        if (room) room("p1b1r1");
        logIn(PHONE);
        // logIn starts home through an intent. Dropping that intent lets show build MainActivity
        // itself, with a controller that close can tear down.
        nextStarted();
        MainActivity home = show(MainActivity.class);
        // key_normal_blue is filled once the home data has loaded, so the value becoming non-empty
        // marks the screen as ready.
        waitFor(() -> !((String) LSSpUtil.get("key_normal_blue", "")).isEmpty());
        return home;
    }

    private List<String> tabs(MainActivity home) {
        RadioGroup group = home.findViewById(R.id.radio_group);
        List<String> texts = new ArrayList<>();
        // Each child of the radio group is one tab button, and its text is the tab label.
        for (int i = 0; i < group.getChildCount(); i++) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    private void tab(MainActivity home, int i) {
        ((RadioGroup) home.findViewById(R.id.radio_group)).getChildAt(i).performClick();
        // The short pause lets the page switch triggered by the click take effect before the
        // caller checks visibility.
        pass(10);
    }

    private RecyclerView list(Activity a, int id, int rows) throws Exception {
        RecyclerView r = a.findViewById(id);
        // Waits for the adapter count, then measures and lays the list out at 1000 by 2000 so rows
        // become child views. Without the layout, getChildCount stays 0 and the rows cannot be
        // clicked.
        waitFor(() -> r.getAdapter().getItemCount() == rows);
        r.measure(0, 0);
        r.layout(0, 0, 1000, 2000);
        assertEquals(rows, r.getChildCount());
        return r;
    }

    private JSONArray records() {
        // Calls the server's account(String) by reflection and takes its records array, the list
        // of door openings for PHONE.
        return ReflectionHelpers.<JSONObject>callInstanceMethod(server, "account", from(String.class, PHONE)).getJSONArray("records");
    }

    private void opens(RecyclerView keys, int row, String gate) throws Exception {
        // The count taken before the click is also the index where the new record must appear.
        int before = records().size();
        // Clears earlier toasts so the wait below only ends on the toast caused by this click.
        ShadowToast.reset();
        keys.getChildAt(row).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.key_open_success), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, records().size());
        assertEquals(gate, records().getJSONObject(before).getString("gate_name"));
    }

    @Test
    public void withoutARoomTheTabsAreApplyKeyAndMine() throws Exception {
        MainActivity home = home(false);
        // For an account without a room, the tests pin tabMode to 1; the next test expects 4 once
        // a room is added.
        assertEquals(1, home.tabMode);
        assertEquals(Arrays.asList(app.getString(R.string.service_name), app.getString(R.string.mine)), tabs(home));
        tap(home, R.id.btn_apply_key);
        assertEquals(ApplyKeySearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        tab(home, 1);
        assertTrue(home.findViewById(R.id.text_mine_phone).isShown());
        assertFalse(home.findViewById(R.id.btn_apply_key).isShown());
        assertEquals(PHONE, ((TextView) home.findViewById(R.id.text_mine_phone)).getText().toString());
    }

    @Test
    public void aRoomGivenLaterTurnsTheTabsIntoKeyServiceAndMine() throws Exception {
        MainActivity home = home(false);
        room("p1b1r1");
        // The refresh button reloads the account and picks up the room that was just added on the
        // server.
        tap(home, R.id.text_apply_refresh);
        waitFor(() -> home.tabMode == 4);
        assertEquals(Arrays.asList("钥匙", "服务", "我的"), tabs(home));
        assertEquals(app.getString(R.string.data_fresh_ok), ShadowToast.getTextOfLatestToast());
        // The key tab shows the key page, the service tab the service page.
        assertTrue(home.findViewById(R.id.recy_keys).isShown());
        // A refresh in the same mode puts in new pages: the tabs switch between those.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0); // earlier loads answered
        ShadowToast.reset();
        // Code 10002 asks home for a refresh. The toast that follows marks its end, after which
        // the tabs must switch between the newly built pages.
        EventBus.getDefault().post(new EventBusBean<>(0, 10002, ""));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        tab(home, 1);
        assertTrue(home.findViewById(R.id.recy_service).isShown());
        assertFalse(home.findViewById(R.id.recy_keys).isShown());
        // The room label shows the community, building and room that the server gives for p1b1r1.
        assertEquals("阳光花园1栋101室", ((TextView) home.findViewById(R.id.text_room)).getText().toString());
        // The community's third-party services: a tile opens its page on the web screen.
        RecyclerView third = list(home, R.id.recy_third_service, 2);
        assertTrue(home.findViewById(R.id.tv_third_service).isShown());
        while (nextStarted() != null) ;
        // Because the started queue was drained just before, the next intent comes from this tile.
        // The click target is the tile's layout_item child, not the row itself.
        third.getChildAt(0).findViewById(R.id.layout_item).performClick();
        Intent web = nextStarted();
        assertEquals(MineWebActivity.class.getName(), web.getComponent().getClassName());
        // The url extra is opened directly, so it must point at the server page of the first
        // service.
        assertTrue(new String(new URL(web.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>家政保洁</h1>"));
    }

    @Test
    public void theKeyPageListsTheRoomsDoorsAndOpensOne() throws Exception {
        MainActivity home = home(true);
        RecyclerView keys = list(home, R.id.recy_keys, 2);
        // Row 1 is the building's unit door. Opening it adds exactly one record carrying that gate
        // name.
        opens(keys, 1, "1栋单元门");
        // Opens made by tapping a key in the app are recorded with the phone open type.
        assertEquals("手机开门", records().getJSONObject(0).getString("open_type"));
        tap(home, R.id.text_all_keys);
        assertEquals(AllKeysActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void allKeysListsTheKeysAndOpensOneOrSaysThereAreNone() throws Exception {
        home(false);
        AllKeysActivity none = show(AllKeysActivity.class);
        // Without a room, AllKeysActivity shows its empty text instead of rows.
        waitFor(() -> none.findViewById(R.id.text_empty).isShown());
        assertEquals(app.getString(R.string.no_keys), ((TextView) none.findViewById(R.id.text_empty)).getText().toString());
        room("p1b2r1");
        AllKeysActivity all = show(AllKeysActivity.class);
        // A fresh AllKeysActivity, opened after the room p1b2r1 was added, lists two keys; row 0
        // is the community's south gate.
        opens(list(all, R.id.recycler_view, 2), 0, "阳光花园南门");
        assertFalse(all.findViewById(R.id.text_empty).isShown());
    }

    @Test
    public void loggingOutClearsTheLoginAndReturnsToTheLoginForm() throws Exception {
        MainActivity home = home(true);
        EventBus.getDefault().post(new EventBusBean<>(0, 10001, "")); // as SettingActivity's log-out does
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(Boolean.TRUE.equals(LSSpUtil.get("sp_islogin", false)));
        assertEquals("", LSSpUtil.get("login_token", ""));
    }

    @Test
    public void anExpiredLoginShowsWhereItWentOrSaysSoAndLogsOut() throws Exception {
        MainActivity home = home(true);
        RecyclerView keys = list(home, R.id.recy_keys, 2);
        // Logged in on another phone: the next call's 1006 tells where and when; the dialog's button posts 10001 (above).
        // All keys' spinner stays after a 1006; the back key closes it, then the screen, and home shows the dialog.
        long before = System.currentTimeMillis();
        // The admin login makes the server treat PHONE as logged in on another device. The times
        // taken around the call bracket the login time the dialog will show.
        request("GET", "/admin/login?phone=" + PHONE + "&client_mobile=HUAWEI_P40");
        long after = System.currentTimeMillis();
        AllKeysActivity all = show(AllKeysActivity.class);
        // The dialog with tv_logout_msg is home's log-out dialog, shown after AllKeysActivity's
        // load receives code 1006.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout_msg) != null);
        Dialog spinner = null;
        // Finds the loading dialog that is still showing; if several match, the last one found is
        // kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.core_loading_text) != null) spinner = d;
        // A back key down followed by up on the spinner dismisses it.
        spinner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        spinner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(spinner.isShowing());
        all.onBackPressed();
        assertTrue(all.isFinishing());
        String msg = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout_msg)).getText().toString();
        // The message puts the device name between spaces and includes a formatted time. Accepting
        // either bound allows for the clock changing between the two readings.
        assertTrue(msg, msg.contains(" HUAWEI_P40 ") && (msg.contains(MainActivity.formatTime(before)) || msg.contains(MainActivity.formatTime(after))));
        assertFalse(home.isFinishing());
        // Without details (a token the server never gave): a toast, then the log-out.
        LSSpUtil.put("login_token", "unknown");
        // The token was never issued by the server, so this key click gets a 1006 with no details.
        // Home then shows the login_expired toast and logs out without a dialog.
        keys.getChildAt(0).performClick();
        waitFor(() -> home.isFinishing());
        assertEquals(app.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The rejected open added nothing to the account's records.
        assertEquals(0, records().size());
    }

    @Test
    public void theKeyAndMineScreensSendLogoutToTheReceiver() throws Exception {
        logIn(PHONE);
        // Drops the home intent queued by logIn so the next intent checked is the log-out's.
        nextStarted();
        show(KeyActivity.class);
        show(MineActivity.class);
        // With KeyActivity and MineActivity both open, one 10001 post makes each of them send a
        // LOGOUT broadcast, which is why two are counted.
        EventBus.getDefault().post(new EventBusBean<>(0, 10001, ""));
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("LOGOUT".equals(i.getAction())) sent.add(i);
        assertEquals(2, sent.size());
        assertEquals(AIChatReceiver.class.getName(), sent.get(0).getComponent().getClassName());
        // The broadcast targets AIChatReceiver explicitly, and an AIChatReceiver is registered to
        // receive it.
        assertTrue(shadowOf(app).getReceiversForIntent(sent.get(0)).get(0) instanceof AIChatReceiver);
        // After the pause, the receiver's log-out has started LoginActivity and cleared
        // sp_islogin.
        pass(10);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(Boolean.TRUE.equals(LSSpUtil.get("sp_islogin", false)));
    }
}
