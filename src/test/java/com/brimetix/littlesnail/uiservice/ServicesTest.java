/*
 * Drives the service screens end to end under Robolectric. Each test seeds the server through
 * /admin calls, logs in, saves the home data into MainDataCache, then starts an activity, taps and
 * types into it, and checks both its views and what the server now returns. The helpers run in the
 * order room registration, logIn, freshData, and tests that open room screens call home first.
 * Server checks go through get, which unwraps the data field of the response envelope, so the
 * screen and the server are compared for the same change.
 */
package com.brimetix.littlesnail.uiservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.CCTVActivity;
import com.brimetix.littlesnail.main.CCTVListActivity;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.uiservice.beans.AuthManageBean;
import com.brimetix.littlesnail.others.MainDataCache;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.TOTP;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import device.PhoneContacts;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServicesTest extends AppTest {
    /**
     * The owner's phone. Its last four digits, 1111, are what the door-password screen shows as
     * its first code.
     */
    static final String PHONE = "13800001111";

    /** A call on the stand-in with the app's token; the envelope's data. */
    Object get(String path) throws Exception {
        // Paths containing open? (gate opening) are sent as POST; all other paths go as GET.
        String method = path.contains("open?") ? "POST" : "GET";
        // /admin paths are sent as given, and the rest get the /mainapp/v1 prefix, e.g.
        // /api/fresh_data becomes /mainapp/v1/api/fresh_data.
        return JSON.parseObject(request(method, (path.startsWith("/admin") ? "" : "/mainapp/v1") + path)).get("data");
    }

    /** Logged in as the owner of these rooms (the first the default), the home data saved as the app does. */
    void home(String... rooms) throws Exception {
        // Rooms are registered to PHONE before logging in, so the fresh data fetched afterwards
        // lists all of them.
        for (String r : rooms) get("/admin/room?phone=" + PHONE + "&room=" + r);
        logIn(PHONE);
        freshData();
    }

    /**
     * Fetches the home data and stores it in MainDataCache as a MainData. It also returns the raw
     * JSON, so tests can read fields such as def_room.transfer_phone directly.
     */
    JSONObject freshData() throws Exception {
        JSONObject d = (JSONObject) get("/api/fresh_data");
        MainDataCache.save(d.toJavaObject(MainData.class));
        return d;
    }

    JSONObject auth() throws Exception {
        // Tests call this after a single add, so index 0 is the authorisation just added or
        // edited.
        return ((JSONObject) get("/oauthroom/lists")).getJSONArray("list").getJSONObject(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tapRow(Activity a, int list, int row) {
        RecyclerView r = a.findViewById(list);
        // A RecyclerView creates no child views until it is measured and laid out. Forcing a
        // 1000x2000 layout makes getChildAt(row) return a laid-out row.
        r.measure(0, 0);
        r.layout(0, 0, 1000, 2000);
        r.getChildAt(row).performClick();
    }

    /**
     * The first code is the phone's last four digits and the second is a four-digit TOTP for the
     * phone. The QR image is decoded back with ZXing, and its JSON code field must hold both codes
     * joined. After the clock moves on, the image must be a new bitmap.
     */
    @Test
    public void doorPasswordAndItsQrCodeRefresh() throws Exception {
        LSSpUtil.put("user_phone", PHONE);
        PwdOpenDoorActivity a = start(PwdOpenDoorActivity.class);
        String totp = TOTP.getTotpPsd(PHONE);
        assertTrue(totp.matches("\\d{4}"));
        assertEquals("1111", text(a, R.id.text_code_1));
        assertEquals(totp, text(a, R.id.text_code_2));
        ImageView qr = a.findViewById(R.id.img_qr);
        waitFor(() -> qr.getDrawable() != null);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, which is the width-by-height layout
        // RGBLuminanceSource expects.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        JSONObject content = JSON.parseObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
        assertEquals("1111" + totp, content.getString("code"));
        // Moves the clock 290 seconds forward; the screen must have redrawn the QR image by then.
        pass(290_000);
        // Compared by identity: a redraw must supply a new Bitmap object, not repaint the same
        // one.
        waitFor(() -> ((BitmapDrawable) qr.getDrawable()).getBitmap() != b);
        assertFalse(((BitmapDrawable) qr.getDrawable()).getBitmap() == b);
    }

    /**
     * One visitor code must match across the server's pwd_value, the WeChat text, an SMS sent
     * through the server to a picked contact, and the system SMS intent body.
     */
    @Test
    public void visitorCodeSharedByTheServerTheSmsAppAndWechat() throws Exception {
        home("p1b1r1");
        // Contacts and SMS permissions are granted up front, so the share paths run without a
        // permission request.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.GET_ACCOUNTS", "android.permission.SEND_SMS");
        VisitorPassCodeActivity a = start(VisitorPassCodeActivity.class);
        // The code arrives asynchronously, so the test waits for the view to fill before reading
        // it.
        waitFor(() -> !text(a, R.id.text_code).isEmpty());
        String code = text(a, R.id.text_code);
        assertEquals(code, ((JSONObject) get("/usergate/password/p1b1r1")).getString("pwd_value"));
        assertEquals(code, text(a, R.id.text_wechat_code));
        assertTrue(text(a, R.id.text_count).contains("5"));
        tap(a, R.id.text_free_sms);
        ContentValues row = new ContentValues();
        row.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // Stored with a dash and a space; the SMS is later looked up under 13911112222, so the
        // screen must strip them.
        row.put("data1", "139-1111 2222");
        // Registers PhoneContacts for the contacts authority, so the insert below yields a content
        // URI that the picker result can carry.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Uri picked = app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_picker_contacts).performClick();
        // Returns the picked contact's URI as the result of the activity the picker started.
        shadowOf(a).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(shadowOf(a).getManagedCursors().isEmpty()); // closed here, so not the activity's to requery
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_picker_send).performClick();
        // Sending goes through the server, so the test polls its SMS log for the normalised
        // number.
        waitFor(() -> server.lastSms("13911112222") != null);
        assertTrue(server.lastSms("13911112222").contains(code));
        assertEquals(a.getString(R.string.service_msg_share_success), ShadowToast.getTextOfLatestToast());
        tap(a, R.id.text_sms);
        // The composer intent's sms_body must carry the code, the room address and the end date
        // shown on screen.
        String sms = nextStarted().getStringExtra("sms_body");
        assertTrue(sms, sms.contains(code) && sms.contains("阳光花园1栋101室") && sms.contains(text(a, R.id.text_end_date)));
        tap(a, R.id.text_wechat);
        // WeChat is absent in the test environment, so sharing there must end in the not-installed
        // toast.
        assertEquals(a.getString(R.string.service_wx_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Traces the length check: 1391234 (7 digits) shows the error view, while 13912345 (8 digits)
     * is saved both to the def_room_transfer_phone preference and to the server's
     * def_room.transfer_phone, and the field is then locked.
     */
    @Test
    public void transferNumberChangedWithItsLengthCheck() throws Exception {
        home("p1b1r1");
        CallTransferActivity a = start(CallTransferActivity.class);
        TextView edit = a.findViewById(R.id.core_title_right_text);
        // The title's right text toggles between entering edit mode and submitting.
        edit.performClick();
        type(a, R.id.ed_phone, "1391234");
        edit.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_phone_error).getVisibility());
        type(a, R.id.ed_phone, "13912345");
        edit.performClick();
        // Waits until the preference holds the new number before asking the server.
        waitFor(() -> "13912345".equals(LSSpUtil.get("def_room_transfer_phone", "")));
        assertEquals("13912345", freshData().getJSONObject("def_room").getString("transfer_phone"));
        assertFalse(a.findViewById(R.id.ed_phone).isEnabled());
        // Saving the number unchanged leaves edit mode, so the next tap edits again.
        edit.performClick();
        type(a, R.id.ed_phone, "13912345");
        edit.performClick();
        assertEquals(a.getString(R.string.ser_edit), edit.getText().toString());
        edit.performClick();
        assertTrue(a.findViewById(R.id.ed_phone).isEnabled());
        // Re-entering edit mode clears the field rather than prefilling it with the saved number.
        assertEquals("", text(a, R.id.ed_phone));
    }

    /**
     * Walks one authorisation through add, edit and delete, checking the list screen and
     * /oauthroom/lists after each step.
     */
    @Test
    public void authorisationAddedEditedDeleted() throws Exception {
        home("p1b1r1");
        AuthManageActivity list = start(AuthManageActivity.class);
        // The list is judged empty only once the instructions text has loaded and includes 5.
        waitFor(() -> text(list, R.id.first_instructions_tv).contains("5"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_doorlockmanager).getVisibility());
        tap(list, R.id.core_title_right_img);
        AuthManageAddActivity add = start(AuthManageAddActivity.class, nextStarted());
        Button commit = add.findViewById(R.id.authmana_commit);
        // Commit stays unclickable until both fields are valid: 2391111222 (ten digits, starting
        // with 2) is refused and 13911112222 is accepted.
        assertFalse(commit.isClickable());
        type(add, R.id.authmana_edit_name, "李四");
        type(add, R.id.authmana_edit_phone, "2391111222");
        assertFalse(commit.isClickable());
        type(add, R.id.authmana_edit_phone, "13911112222");
        assertTrue(commit.isClickable());
        tap(add, R.id.authmana_relat_lore_content);
        // Confirming the relationship dialog as opened gives ur_identity 3, whereas adding without
        // it in authorisationDates gives 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_key_add_dialog_ok).performClick();
        // The country code and face image reach the add screen as EventBusBean posts; 852 and the
        // URL are read back later from the saved authorisation.
        EventBus.getDefault().post(new EventBusBean<>(0, 10011, 852));
        EventBus.getDefault().post(new EventBusBean<>(0, 16002, "http://x/face.jpg"));
        tap(add, R.id.authmana_commit);
        waitFor(() -> add.isFinishing());
        // The list screen refreshes after the add screen finishes; one row means the new
        // authorisation is shown.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recy_doorlockmanager)).getAdapter().getItemCount() == 1);
        JSONObject auth = auth();
        assertEquals("3", auth.getString("ur_identity"));
        assertEquals("852", auth.getString("country_code"));
        assertEquals("http://x/face.jpg", auth.getJSONObject("face").getString("face_image"));
        tapRow(list, R.id.recy_doorlockmanager, 0);
        AuthManageEditActivity edit = start(AuthManageEditActivity.class, nextStarted());
        type(edit, R.id.authmana_edit_name, "李四四");
        tap(edit, R.id.authmana_commit);
        waitFor(() -> edit.isFinishing());
        auth = auth();
        assertEquals("李四四", auth.getString("user_name"));
        tapRow(list, R.id.recy_doorlockmanager, 0);
        AuthManageEditActivity del = start(AuthManageEditActivity.class, nextStarted());
        // Deleting is the bar's right text plus a confirm dialog; afterwards the list must fall
        // back to its empty view and the server list must be empty.
        tap(del, R.id.text_bar_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_confirm).performClick();
        waitFor(() -> del.isFinishing());
        waitFor(() -> list.findViewById(R.id.empty_doorlockmanager).getVisibility() == View.VISIBLE);
        assertTrue(((JSONObject) get("/oauthroom/lists")).getJSONArray("list").isEmpty());
    }

    @Test
    public void authorisationDates() throws Exception {
        home("p1b1r1");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar in30 = Calendar.getInstance();
        in30.add(Calendar.DAY_OF_MONTH, 30);
        // accredit_expired is a string of epoch seconds. Thirty days ahead is under a year, so the
        // owner's end wins the cap.
        Intent i = new Intent(app, AuthManageAddActivity.class).putExtra("accredit_expired", "" + in30.getTimeInMillis() / 1000);
        // Today plus one year, capped at the owner's own end.
        assertEquals(day.format(in30.getTime()), text(start(AuthManageAddActivity.class, i), R.id.aauthmana_tv_date));
        // Adding 800 days puts the owner's end beyond one year, so the one-year date is shown
        // instead.
        i.putExtra("accredit_expired", "" + (in30.getTimeInMillis() / 1000 + 800L * 24 * 3600));
        AuthManageAddActivity add = start(AuthManageAddActivity.class, i);
        Calendar year = Calendar.getInstance();
        year.add(Calendar.YEAR, 1);
        assertEquals(day.format(year.getTime()), text(add, R.id.aauthmana_tv_date));
        type(add, R.id.authmana_edit_name, "王五");
        type(add, R.id.authmana_edit_phone, "13922223333");
        tap(add, R.id.authmana_commit);
        waitFor(() -> add.isFinishing());
        // Added: the start of the day; edited: its last second.
        long start = day.parse(day.format(year.getTime())).getTime() / 1000;
        JSONObject auth = auth();
        assertEquals(start, auth.getLongValue("ur_expired"));
        assertEquals("2", auth.getString("ur_identity"));
        // The edit screen gets accredit_expired "0" and the saved bean, and the commit changes
        // nothing in the form.
        AuthManageEditActivity edit = start(AuthManageEditActivity.class, new Intent(app, AuthManageEditActivity.class)
                .putExtra("accredit_expired", "0").putExtra("bean", auth.toJavaObject(AuthManageBean.ListBean.class)));
        tap(edit, R.id.authmana_commit);
        waitFor(() -> edit.isFinishing());
        auth = auth();
        // 86399 is 24 × 3600 − 1, the day's last second.
        assertEquals(start + 86399, auth.getLongValue("ur_expired"));
    }

    @Test
    public void doorRecordsPropertyPhonesRoomsEyeLockAndCameras() throws Exception {
        // Two rooms in two communities; p1b1r1 is the default, and p2b1r3 is the room switched to
        // below.
        home("p1b1r1", "p2b1r3");
        get("/usergate/open?gate_guid=p1g0");
        get("/usergate/open?gate_guid=p2b1g1");
        DoorRecordActivity records = start(DoorRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recy_door_record);
        // One record per gate opened above.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapRow(records, R.id.recy_door_record, 0);
        assertEquals("1栋单元门", ((TextView) list.getChildAt(0).findViewById(R.id.text_gate_name)).getText().toString());
        ContactPropertyActivity property = start(ContactPropertyActivity.class);
        tapRow(property, R.id.recy_property_phone, 0);
        // The property row dials through an intent carrying a tel: URI.
        assertEquals("tel:13900000001", nextStarted().getData().toString());
        ChangeRoomAndRenewActivity rooms = start(ChangeRoomAndRenewActivity.class);
        waitFor(() -> ((RecyclerView) rooms.findViewById(R.id.recy_room)).getAdapter().getItemCount() == 2);
        // Row 1 is the second room, p2b1r3, and choosing it closes the screen.
        tapRow(rooms, R.id.recy_room, 1);
        waitFor(rooms::isFinishing);
        // The switch must be saved both in the server's def_room and in the def_room_uid
        // preference.
        assertEquals("p2b1r3", freshData().getJSONObject("def_room").getString("uid"));
        assertEquals("p2b1r3", LSSpUtil.get("def_room_uid", ""));
        tapRow(start(ContactPropertyActivity.class), R.id.recy_property_phone, 0); // now the other community's office
        assertEquals("tel:13900000002", nextStarted().getData().toString());
        // The eye-lock screen must show the same TOTP for the stored phone as the door-password
        // screen.
        LSSpUtil.put("user_phone", PHONE);
        assertEquals(TOTP.getTotpPsd(PHONE), text(start(EyeLockPasswordActivity.class), R.id.text_code));
        CCTVListActivity cameras = start(CCTVListActivity.class);
        waitFor(() -> ((RecyclerView) cameras.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        // The community passed in the intent is shown in text_community.
        assertEquals("阳光花园", text(start(CCTVActivity.class, new Intent(app, CCTVActivity.class)
                .putExtra("community", "阳光花园")), R.id.text_community));
    }
}
