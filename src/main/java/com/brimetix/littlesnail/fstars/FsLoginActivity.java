/*
 * Phone-number and SMS-code login screen. A watcher on the phone field rewrites the input into
 * "xxx xxxx xxxx" groups, and the login button is enabled only while that text is 13 characters
 * long, starts with "1", and the code is 4 characters. Requesting a code sends a GET with the
 * spaceless phone number, appPackage and the country code without "+", and starts a 60-second
 * resend countdown. Logging in sends a POST with the code and device details. On success it stores
 * the returned account, token, MQTT and SIP settings, sets the authorization header, opens
 * FsHomeActivity and finishes. EventBus events can close the screen or change the country code.
 */
package com.brimetix.littlesnail.fstars;

import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.OSUtils;
import com.fenlanor.core.utils.ZghlUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.login.CountryCodeActivity;
import com.brimetix.littlesnail.login.beans.LoginInfo;
import com.brimetix.littlesnail.uimine.UserAgreementActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FsLoginActivity extends BaseActivity implements View.OnClickListener {
    private CountDownTimer countDownTimer;
    private EditText phoneEdit;
    private TextView phoneErrorText;
    private EditText pwdEdit;
    private TextView getCodeText;
    private TextView loginErrorText;
    private TextView loginButton;
    private TextView agreementText;
    private String phoneNumber;
    private LinearLayout codeLayout;
    private LinearLayout phoneLayout;
    private TextView countryCodeText;
    private View countryCodeLine;
    private ImageView testImage;
    private TextView tagText;
    /**
     * Stays empty until initListener sets it; both requests send it as "package".
     */
    private String appPackage = "";

    @Override
    public void initView() {
        setContentView(R.layout.fs_activity_login);
        testImage = (ImageView) findViewById(R.id.img_test);
    }

    @Override
    public void initData() {
        tagText = (TextView) findViewById(R.id.tv_tag);
        phoneLayout = (LinearLayout) findViewById(R.id.layout_phone_bg);
        countryCodeText = (TextView) findViewById(R.id.tv_country_code);
        countryCodeLine = findViewById(R.id.tv_country_code_line);
        phoneEdit = (EditText) findViewById(R.id.ed_login_phone);
        phoneErrorText = (TextView) findViewById(R.id.text_login_phone_error);
        pwdEdit = (EditText) findViewById(R.id.ed_login_pwd);
        getCodeText = (TextView) findViewById(R.id.text_login_get_code);
        loginErrorText = (TextView) findViewById(R.id.text_login_error);
        loginButton = (TextView) findViewById(R.id.btn_login);
        agreementText = (TextView) findViewById(R.id.text_user_agreement);
        codeLayout = (LinearLayout) findViewById(R.id.layout_code_bg);

        // Starts disabled; only the two text watchers and the login flow turn it back on.
        loginButton.setEnabled(false);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field skips formatting and only turns the login button off.
                if (s == null || s.length() == 0) {
                    loginButton.setEnabled(false);
                    return;
                }
                phoneErrorText.setVisibility(View.INVISIBLE);

                // format the number as "xxx xxxx xxxx"
                StringBuilder sb = new StringBuilder();
                // Drops each space except at input indexes 3 and 8. After each append, when the
                // builder reaches length 4 or 9 and its last char is not a space, a space is
                // inserted before that char. Example: "13812345678" becomes "138 1" at the fourth
                // digit, then "138 1234 5" at the ninth character, and ends as "138 1234 5678" (13
                // chars).
                for (int i = 0; i < s.length(); i++) {
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9)
                                && sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
                // Rewriting only when the text changed is what stops recursion: setText fires this
                // watcher again, and that second pass finds the text already formatted.
                if (!sb.toString().equals(s.toString())) {
                    // Puts the cursor after the edit. It shifts one place where a space sits at
                    // the edit point, or where one character was deleted; a dropped space at the
                    // end leaves it at the end.
                    int index = start + 1;
                    // Example: typing "1" after "138" gives start 3, before 0, and sb "138 1". sb
                    // has a space at index 3, so index goes from 4 to 5, and the cursor lands
                    // after the new digit.
                    if (start < sb.length() && sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    phoneEdit.setText(sb.toString());
                    // The cursor is clamped so it never goes past the end of the rewritten text.
                    phoneEdit.setSelection(Math.min(index, sb.length()));
                }
                String pwd = pwdEdit.getText().toString();
                // A 13-character sb means 11 digits plus the two inserted spaces; the code must be
                // exactly 4 characters.
                if (pwd.length() == 4 && pwd != null && (sb.length() == 13) && sb.toString().startsWith("1")) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = phoneEdit.getText().toString();
                // Any edit to the code hides the earlier login error.
                loginErrorText.setVisibility(View.INVISIBLE);

                // Same enabling rule as the phone watcher, checked here from the code side; the
                // phone text is read already formatted.
                if (s.length() == 4 && phone != null && (phone.length() == 13) && phone.startsWith("1")) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getCodeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);

        tagText.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        appPackage = "fivestars";

        countryCodeText.setVisibility(View.GONE);
        countryCodeLine.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_login_get_code:
                onGetCodeClicked();
                break;
            case R.id.btn_login:
                onLoginClicked();
                break;
            case R.id.text_user_agreement:
                openActivity(UserAgreementActivity.class);
                break;
            case R.id.tv_country_code:
                openActivity(CountryCodeActivity.class);
                break;
        }
    }

    /**
     * The label is disabled at once to block repeat taps, and re-enabled if the check fails. The
     * check counts spaces, so "138 1234" (8 chars) passes. Spaces are stripped only when the
     * number is sent.
     */
    private void onGetCodeClicked() {
        getCodeText.setEnabled(false);
        phoneNumber = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 8) {
            phoneErrorText.setVisibility(View.VISIBLE);
            getCodeText.setEnabled(true);
            return;
        }
        phoneErrorText.setVisibility(View.INVISIBLE);
        requestLoginCode(phoneNumber.replaceAll(" ", ""));
    }


    public void requestLoginCode(String phone) {
        getCodeText.setTextColor(getResources().getColor(R.color.gray_ae));
        // The label stays disabled for 60 s, showing the seconds left each tick; onFinish restores
        // its color, text and clickability.
        countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeText.setText((millisUntilFinished / 1000) + getString(R.string.resend));
            }

            @Override
            public void onFinish() {
                getCodeText.setEnabled(true);
                getCodeText.setTextColor(getResources().getColor(R.color.btn_blue));
                getCodeText.setText(getResources().getString(R.string.login_code_get));
            }
        };
        // The countdown starts before the request, so it is visible while the request is in
        // flight; onFail cancels it.
        countDownTimer.start();

        String countryCode = countryCodeText.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("package", appPackage);
        // The backslash makes "+" a literal in the regex, so "+44" is sent as "44".
        params.put("country_code", countryCode.replaceAll("\\+", ""));

        requestGet(UrlConstants.getUrlLoginCode(), params, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int code, String response) {
                LogUtil.e("onSuccess", response);
                showLoadingDialog(getResString(R.string.vcode_send_succ), R.drawable.log_in_ok_icon);
            }

            @Override
            public void onFail(Object tag, int code, String response) {
                LogUtil.e("onFail");
                showLoadingDialog(response, R.drawable.log_in_no_icon);
                // Cancelling stops onFinish from running, so the label is restored here instead,
                // after a 1-second delay that leaves the error dialog in view first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getCodeText != null) {
                            getCodeText.setEnabled(true);
                            getCodeText.setTextColor(getResources().getColor(R.color.btn_blue));
                            getCodeText.setText(getResources().getString(R.string.login_code_get));
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Disabled against double submits; it is re-enabled when the code is invalid or when the
     * request fails, while success finishes the screen.
     */
    private void onLoginClicked() {
        loginButton.setEnabled(false);
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(pwd) || pwd.length() != 4) {
            loginErrorText.setVisibility(View.VISIBLE);
            loginButton.setEnabled(true);
        } else {
            loginErrorText.setVisibility(View.INVISIBLE);
            requestLogin(pwd);
        }
    }

    private void requestLogin(String pwd) {
        // Every path after this reaches LoadingUtil.dismiss in one of the two callbacks.
        LoadingUtil.show(this, "");
        phoneNumber = phoneEdit.getText().toString();
        phoneNumber = phoneNumber.replaceAll(" ", "");
        String countryCode = countryCodeText.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("code", pwd);
        params.put("country_code", countryCode.replaceAll("\\+", ""));
        // Device identity sent with the login: ANDROID_ID, app version code, SDK level, and brand
        // joined to model with "_".
        params.put("client_guid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("client_app_version", "" + AppUtils.getAppVersionCode());
        params.put("client_platform", "ANDROID");
        params.put("package", appPackage);
        params.put("client_mobile", Build.BRAND + "_" + ZghlUtil.getModel());
        params.put("client_android_version", "" + Build.VERSION.SDK_INT);
        requestPost(UrlConstants.getUrlLogin(), params, new HttpCallBack<LoginInfo>() {
            @Override
            public void onSuccess(Object tag, int code, LoginInfo response) {
                // This must run before saveLoginInfo overwrites "user_phone", or the stored and
                // returned phones would always match.
                if (!TextUtils.equals((String) LSSpUtil.get("user_phone", ""), response.getUser().getUser_phone())) {
                    // another user than the last one logged in: reset this flag
                    LSSpUtil.put("key_normal_blue", "");
                }
                LSSpUtil.put("sp_islogin", true);
                LogUtil.e("onSuccess");
                saveLoginInfo(response);
                // The token is read back from the value saveLoginInfo just stored. A non-empty
                // token gets the "Bearer " prefix; an empty one is set as an empty header value.
                String token = (String) LSSpUtil.get("login_token", "");
                if (!TextUtils.isEmpty(token)) {
                    token = "Bearer " + token;
                }
                OkHttpUtil.getInstance().setHeadAPP("authorization", token);

                LoadingUtil.dismiss();

                // The home screen opens and login finishes, so back does not return here.
                openActivity(FsHomeActivity.class);
                OSUtils.getRomType();
                finish();
            }

            @Override
            public void onFail(Object tag, int code, String response) {
                LogUtil.e("onFail");
                LoadingUtil.dismiss();
                showLoadingDialog(response, R.drawable.log_in_no_icon);
                loginButton.setEnabled(true);
            }
        });
    }

    /**
     * getUser, getMqtt and getSip must each return non-null, or this throws NullPointerException
     * after writing only some keys.
     */
    private void saveLoginInfo(LoginInfo loginEntity) {

        LSSpUtil.put("uid", loginEntity.getUser().getUid());
        LSSpUtil.put("user_phone", loginEntity.getUser().getUser_phone());
        LSSpUtil.put("user_realname", loginEntity.getUser().getUser_realname());
        LSSpUtil.put("user_nickname", loginEntity.getUser().getUser_nickname());
        LSSpUtil.put("login_token", loginEntity.getToken());
        LSSpUtil.put("ad_token", loginEntity.getAdToken());

        LSSpUtil.put("mqtt_ip", loginEntity.getMqtt().getIp());
        LSSpUtil.put("mqtt_port", loginEntity.getMqtt().getPort());
        LSSpUtil.put("mqtt_username", loginEntity.getMqtt().getUsername());
        LSSpUtil.put("mqtt_password", loginEntity.getMqtt().getPassword());


        LSSpUtil.put("sip_ip", loginEntity.getSip().getIp());
        LSSpUtil.put("sip_port", loginEntity.getSip().getPort());
        LSSpUtil.put("sip_password", loginEntity.getSip().getPassword());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating views after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        switch (event.getCode()) {
            case 10007:
                finish();
                break;
            case ZgUIEventConstants.EVENT_COUNTRY_CODE:
                // The data must be an Integer, or the cast throws; 44 is shown as "+44" and then
                // sent as "44" in later requests.
                int num = (int) event.getData();
                countryCodeText.setText("+" + num);
                break;
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
