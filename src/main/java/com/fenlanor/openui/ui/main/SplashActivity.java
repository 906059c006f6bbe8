/*
 * Splash screen that compares a stored version code with AppUtils.f() and checks the stored login
 * flag to route to LoginActivity or HomeActivity. On upgrade it can also wipe preferences. The new
 * version code is written only in onDestroy, so an upgrade is detected on every launch until this
 * activity has been destroyed once.
 */
package com.fenlanor.openui.ui.main;

import android.view.View;

import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.utils.AppUtils;
import com.fenlanor.openui.utils.ZGSpUtil;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private boolean isLoggedIn;
    private int     versionCode;
    private boolean skipDelay = false;
    private boolean resetOnUpgrade = false;
    protected boolean needsVersionSave = false;

    @Override
    public boolean hideStatusBar() {
        return true;
    }

    /**
     * Example: a stored code of 0 goes to login after 1500 ms. With stored 3 and current 5, login
     * opens at once if resetOnUpgrade is set or the user is logged out; otherwise home opens after
     * 1000 ms. Equal codes route with no delay.
     */
    private void decideNextScreen() {
        versionCode = AppUtils.f();
        int mSpVersionCode = (Integer) ZGSpUtil.get("sp_version_code", 0);
        isLoggedIn = (Boolean) ZGSpUtil.get("sp_islogin", Boolean.FALSE);
        if (mSpVersionCode < versionCode) {
            needsVersionSave = true;
            if (resetOnUpgrade) {
                // Clear stored preferences but keep privacy consent and city
                boolean state = (Boolean) ZGSpUtil.get("user_privacy_state", Boolean.FALSE);
                String city = (String) ZGSpUtil.get("def_city", "");
                ZGSpUtil.a();
                ZGSpUtil.l("user_privacy_state", state);
                ZGSpUtil.l("sp_islogin", Boolean.FALSE);
                ZGSpUtil.l("def_city", city);
                isLoggedIn = false;
            }
            if (mSpVersionCode == 0 || skipDelay) {
                goToLoginDelayed();
            } else {
                routeWithDelay(resetOnUpgrade, 1000);
            }
        } else {
            routeWithDelay(false, 0);
        }
    }

    private void routeWithDelay(boolean forceLogin, int delayMillis) {
        // The login path finishes the splash right away, while the home path relies on openHome to
        // finish it.
        if (forceLogin || !isLoggedIn) {
            openLogin();
            finish();
        } else if (delayMillis == 0) {
            openHome();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openHome();
                }
            }, (long) delayMillis);
        }
    }

    private void goToLoginDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openLoginFromSplash();
                finish();
            }
        }, 1500L);
    }

    public void openHome() {
        startAct(HomeActivity.class);
        finish();
    }

    public void openLogin() {
        startAct(LoginActivity.class);
    }

    public void openLoginFromSplash() {
        startAct(LoginActivity.class);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        decideNextScreen();
    }

    @Override
    public void onClick(View view) {
        // The skip button routes at once without forcing login.
        if (view.getId() == R.id.sp_jump_btn) {
            routeWithDelay(false, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set only when an upgrade was detected, so an unchanged version is not rewritten.
        if (needsVersionSave) {
            ZGSpUtil.l("sp_version_code", versionCode);
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_splash);
    }
}
