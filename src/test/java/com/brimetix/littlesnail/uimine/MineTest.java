/*
 * Exercises the personal-centre screens against the test server: the profile and face photo,
 * feedback with pictures, monthly points, the version check and download, the permission list and
 * the debug address switch. Tests log in first where a screen needs it, then drive screens through
 * taps and through private listeners and fields read by reflection. Screens are chained by
 * following the intents they start, via startNext. Results are checked both on screen and through
 * app or admin requests to the server.
 */
package com.brimetix.littlesnail.uimine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.utils.LSSpUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends AppTest {
    private static final String PHONE = "13800002222";

    /**
     * getDeclaredField looks only at the object's own runtime class, not its superclasses, so name
     * must be declared there or NoSuchFieldException is thrown.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Skips started intents aimed at other screens until one for cls turns up, then starts cls
     * with it; fails if the queue runs out first.
     */
    private <T extends Activity> T startNext(Class<T> cls) {
        Intent i = nextStarted();
        while (i != null && !cls.getName().equals(i.getComponent().getClassName())) i = nextStarted();
        assertNotNull("not started: " + cls.getSimpleName(), i);
        return start(cls, i);
    }

    @Test
    public void personalInfoShowsPhoneAndFaceState() throws Exception {
        logIn(PHONE);
        MineMessageActivity a = start(MineMessageActivity.class);
        // face_num is read with a default of -1, so the wait ends only once the screen has stored
        // 0 for this account.
        waitFor(() -> Integer.valueOf(0).equals(LSSpUtil.get("face_num", -1)));
        assertEquals(PHONE, text(a, R.id.minemes_phone));
        // With no face stored, the no-photo marker shows, and once camera permission is granted,
        // tapping the row opens the face camera.
        assertEquals(View.VISIBLE, a.findViewById(R.id.minemes_facephoto_no).getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tap(a, R.id.minemes_facephoto_relat);
        startNext(UpdateFaceCameraActivity.class);
    }

    @Test
    public void facePhotoTakenUploadedShownThenDeleted() throws Exception {
        logIn(PHONE);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        UpdateFaceCameraActivity cam = start(UpdateFaceCameraActivity.class);
        // After the shutter, camera_tv2 appears; tapping it uploads the picture and finishes the
        // camera screen, which then opens FacePhotoActivity.
        tap(cam, R.id.img_camera);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_tv2).getVisibility());
        tap(cam, R.id.camera_tv2);
        waitFor(cam::isFinishing);
        FacePhotoActivity photo = startNext(FacePhotoActivity.class);
        // A date text longer than 5 characters signals that the photo details have loaded.
        waitFor(() -> text(photo, R.id.facephoto_date).length() > 5);
        String url = (String) field(photo, "photoUrl");
        // photoUrl must point into the server's files area and fetch back a non-empty body.
        assertTrue(url, url.startsWith(server.baseUrl() + "/files/"));
        assertFalse(request("GET", url.substring(server.baseUrl().length())).isEmpty());

        MineMessageActivity info = start(MineMessageActivity.class);
        // Back on the profile, the has-photo marker shows, faceUid is filled in and face_num
        // becomes 1.
        waitFor(() -> info.findViewById(R.id.minemes_facephoto_has).getVisibility() == View.VISIBLE && !android.text.TextUtils.isEmpty(org.robolectric.util.ReflectionHelpers.getField(info, "faceUid")));
        assertEquals(1, LSSpUtil.get("face_num", -1));
        tap(info, R.id.minemes_facephoto_relat);
        FacePhotoActivity shown = startNext(FacePhotoActivity.class);
        waitFor(() -> text(shown, R.id.facephoto_date).length() > 5);
        // Deleting asks for confirmation; once confirmed, the screen finishes and face_num drops
        // back to 0.
        tap(shown, R.id.facephoto_delte);
        ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_confirm).performClick();
        waitFor(shown::isFinishing);
        assertEquals(0, LSSpUtil.get("face_num", -1));
        assertTrue(request("GET", "/mainapp/v1/face").contains("1004"));
    }

    /**
     * Writes a 64 by 48 single-colour JPEG at quality 90 into the cache directory and returns its
     * path, so the feedback screen has real image files to upload.
     */
    private String picture(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /**
     * Plays the image picker: calls pickImages, takes the picker intent it started and answers it
     * with RESULT_OK and the chosen paths under select_result, the extra the screen reads.
     */
    private void pick(FeedbackActivity a, String... paths) {
        a.pickImages();
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    @Test
    public void feedbackWithTwoPicturesReachesServer() throws Exception {
        logIn(PHONE);
        FeedbackActivity a = start(FeedbackActivity.class);
        type(a, R.id.feedback_edittext, "门禁反应慢");
        pick(a, picture("a.jpg"), picture("b.jpg"));
        tap(a, R.id.feedback_commit);
        waitFor(a::isFinishing);
        // The admin list for this phone holds the submitted text and picture names under keys such
        // as pictures[1]; the second name is fetched from /files/ and must exceed 100 bytes,
        // showing the file itself arrived.
        JSONArray all = JSON.parseObject(request("GET", "/admin/feedback?phone=" + PHONE)).getJSONArray("data");
        assertEquals("门禁反应慢", all.getJSONObject(0).getString("content"));
        String second = all.getJSONObject(0).getString("pictures[1]");
        assertTrue(request("GET", "/files/" + second).length() > 100);
    }

    @Test
    public void feedbackChecksTextAndPictureCount() throws Exception {
        logIn(PHONE);
        FeedbackActivity a = start(FeedbackActivity.class);
        // Empty text is refused with a toast, and the screen stays open.
        tap(a, R.id.feedback_commit);
        assertEquals(a.getString(R.string.please_input_your_suggestion), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        pick(a, picture("a.jpg"), picture("b.jpg"), picture("c.jpg"));
        while (nextStarted() != null) continue;
        // Started intents are drained first, so the check below sees only what this fourth pick
        // starts: with three pictures chosen it shows the limit toast and starts no picker.
        a.pickImages();
        assertEquals(a.getString(R.string.only_3_photos), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    private int items(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void pointsByMonthPageAndMonthSwitchStartsOver() throws Exception {
        // now and before are the current and previous month as yyyyMM, the month key the admin
        // point call takes.
        Calendar c = Calendar.getInstance();
        String now = new SimpleDateFormat("yyyyMM").format(c.getTime());
        c.add(Calendar.MONTH, -1);
        String before = new SimpleDateFormat("yyyyMM").format(c.getTime());
        // 101 entries of +2 this month and 101 of -1 last month give totals of 202 gained and 101
        // spent; 101 entries need two pages of 100.
        for (int i = 0; i < 101; i++) request("GET", "/admin/point?phone=" + PHONE + "&month=" + now + "&name=" + URLEncoder.encode("签到", "UTF-8") + "&value=2");
        for (int i = 0; i < 101; i++) request("GET", "/admin/point?phone=" + PHONE + "&month=" + before + "&name=" + URLEncoder.encode("兑换", "UTF-8") + "&value=-1");
        logIn(PHONE);
        MyPointsActivity a = start(MyPointsActivity.class);
        waitFor(() -> items(a) == 100);
        assertEquals("获取：202", text(a, R.id.tv_points_get));
        SmartRefreshLayout refresh = a.findViewById(R.id.refresh);
        OnLoadMoreListener more = (OnLoadMoreListener) field(refresh, "loadMoreListener");
        more.onLoadMore(refresh);
        // The second page brings the one remaining entry, and load-more is then switched off
        // because nothing is left.
        waitFor(() -> items(a) == 101);
        assertFalse((Boolean) field(refresh, "enableLoadMore"));

        // The month popup list is measured 400 wide and at most 2000 tall and then laid out by
        // hand, so its view holders exist before position 1 is tapped.
        tap(a, R.id.tv_time);
        RecyclerView months = ((PopupWindow) field(a, "popupWindow")).getContentView().findViewById(R.id.recycler_view_pop);
        months.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        months.layout(0, 0, 400, months.getMeasuredHeight());
        months.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Switching month reloads from the first page: spent shows 101, the list is back to 100
        // and load-more is on again, so one more page again brings 101.
        waitFor(() -> "消耗：101".equals(text(a, R.id.tv_points_cast)) && items(a) == 100);
        assertTrue((Boolean) field(refresh, "enableLoadMore"));
        more.onLoadMore(refresh);
        waitFor(() -> items(a) == 101);
        assertEquals(101, items(a));
    }

    @Test
    public void settingsOfferNewerVersionAndDownloadIt() throws Exception {
        logIn(PHONE);
        SettingActivity a = start(SettingActivity.class);
        // The server offers a newer release, so a support AlertDialog appears; with storage
        // permissions granted, its positive button downloads the file under external storage, and
        // the file's body is checked.
        tap(a, R.id.text_check_version);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        d.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "DownLoad/LittleSnail_v1.1.0");
        waitFor(apk::exists);
        assertEquals("apk 1.1.0", new String(java.nio.file.Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        // Once the server's release is 1.0.0, the check reports the app as up to date, and About
        // shows v1.0.0.
        request("GET", "/admin/release?version_code=1&version_name=1.0.0");
        tap(a, R.id.text_check_version);
        waitFor(() -> a.getString(R.string.update_is_latest).equals(ShadowToast.getTextOfLatestToast()));
        tap(a, R.id.text_about_us);
        assertEquals("v1.0.0", text(startNext(AboutUsActivity.class), R.id.text_about_version));
    }

    @Test
    public void permissionPageListsSix() {
        PermissionActivity a = start(PermissionActivity.class);
        RecyclerView rows = a.findViewById(R.id.recy_permission);
        // The permission screen lists six entries without any login.
        assertEquals(6, rows.getAdapter().getItemCount());
    }

    @Test
    public void debugSwitchLogsOutAndUsesNewAddress() throws Exception {
        logIn(PHONE);
        DebugActivity a = start(DebugActivity.class);
        // Choosing the test server and completing finishes the screen and switches
        // UrlConstants.BASE_URL. It stores the same address under base_url in the SP_BASE_URL
        // store and clears the sp_islogin flag.
        tap(a, R.id.rb_debug_test);
        tap(a, R.id.btn_debug_complete);
        assertTrue(a.isFinishing());
        assertEquals("http://test.api.example", UrlConstants.BASE_URL);
        assertEquals("http://test.api.example", LSSpUtil.get("base_url", "", UrlConstants.SP_BASE_URL));
        assertFalse((Boolean) LSSpUtil.get("sp_islogin", false));
    }
}
