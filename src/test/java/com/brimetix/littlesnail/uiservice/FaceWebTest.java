/*
 * Covers the paid face-access screen, ordering and paying, and the web screens that host pages
 * through the AppInterface JavaScript bridge. owner() prepares a logged-in account with room
 * p1b1r1 and a face-access expiry, and caches the main data the screens read. Web tests call
 * bridge methods by reflection and read each answer as the last javascript: URL the page loaded.
 * They also check that links to other sites leave for the browser and that a camera photo is still
 * uploaded after the screen is recreated. EventBus events are caught by registering the test
 * itself around the one call that posts them.
 */
package com.brimetix.littlesnail.uiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.others.MainDataCache;
import com.brimetix.littlesnail.shoppermall.OrderDetailActivity;
import com.brimetix.littlesnail.shoppermall.PayOrderActivity;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.wxapi.WXEntryActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.LSSpUtil;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FaceWebTest extends AppTest {
    static final String PHONE = "13800003333";
    /**
     * Set by onEvent to the last event with code 1006; stays null otherwise.
     */
    private EventBusBean expired;

    /**
     * The arguments run path first, then verb, the reverse of request; the body is parsed as JSON.
     */
    private JSONObject get(String path, String verb) throws Exception {
        return JSON.parseObject(request(verb, path));
    }

    /** A logged-in owner of a room whose face access is bought (mode 2), paid until `expire` (seconds). */
    private void owner(long expire) throws Exception {
        get("/admin/room?phone=" + PHONE + "&room=p1b1r1", "GET");
        get("/admin/face?phone=" + PHONE + "&mode=2&expire=" + expire, "GET");
        // Logging in comes after the admin setup, and fresh_data is then cached as MainData so
        // that screens reading MainDataCache see the room and expiry just set.
        logIn(PHONE);
        MainDataCache.save(get("/mainapp/v1/api/fresh_data", "GET").getJSONObject("data").toJavaObject(MainData.class));
    }

    /** Calls the page's AppInterface as its script would; returns what the screen loads in answer. */
    private String js(Activity a, String method, String data) throws Exception {
        WebView web = (WebView) a.findViewById(R.id.user_agreement_webview);
        Object bridge = shadowOf(web).getJavascriptInterface("AppInterface");
        // getMethod finds only a public method taking one String. setAccessible is needed because
        // the bridge's class may not be public, and invoking through such a class would otherwise
        // fail with IllegalAccessException.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        // The payload names the callback cb and wraps data, so answers come back as
        // javascript:cb(status,...) URLs.
        m.invoke(bridge, "{\"callback\":\"cb\",\"data\":" + data + "}");
        // pass(50) runs before the last URL is read, because the answer is loaded after invoke
        // returns.
        pass(50);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** A link to the opened page's own site loads in the screen; one to another site goes to the browser. */
    private void linksLeaveForOtherSites(Activity a, String own) {
        WebView web = (WebView) a.findViewById(R.id.user_agreement_webview);
        // Only the WebViewClient's choice is exercised: the own-site link must end up loaded in
        // the WebView, while the other link starts an intent carrying its address and leaves the
        // last loaded URL unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/");
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        assertEquals("http://other.example/", nextStarted().getDataString());
    }

    /** 拍照 on the page, the screen recreated while the camera app is open (low memory): what the page is answered. */
    private String photoAfterRecreate(ActivityController<? extends Activity> c) throws Exception {
        // One card for every test: FileProvider keeps the storage root it first resolved for the whole JVM.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sd").toAbsolutePath());
        // Item 1 of the chooser dialog is the camera; item 0, used in the third-party test, opens
        // the picker.
        js(c.get(), "uploadImage", "{}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Plays the camera app: writes an 8 by 8 JPEG to the EXTRA_OUTPUT uri that the screen put
        // on its camera intent.
        Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // recreate() replaces the activity, so the page is read from the new instance and the
        // result is delivered to it; the new screen must still upload the photo written to the
        // earlier output.
        WebView page = (WebView) c.recreate().get().findViewById(R.id.user_agreement_webview);
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // Status 0 followed by an address marks a finished upload.
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:cb(0,"));
        return shadowOf(page).getLastLoadedUrl();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void faceTileBuysAnOrderThatStaysUnpaid() throws Exception {
        // Expiry 0 leaves face access unpaid, so the screen offers to buy it.
        owner(0);
        FacePhotoPayActivity face = start(FacePhotoPayActivity.class);
        assertEquals("每人每年 99元", text(face, R.id.tv_face_price_desc));
        assertEquals("按户开通", text(face, R.id.tv_btn2));
        tap(face, R.id.layout_pay);
        tapDialog(R.id.core_dialog_confirm);
        // Peeks rather than takes, so the pay intent stays queued for nextStarted below; the order
        // costs 99.00, the yearly price shown per person.
        waitFor(() -> shadowOf(face).peekNextStartedActivity() != null
                && PayOrderActivity.class.getName().equals(shadowOf(face).peekNextStartedActivity().getComponent().getClassName()));
        Intent pay = nextStarted();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("99.00", pay.getStringExtra("money"));
        PayOrderActivity order = start(PayOrderActivity.class, pay);
        // Without WeChat installed, only a toast appears; Alipay runs and reports failure.
        tap(order, R.id.text_pay_wechat);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        tap(order, R.id.text_pay_alipay);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Neither attempt pays, so the server still lists the order with status 1.
        assertEquals("1", get("/admin/orders?phone=" + PHONE, "GET").getJSONArray("data").getJSONObject(0).getString("status"));
    }

    @Test
    public void paidFaceShowsPhotoRenewalAndDeletes() throws Exception {
        // Expiry one day from now, in seconds (86400), makes face access paid; the face registered
        // next makes the screen show its photo and source.
        owner(System.currentTimeMillis() / 1000 + 86400);
        get("/mainapp/v1/face/register?face_image=http://x/f.jpg", "POST");
        FacePhotoPayActivity face = start(FacePhotoPayActivity.class);
        waitFor(() -> text(face, R.id.facephoto_from).contains("手机APP"));
        assertTrue(text(face, R.id.facephoto_from).contains("手机APP"));
        // Renewal opens a dialog offering 按人开通; it is dismissed before deleting.
        tap(face, R.id.tv_renewal);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("按人开通", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn)).getText());
        ShadowDialog.getLatestDialog().dismiss();
        tap(face, R.id.facephoto_delte);
        tapDialog(R.id.core_dialog_confirm);
        waitFor(face::isFinishing);
        assertEquals(1004, get("/mainapp/v1/face", "GET").getIntValue("code"));
    }

    /**
     * Only code 1006 is kept, so other events posted while the test is registered are ignored.
     */
    @Subscribe
    public void onEvent(EventBusBean bean) {
        if (bean.getCode() == 1006) expired = bean;
    }

    @Test
    public void repairPageBridgeAnswersAndPaysUnpaid() throws Exception {
        owner(0);
        // The broadcast is limited to this app's package; its receiver starts the web screen with
        // the repair page's address in the url extra.
        app.sendBroadcast(new Intent("TASKFIX").setPackage(app.getPackageName()));
        pass(50);
        Intent i = nextStarted();
        assertEquals("http://service.example/app/dist/repair.html", i.getStringExtra("url"));
        // Built through an ActivityController rather than start, so that photoAfterRecreate can
        // recreate it at the end.
        ActivityController<H5WebViewActivity> c = Robolectric.buildActivity(H5WebViewActivity.class, i).setup();
        H5WebViewActivity web = c.get();
        linksLeaveForOtherSites(web, "http://service.example/app/dist/list.html");
        // Token and phone come back as quoted strings with status 0; the address only needs to be
        // non-empty.
        assertEquals("javascript:cb(0,'" + LSSpUtil.get("login_token", "") + "')", js(web, "getAppToken", "{}"));
        assertEquals("javascript:cb(0,'" + PHONE + "')", js(web, "getUserPhone", "{}"));
        assertTrue(js(web, "getUserAddress", "{}").matches("javascript:cb\\(0,'.+'\\)"));
        // setNavigationBarTitle has no answer to check; its effect shows in the title view.
        js(web, "setNavigationBarTitle", "{\"title\":\"报修\"}");
        assertEquals("报修", text(web, R.id.text_title));
        // The test subscribes only around tokenOutOfDate, so that call's event is caught and later
        // ones are not.
        EventBus.getDefault().register(this);
        js(web, "tokenOutOfDate", "{}");
        EventBus.getDefault().unregister(this);
        assertNotNull(expired);
        // An order paid from the page: WeChat answers through WXEntryActivity, Alipay's PayTask without its app.
        String uid = get("/mainapp/v1/face/buy?room_uid=p1b1r1&mode_uid=m2", "POST").getJSONObject("data").getString("order_uid");
        js(web, "toPay", "{\"order_uid\":\"" + uid + "\",\"payway\":\"wxpay\"}");
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // WeChat's reply is delivered by calling onResp on WXEntryActivity with a user-cancel
        // result; the page is then answered cb(1), and a dialog shows.
        start(WXEntryActivity.class).onResp(resp);
        pass(50);
        assertEquals("javascript:cb(1)", shadowOf((WebView) web.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // redirect with key orderInfo opens the order detail screen, which shows the order still
        // awaiting payment.
        js(web, "redirect", "{\"key\":\"orderInfo\",\"order_uid\":\"" + uid + "\"}");
        OrderDetailActivity detail = start(OrderDetailActivity.class, nextStarted());
        waitFor(() -> text(detail, R.id.text_order_status).length() > 0);
        assertEquals("待支付", text(detail, R.id.text_order_status));
        // After recreation, the camera path must still answer with the address of an uploaded
        // file.
        assertTrue(photoAfterRecreate(c).startsWith("javascript:cb(0,'" + server.baseUrl() + "/files/"));
    }

    @Test
    public void activityPageAnswersToken() throws Exception {
        owner(0);
        // The ACTIVITY broadcast opens the title-less web screen instead.
        app.sendBroadcast(new Intent("ACTIVITY").setPackage(app.getPackageName()));
        pass(50);
        H5WebNoTitleViewActivity web = start(H5WebNoTitleViewActivity.class, nextStarted());
        assertEquals("javascript:cb(0,'" + LSSpUtil.get("login_token", "") + "')", js(web, "getAppToken", "{}"));
        linksLeaveForOtherSites(web, "https://activity.example/#/news");
    }

    @Test
    public void thirdPartyPageUploadsAnImageAndShowsIt() throws Exception {
        owner(0);
        // Built with a controller, as in the repair test, so that it can be recreated later; the
        // page given is a third-party address.
        ActivityController<MineWebActivity> c = Robolectric.buildActivity(MineWebActivity.class,
                new Intent(app, MineWebActivity.class).putExtra("url", "http://shop.example/")).setup();
        MineWebActivity web = c.get();
        js(web, "uploadImage", "{}");
        // Item 0 opens the image picker; until its result comes back the page gets no answer, and
        // its last URL is still the page itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pass(50);
        assertEquals("http://shop.example/", shadowOf((WebView) web.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl());
        File f = new File(app.getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the picker with the written file under select_result, as the picker would.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(f.getPath()))));
        WebView page = (WebView) web.findViewById(R.id.user_agreement_webview);
        waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:cb(0,"));
        // Strips the javascript:cb(0,'...') wrapper to leave the uploaded file's address.
        String url = shadowOf(page).getLastLoadedUrl().replaceAll("javascript:cb\\(0,'(.*)'\\)", "$1");
        assertTrue(url.startsWith(server.baseUrl() + "/files/"));
        linksLeaveForOtherSites(web, "http://shop.example/list");
        // 拍照: the camera app writes its picture to the output the screen asked for, and that picture is uploaded,
        // though the screen was recreated meanwhile.
        assertTrue(photoAfterRecreate(c).startsWith("javascript:cb(0,'" + server.baseUrl() + "/files/"));
        // PhotoActivity shows the local image named by imgPath; the drawable is set once loading
        // finishes.
        PhotoActivity photo = start(PhotoActivity.class, new Intent(app, PhotoActivity.class).putExtra("imgPath", f.getPath()));
        ImageView view = (ImageView) photo.findViewById(R.id.photo_view);
        waitFor(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
    }
}
