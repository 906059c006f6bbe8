/*
 * Runs the login screen through the AppTest helpers: it types a phone number and code, taps views,
 * then checks the saved preferences and which activity starts next. One test runs a full login and
 * checks the stored phone, token and broker address. The others check when the login button is
 * enabled, the error for a short phone number, and a code the server rejects.
 */
package com.brimetix.littlesnail.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.MainActivity;
import com.fenlanor.core.utils.LSSpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging in by phone and SMS code against the server stand-in. */
public class LoginTest extends AppTest {
    @Test
    public void loginWithTheSmsCodeSavesTheAccountAndOpensHome() throws Exception {
        // logIn returns the LoginActivity it used; a finishing screen plus a MainActivity intent
        // is what a successful login looks like here.
        LoginActivity login = logIn("13800001111");
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("13800001111", LSSpUtil.get("user_phone", ""));
        assertFalse(((String) LSSpUtil.get("login_token", "")).isEmpty());
        assertEquals("127.0.0.1", LSSpUtil.get("mqtt_ip", ""));
    }

    @Test
    public void loginButtonWaitsForAWholePhoneAndFourDigitCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        View button = login.findViewById(R.id.btn_login);
        EditText phone = login.findViewById(R.id.ed_login_phone);
        type(login, R.id.ed_login_phone, "13812");
        phone.append(" "); // a space typed at the end is dropped
        // The field groups the digits with a space after the first three, so typing 13812 shows
        // 138 12, and the appended trailing space leaves no trace.
        assertEquals("138 12", phone.getText().toString());
        type(login, R.id.ed_login_phone, "13800001111");
        type(login, R.id.ed_login_pwd, "123");
        assertFalse(button.isEnabled());
        type(login, R.id.ed_login_pwd, "1234");
        assertTrue(button.isEnabled());
        // A ten-digit number starting with 2 is not accepted as a whole phone, so the button turns
        // off again even though the four-digit code is still in place.
        type(login, R.id.ed_login_phone, "2380000111");
        assertFalse(button.isEnabled());
    }

    @Test
    public void shortPhoneGetsNoCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ed_login_phone, "1380");
        tap(login, R.id.text_login_get_code);
        // After the pause the error view is visible, and the server has recorded no SMS for the
        // short number.
        pass(500);
        assertEquals(View.VISIBLE, login.findViewById(R.id.text_login_phone_error).getVisibility());
        assertNull(server.lastSms("1380"));
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStaysOnLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ed_login_phone, "13800003333");
        tap(login, R.id.text_login_get_code);
        waitFor(() -> server.lastSms("13800003333") != null);
        // Picks a code that cannot match the one sent: 0000, or 1111 when the real code happens to
        // be 0000.
        String wrong = server.lastSms("13800003333").equals("0000") ? "1111" : "0000";
        type(login, R.id.ed_login_pwd, wrong);
        tap(login, R.id.btn_login);
        // The button becomes enabled again once the reply has been handled, which marks the end of
        // the attempt.
        waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(login.isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(Boolean.TRUE.equals(LSSpUtil.get("sp_islogin", false)));
    }
}
