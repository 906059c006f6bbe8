/*
 * Covers the notice list, the notice page and the QR door scanner, with notices and rooms set on
 * the test server through admin requests. The notice tests seed two notices, log in, drain the
 * started intents, then read rows through view holders and compare them with the server's notice
 * list. The QR tests build the scanner with a kept controller that closeScanner destroys, and feed
 * it payloads through QRCodeView.showToCamera; payload builds the XW: form the scanner accepts.
 */
package com.brimetix.littlesnail.uikeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.fenlanor.core.utils.LSSpUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Base64;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The notices list and page (read marks, delete) and opening a door by its QR code. */
public class NoticeQrTest extends AppTest {
    private static final String PHONE = "13800006006";

    private JSONArray serverNotices() {
        try {
            // Checked exceptions are rethrown unchecked so this method can be called from inside
            // waitFor lambdas.
            return JSON.parseObject(request("GET", "/mainapp/v1/notice")).getJSONArray("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private RecyclerView rows(NoticeListActivity a, int count) throws Exception {
        RecyclerView rv = a.findViewById(R.id.recy_notice);
        // Also waits for position 0 to have a view holder, since row reads holders and those only
        // exist after the list has been laid out.
        waitFor(() -> rv.getAdapter().getItemCount() == count && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals(count, rv.getAdapter().getItemCount());
        return rv;
    }

    private static View row(RecyclerView rv, int i) {
        // Returns null until the list has laid out, so callers go through rows first.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void twoNotices() throws Exception {
        // Water is seeded before Lift, so Lift is the newer notice and comes first in the list.
        request("GET", "/admin/notice?phone=" + PHONE + "&title=Water&body=off");
        request("GET", "/admin/notice?phone=" + PHONE + "&title=Lift&body=fix");
        logIn(PHONE);
        while (nextStarted() != null) ; // the screens the log-in started
    }

    @Test
    public void listShowsNoticesAndOpeningOneMarksItRead() throws Exception {
        twoNotices();
        RecyclerView rv = rows(start(NoticeListActivity.class), 2);
        assertEquals("Lift", text(row(rv, 0), R.id.tv_notice_title)); // newest first
        // A notice from the same day shows its time after 今天 and a space.
        assertTrue(text(row(rv, 1), R.id.tv_notice_time).startsWith("今天 "));
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.img_dot).getVisibility());
        row(rv, 1).performClick();
        // The unread dot disappears on the click itself, before the notice page has loaded.
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.img_dot).getVisibility());
        Intent open = nextStarted();
        // Status 0 is passed along because the notice was still unread when it was opened.
        assertEquals(0, open.getIntExtra("status", -1));
        WebView web = start(NoticeActivity.class, open).findViewById(R.id.user_agreement_webview);
        // Removes the base URL so request fetches the same path the web view loaded.
        String page = request("GET", shadowOf(web).getLastLoadedUrl().substring(server.baseUrl().length())); // as the web view loads it
        assertTrue(page, page.contains("<h1>Water</h1>") && page.contains("物业管理处") && page.contains("<p>off</p>"));
        // The server marks the notice read asynchronously: Water at index 1 becomes 1, while Lift
        // at index 0 stays 0.
        waitFor(() -> serverNotices().getJSONObject(1).getIntValue("status") == 1);
        assertEquals(1, serverNotices().getJSONObject(1).getIntValue("status"));
        assertEquals(0, serverNotices().getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void deletedNoticesAreGoneFromServerAndEmptyListSaysSo() throws Exception {
        twoNotices();
        NoticeListActivity list = start(NoticeListActivity.class);
        // Deleting row 0 removes Lift from both the list and the server, leaving only Water.
        row(rows(list, 2), 0).findViewById(R.id.text_delete).performClick();
        assertEquals("Water", text(row(rows(list, 1), 0), R.id.tv_notice_title));
        assertEquals(1, serverNotices().size());
        row(rows(list, 1), 0).findViewById(R.id.text_delete).performClick();
        waitFor(() -> list.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
        // The empty text is looked up from the decor view, since text accepts any view.
        assertEquals("暂无公告", text(list.getWindow().getDecorView(), R.id.text_empty));
        assertEquals(0, serverNotices().size());
        request("GET", "/admin/notice?phone=" + PHONE + "&title=Gas&body=on");
        // SmartRefreshLayout keeps its listener in the private field refreshListener; calling it
        // directly does what a pull would do.
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh);
        ((OnRefreshListener) ReflectionHelpers.getField(refresh, "refreshListener")).onRefresh(refresh); // a later pull brings one
        assertEquals("Gas", text(row(rows(list, 1), 0), R.id.tv_notice_title));
        assertEquals(View.GONE, list.findViewById(R.id.text_empty).getVisibility());
    }

    private static String payload(String code, String gate) {
        // Joins code and gate, reverses the result, Base64-encodes it and prefixes XW:. For
        // example, code 12 with gate g1 gives 12g1, reversed to 1g21, encoded as MWcyMQ==, so the
        // payload is XW:MWcyMQ==.
        return "XW:" + Base64.getEncoder().encodeToString(new StringBuilder(code + gate).reverse().toString().getBytes());
    }

    private ActivityController<QRCodeActivity> scanner;

    @After
    public void closeScanner() {
        if (scanner != null) scanner.pause().stop().destroy(); // its camera off: the next test's sees the codes
    }

    private QRCodeActivity scanner(boolean firstVisit) {
        while (nextStarted() != null) ;
        // Keeping the controller in the field is what lets closeScanner destroy it after the test.
        QRCodeActivity a = (scanner = Robolectric.buildActivity(QRCodeActivity.class).setup()).get();
        // A first visit shows a hint dialog, and dismissing it starts the camera; with the hint
        // already seen, no dialog appears.
        assertEquals(firstVisit, ShadowDialog.getLatestDialog() != null); // the hint; the camera starts when it goes
        if (firstVisit) ShadowDialog.getLatestDialog().findViewById(R.id.img_dismiss).performClick();
        return a;
    }

    private String successCode() throws Exception {
        // peekNextStartedActivity looks without consuming, so nextStarted below still receives the
        // intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        assertEquals(QRCodeSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The success screen shows the scanned code in text_code, which is returned for
        // comparison.
        return text(start(QRCodeSuccessActivity.class, next).getWindow().getDecorView(), R.id.text_code);
    }

    @Test
    public void ownGateCodeIsCheckedByServerAndShown() throws Exception {
        request("GET", "/admin/room?phone=" + PHONE + "&room=p1b1r1");
        logIn(PHONE);
        // With no gates cached, the scanner has to ask the server whether p1b1g1 is one of the
        // user's gates.
        LSSpUtil.put("key_normal_blue", ""); // nothing cached: the server checks the gate
        scanner(true);
        QRCodeView.showToCamera(payload("12345678", "p1b1g1"));
        assertEquals("12345678", successCode());
    }

    @Test
    public void badCodesShowTheError() throws Exception {
        request("GET", "/admin/room?phone=" + PHONE + "&room=p1b1r1");
        logIn(PHONE);
        QRCodeActivity a = scanner(true);
        View error = a.findViewById(R.id.layout_error);
        // Without the XW: prefix the scanner rejects the code and shows its error layout.
        QRCodeView.showToCamera("12345678p1b1g1"); // no XW: prefix
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("请扫描门禁上的二维码", text(error, R.id.text_msg));
        // Clicking the error hides it and lets the next code be scanned.
        error.performClick(); // scans again
        assertEquals(View.GONE, error.getVisibility());
        // The gate belongs to another community, so the server check fails and the error shows
        // again.
        QRCodeView.showToCamera(payload("12345678", "p2g0")); // another community's gate
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void payloadRules() throws Exception {
        // sp_first_launch_qr set to false skips the hint dialog, so scanner(false) expects none.
        LSSpUtil.put("sp_first_launch_qr", false);
        // Cached gates are listed under all; AB01 is the only one here.
        LSSpUtil.put("key_normal_blue", "{\"all\":[\"AB01\"]}");
        QRCodeActivity a = scanner(false);
        // Only eight digits after decoding, so no gate follows the code and the scan fails.
        QRCodeView.showToCamera("XW:" + Base64.getEncoder().encodeToString("87654321".getBytes()));
        pass(300); // 8 characters or fewer: no gate in it
        View error = a.findViewById(R.id.layout_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // A failed scan starts no success screen.
        assertNull(nextStarted());
        error.performClick(); // scans again
        // The gate is written ab01 and still matches the cached AB01, so the success screen
        // appears without a server call.
        QRCodeView.showToCamera(payload("87654321", "ab01")); // a cached gate, any case: no server call
        assertEquals("87654321", successCode());
    }
}
