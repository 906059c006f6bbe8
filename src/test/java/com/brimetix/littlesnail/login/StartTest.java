/*
 * Walks the launch path. SplashActivity chooses between the guide, login and home based on saved
 * preferences; WelcomeActivity's skip leads to login; LoginActivity opens a privacy dialog whose
 * agree button stays disabled until the checkbox is ticked. Each step takes the next started
 * intent and starts that activity from it, so the chain also checks what each screen puts in its
 * intent.
 */
package com.brimetix.littlesnail.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brimetix.littlesnail.AppTest;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.MainActivity;
import com.fenlanor.core.utils.LSSpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, the first-run guide, the login form with its privacy dialog; a saved login goes home. */
public class StartTest extends AppTest {
    @Test
    public void firstRunShowsSplashGuideThenLoginWithPrivacyDialog() throws Exception {
        start(SplashActivity.class);
        // Lets the splash delay run out; on a first run the splash then starts the guide.
        pass(1600);
        Intent guide = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());

        WelcomeActivity welcome = start(WelcomeActivity.class, guide);
        tap(welcome, R.id.tv_jump);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        start(LoginActivity.class, login);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TextView agree = privacy.findViewById(R.id.btn_agree);
        assertFalse(agree.isEnabled());
        privacy.findViewById(R.id.cb_privacy).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertFalse(privacy.isShowing());
        // The agreement is stored under user_privacy_state in the debug_sp store, not in the
        // default store.
        assertEquals(true, LSSpUtil.get("user_privacy_state", false, "debug_sp"));
    }

    @Test
    public void savedLoginGoesStraightHome() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        logIn("13800002222");
        // Drains every intent queued by the first splash and the login, so the intent checked
        // below can only come from the second splash.
        while (nextStarted() != null) { }
        start(SplashActivity.class);
        pass(100);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anUpgradeAsksForTheLoginAgain() throws Exception {
        // A stored version code one below the current one marks this launch as an upgrade. Even
        // with sp_islogin set to true, the splash sends the user to login and resets the flag to
        // false.
        LSSpUtil.put("sp_version_code", com.fenlanor.core.utils.AppUtils.getAppVersionCode() - 1);
        LSSpUtil.put("sp_islogin", true);
        start(SplashActivity.class);
        pass(100);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(false, LSSpUtil.get("sp_islogin", true));
    }
}
