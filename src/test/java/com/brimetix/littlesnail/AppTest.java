package com.brimetix.littlesnail;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brimetix.littlesnail.login.LoginActivity;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.utils.LSSpUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/**
 * Base of the app's tests: the server stand-in on 127.0.0.1 with the app's own base_url setting pointed at it (as
 * DebugActivity does), and the steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(0).start();
        app = RuntimeEnvironment.getApplication();
        LSSpUtil.put("base_url", server.baseUrl(), UrlConstants.SP_BASE_URL);
        UrlConstants.initBaseUrl(false, "https://api.example");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (clock and real time) until the condition holds, for 30 s at most. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of clock time pass on the main looper. */
    protected void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A request to the stand-in with the app's token, as the app sends it (the back office ignores it); the body. */
    protected String request(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("authorization", "Bearer " + LSSpUtil.get("login_token", ""));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** The next activity started by anything since the last call, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
    }

    /** Logs in through LoginActivity as a user would (privacy consent, phone, SMS code, login). */
    protected LoginActivity logIn(String phone) throws InterruptedException {
        LoginActivity login = start(LoginActivity.class);
        View agree = ShadowDialog.getLatestDialog().findViewById(R.id.cb_privacy);
        agree.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        type(login, R.id.ed_login_phone, phone);
        tap(login, R.id.text_login_get_code);
        waitFor(() -> server.lastSms(phone) != null);
        type(login, R.id.ed_login_pwd, server.lastSms(phone));
        tap(login, R.id.btn_login);
        waitFor(() -> Boolean.TRUE.equals(LSSpUtil.get("sp_islogin", false)) && login.isFinishing());
        return login;
    }
}
