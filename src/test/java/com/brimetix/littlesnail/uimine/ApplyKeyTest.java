/*
 * Drives the key-application flow screen by screen against the test server: searching for a
 * project, choosing a building and then a room, filling in the applicant's details and photos, and
 * reading back the records. Helpers build the SelectedInfo that each screen receives under the
 * selectedInfo extra, and read and edit the server's project and account data by reflection. Other
 * helpers read RecyclerView rows after forcing a layout. Most tests call enter() first so that
 * requests carry a token, and changes made to projects() or an account before a screen opens shape
 * what that screen loads.
 */
package com.brimetix.littlesnail.uimine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uikeys.AllKeysRemarkActivity;
import com.brimetix.littlesnail.uimine.beans.AeraInfo;
import com.brimetix.littlesnail.uimine.beans.BuildingInfo;
import com.brimetix.littlesnail.uimine.beans.CityInfo;
import com.brimetix.littlesnail.uimine.beans.RoomsInfo;
import com.brimetix.littlesnail.uimine.beans.SelectedInfo;
import com.fenlanor.core.utils.LSSpUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ApplyKeyTest extends AppTest {
    /**
     * Account that enter() logs in as and that applications() reads back.
     */
    private static final String PHONE = "13800002222";

    /**
     * Each call first runs pass(50), so a waitFor condition built on rows() moves the test on
     * between reads; the result is the adapter's item count, which includes rows that are not on
     * screen.
     */
    private int rows(Activity a, int id) {
        pass(50);
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    private static View row(Activity a, int listId, int pos) {
        RecyclerView r = a.findViewById(listId);
        // RecyclerView creates view holders only during layout, so the list is scrolled to pos,
        // then measured and laid out at 1080 by 1920 before the holder is looked up; without this,
        // findViewHolderForAdapterPosition returns null and reading itemView throws.
        r.scrollToPosition(pos);
        r.measure(1080, 1920);
        r.layout(0, 0, 1080, 1920);
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String rowText(Activity a, int listId, int pos, int viewId) {
        return ((TextView) row(a, listId, pos).findViewById(viewId)).getText().toString();
    }

    private void loadMore(Activity a) {
        // Fires the refresh layout's load-more listener directly, read from its private
        // loadMoreListener field, since no scroll gesture happens in the test.
        Object layout = a.findViewById(R.id.refresh);
        ((OnLoadMoreListener) ReflectionHelpers.getField(layout, "loadMoreListener")).onLoadMore((RefreshLayout) layout);
    }

    /**
     * Builds the selection a screen receives: city and project are always set, with project uid
     * p1, while a null building or room leaves that level unset, as before the user has chosen it.
     */
    private static SelectedInfo selected(String building, String room) {
        SelectedInfo s = new SelectedInfo();
        CityInfo city = new CityInfo();
        city.setRegion_name("阳光花园");
        AeraInfo aera = new AeraInfo();
        aera.setUid("p1");
        aera.setProject_name("阳光花园");
        s.setCity(city);
        s.setAera(aera);
        if (building != null) {
            BuildingInfo b = new BuildingInfo();
            b.setUid(building);
            b.setBuilding_name("1栋");
            s.setBuilding(b);
        }
        if (room != null) {
            RoomsInfo r = new RoomsInfo();
            r.setUid(room);
            r.setRoom_name("101室");
            s.setRooms(r);
        }
        return s;
    }

    /**
     * The selection goes under the selectedInfo extra, the same key the assertions read from the
     * intents the screens start.
     */
    private <T extends Activity> T open(Class<T> cls, SelectedInfo s) {
        return start(cls, new Intent(app, cls).putExtra("selectedInfo", s));
    }

    /**
     * The server's live project list, read by reflection; entries added or edited here change what
     * later searches and building or room lists return.
     */
    private JSONArray projects() {
        return ReflectionHelpers.getField(server, "projects");
    }

    /**
     * Account record for phone, fetched through the server's own account method; tests change the
     * returned object in place, for example to seed applications.
     */
    private JSONObject account(String phone) {
        return ReflectionHelpers.callInstanceMethod(server, "account", from(String.class, phone));
    }

    /** Logs in at the stand-in (as LoginActivity does, tested there) and keeps the token where the app reads it. */
    private void enter() throws Exception {
        // Asking for a code first lets server.lastSms return the code that the login below needs.
        call("GET", "/user/code?phone=" + PHONE);
        JSONObject login = call("POST", "/user/login?phone=" + PHONE + "&code=" + server.lastSms(PHONE));
        LSSpUtil.put("login_token", login.getJSONObject("data").getString("token"));
    }

    /**
     * Every app call is under /mainapp/v1, and its body is parsed as JSON.
     */
    private JSONObject call(String verb, String path) throws Exception {
        return JSON.parseObject(request(verb, "/mainapp/v1" + path));
    }

    /**
     * Admin actions only change server state; their response is ignored.
     */
    private void admin(String action) throws Exception {
        request("GET", "/admin/" + action);
    }

    private JSONArray applications() {
        JSONObject a = account(PHONE);
        // An account that never applied has no applications key, so an empty array is returned
        // rather than null.
        return a.containsKey("applications") ? a.getJSONArray("applications") : new JSONArray();
    }

    @Test
    public void searchChecksPagingAndClosedProjects() throws Exception {
        enter();
        // Twenty-five projects that all match the keyword 测试, enough to need a second page: the
        // first search shows 20 rows and one load-more brings the remaining 5, for 25.
        for (int i = 1; i <= 25; i++) {
            JSONObject p = new JSONObject();
            p.put("uid", "t" + i);
            p.put("project_name", "测试苑" + i);
            // Manager phones run from 13900001001 for i = 1 to 13900001025, so none equals the
            // 13900000002 contact checked later.
            p.put("manager_phone", "1390000" + (1000 + i));
            p.put("buildings", new JSONArray());
            projects().add(p);
        }
        // Marks the second project in the server list as closed to key applications; the 翠湖 search
        // below expects its single row to show the not-open label.
        projects().getJSONObject(1).put("open_key_apply", "0");
        ApplyKeySearchActivity a = start(ApplyKeySearchActivity.class);
        // With the search box empty, the button only shows a toast.
        tap(a, R.id.search_button);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        type(a, R.id.search_edit, "测试");
        tap(a, R.id.search_button);
        waitFor(() -> rows(a, R.id.apply_key_search_xrecy) == 20);
        // Searching again with the unchanged keyword is refused with a toast instead of reloading
        // the list.
        tap(a, R.id.search_button);
        assertEquals("请输入新的关键字", ShadowToast.getTextOfLatestToast());
        // Paging continues with the same keyword: 20 rows plus the 5 left makes 25.
        loadMore(a);
        waitFor(() -> rows(a, R.id.apply_key_search_xrecy) == 25);
        type(a, R.id.search_edit, "无此小区");
        tap(a, R.id.search_button);
        // A keyword with no match brings up search_done_view.
        waitFor(() -> a.findViewById(R.id.search_done_view).getVisibility() == View.VISIBLE);
        type(a, R.id.search_edit, "翠湖");
        tap(a, R.id.search_button);
        waitFor(() -> rows(a, R.id.apply_key_search_xrecy) == 1);
        // A closed project shows the not-open label. Tapping its body opens nothing, and its
        // contact link starts an intent whose data ends with the manager's phone.
        assertEquals("暂未开放申请", rowText(a, R.id.apply_key_search_xrecy, 0, R.id.text_no_open));
        row(a, R.id.apply_key_search_xrecy, 0).findViewById(R.id.layout_property).performClick();
        assertEquals(null, nextStarted());
        row(a, R.id.apply_key_search_xrecy, 0).findViewById(R.id.text_contact).performClick();
        assertTrue(nextStarted().getData().toString().endsWith("13900000002"));
        type(a, R.id.search_edit, "阳光");
        tap(a, R.id.search_button);
        waitFor(() -> rows(a, R.id.apply_key_search_xrecy) == 1);
        // An open project leads to the building screen, with the tapped project set as aera, so
        // uid p1 travels on.
        row(a, R.id.apply_key_search_xrecy, 0).findViewById(R.id.layout_property).performClick();
        Intent next = nextStarted();
        assertEquals(ApplyKeyBuildingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", ((SelectedInfo) next.getParcelableExtra("selectedInfo")).getAera().getUid());
    }

    @Test
    public void buildingsLeadToRooms() throws Exception {
        enter();
        // Only city and project are chosen, so the screen lists the buildings of p1: two of them,
        // the second named 2栋.
        ApplyKeyBuildingActivity a = open(ApplyKeyBuildingActivity.class, selected(null, null));
        waitFor(() -> rows(a, R.id.recy_building) == 2);
        assertEquals("2栋", rowText(a, R.id.recy_building, 1, R.id.text_name));
        row(a, R.id.recy_building, 1).performClick();
        // Tapping a building passes the selection on with that building's uid set.
        assertEquals("p1b2", ((SelectedInfo) nextStarted().getParcelableExtra("selectedInfo")).getBuilding().getUid());
    }

    @Test
    public void roomsGroupByLetterAndOccupiedRoomsAskForPhoneConfirmation() throws Exception {
        // Adds three rooms to p1's first building before the screen opens; each uid is x followed
        // by the list size at that moment, so the uids stay distinct.
        JSONArray rooms = projects().getJSONObject(0).getJSONArray("buildings").getJSONObject(0).getJSONArray("rooms");
        for (String name : new String[] {"东区3室", "A座1室", "北区2室"}) {
            JSONObject r = new JSONObject();
            r.put("uid", "x" + rooms.size());
            r.put("room_name", name);
            rooms.add(r);
        }
        // Gives room p1b1r1 to a different account, so it is occupied when this account picks it.
        ReflectionHelpers.callInstanceMethod(server, "giveRoom", from(JSONObject.class, account("13900009999")), from(String.class, "p1b1r1"));
        enter();
        ApplyKeyRoomsActivity a = open(ApplyKeyRoomsActivity.class, selected("p1b1", null));
        // Seven rows in all after the three additions. The side bar groups rooms by first
        // character, digits before letters, and Chinese names by pinyin initial, so 北 files under
        // B and 东 under D.
        waitFor(() -> rows(a, R.id.recy_area) == 7);
        assertEquals(Arrays.asList("1", "2", "A", "B", "D"),
                Arrays.asList((String[]) ReflectionHelpers.getField(a.findViewById(R.id.rooms_side_bar), "indexItems")));
        // The letter groups come after the digit groups, so the added rooms take rows 4 to 6 in A,
        // B, D order: A座1室 first and 东区3室 last, with 北区2室 between them.
        assertEquals("A座1室", rowText(a, R.id.recy_area, 4, R.id.text_name));
        assertEquals("东区3室", rowText(a, R.id.recy_area, 6, R.id.text_name));
        // Row 0 is the occupied room, so a tap first brings up a phone-confirmation dialog; the
        // wait covers the dialog being built and shown.
        row(a, R.id.recy_area, 0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_confirm_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_confirm_ok).performClick();
        // Confirming moves on to the details screen, with the tapped room, named 101室, in the
        // selection.
        Intent next = nextStarted();
        assertEquals(ApplyKeyAddMsgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101室", ((SelectedInfo) next.getParcelableExtra("selectedInfo")).getRooms().getRoom_name());
    }

    @Test
    public void messageWithIdPhotosIsSubmittedAndSucceeds() throws Exception {
        enter();
        // Camera permission is granted up front, so the photo buttons start the camera screen
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ApplyKeyAddMsgActivity a = open(ApplyKeyAddMsgActivity.class, selected("p1b1", "p1b1r1"));
        // The commit checks run in order: a missing real name is reported before missing photos.
        tap(a, R.id.add_msg_commit);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.add_msg_name, "张三");
        tap(a, R.id.add_msg_commit);
        assertEquals("请拍摄身份证人像面、国徽面和本人照片", ShadowToast.getTextOfLatestToast());
        // Each photo button starts ApplyKeyCameraActivity; that intent is replayed, the shutter is
        // tapped, and the camera screen finishes after taking its picture.
        for (int id : new int[] {R.id.add_msg_card_front, R.id.add_msg_card_back, R.id.add_msg_face}) {
            tap(a, id);
            Intent camera = nextStarted();
            ApplyKeyCameraActivity c = start(ApplyKeyCameraActivity.class, camera);
            tap(c, R.id.img_camera);
            assertTrue(c.isFinishing());
        }
        // photoPaths holds one file per photo slot in button order, so index 2 is the face photo,
        // and it must be non-empty on disk.
        String[] paths = ReflectionHelpers.getField(a, "photoPaths");
        assertTrue(new File(paths[2]).length() > 0);
        // Choosing tenant is saved as record_identity 2 in the application.
        tap(a, R.id.add_msg_identity_tenant);
        type(a, R.id.add_msg_remark, "新搬来的");
        tap(a, R.id.add_msg_commit);
        // A successful submit finishes this screen and opens the success screen; the server then
        // holds the application with its identity, remark and a non-empty face_image.
        waitFor(a::isFinishing);
        assertEquals(ApplyKeySuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
        JSONObject r = applications().getJSONObject(0);
        assertEquals("2", r.getString("record_identity"));
        assertEquals("新搬来的", r.getString("record_remark"));
        assertTrue(!r.getString("face_image").isEmpty());
        ApplyKeySuccessActivity s = start(ApplyKeySuccessActivity.class);
        // The success screen's check button leads to the record list.
        tap(s, R.id.apply_key_commit_succ_check);
        assertEquals(ApplyKeyRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void ownRoomAppliesForTheMasterKeyWithARemark() throws Exception {
        enter();
        // With def_room_uid equal to the chosen room, the room counts as the account's own: commit
        // needs only the name, takes no photos and goes on to AllKeysRemarkActivity.
        LSSpUtil.put("def_room_uid", "p1b1r1");
        ApplyKeyAddMsgActivity a = open(ApplyKeyAddMsgActivity.class, selected("p1b1", "p1b1r1"));
        type(a, R.id.add_msg_name, "张三");
        tap(a, R.id.add_msg_commit);
        AllKeysRemarkActivity r = start(AllKeysRemarkActivity.class, nextStarted());
        type(r, R.id.allkey_remark_edittext, "要开地库门");
        tap(r, R.id.allkey_remark_commit);
        waitFor(r::isFinishing);
        // The remark screen files the application as record_type 2 for the chosen room.
        assertEquals("2", applications().getJSONObject(0).getString("record_type"));
        assertEquals("p1b1r1", applications().getJSONObject(0).getString("room_id"));
    }

    @Test
    public void recordsShowStatusesAndPageOnAfterApproval() throws Exception {
        enter();
        ApplyKeyRecordActivity a = start(ApplyKeyRecordActivity.class);
        // Before any application exists, the empty-state text is filled in.
        waitFor(() -> ((TextView) a.findViewById(R.id.text_empty)).length() > 0);
        JSONArray apps = new JSONArray();
        // Twelve pending records, more than one page of 10, written straight into the account.
        for (int i = 0; i < 12; i++) {
            apps.add(JSON.parseObject("{room_id:'p1b1r1',record_type:'1',record_status:'1',record_status_txt:'待审核',"
                    + "created_at:'1700000000',project:'阳光花园',building:'1栋',room:'101室',user_realname:'张三',record_identity_txt:'业主'}"));
        }
        account(PHONE).put("applications", apps);
        // The remark is URL-encoded because it is Chinese text in a query string; approving also
        // gives the account room p1b1r1.
        admin("reject?phone=" + PHONE + "&remark=" + URLEncoder.encode("证件不清", "UTF-8"));
        admin("approve?phone=" + PHONE);
        assertEquals("p1b1r1", account(PHONE).getJSONArray("rooms").getJSONObject(0).getString("uid"));
        // The refresh listener is called directly from its private field, the same way loadMore
        // triggers paging.
        Object layout = a.findViewById(R.id.refresh);
        ((OnRefreshListener) ReflectionHelpers.getField(layout, "refreshListener")).onRefresh((RefreshLayout) layout);
        // The first page holds 10 of the 12 records, and the empty text is hidden once rows exist.
        waitFor(() -> rows(a, R.id.apply_key_record_xrecy) == 10);
        assertEquals(View.GONE, a.findViewById(R.id.text_empty).getVisibility());
        assertEquals("待审核", rowText(a, R.id.apply_key_record_xrecy, 0, R.id.record_item_status));
        // The name cell joins user_realname with record_identity_txt in brackets.
        assertEquals("张三[业主]", rowText(a, R.id.apply_key_record_xrecy, 0, R.id.record_item_name_and_type));
        loadMore(a);
        // The second page adds the last 2. Rows 10 and 11 show the approved and rejected statuses,
        // and the reject remark appears prefixed with *.
        waitFor(() -> rows(a, R.id.apply_key_record_xrecy) == 12);
        assertEquals("已通过", rowText(a, R.id.apply_key_record_xrecy, 10, R.id.record_item_status));
        assertEquals("未通过", rowText(a, R.id.apply_key_record_xrecy, 11, R.id.record_item_status));
        assertEquals("*证件不清", rowText(a, R.id.apply_key_record_xrecy, 11, R.id.record_item_unpass));
    }
}
