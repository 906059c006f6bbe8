/*
 * Phone-and-SMS-code login screen. The phone watcher reformats input as "xxx xxxx xxxx", and both
 * watchers enable login only for a 13-character phone starting with 1 plus a 4-character code.
 * Getting a code starts a 60-second countdown alongside the request. Logging in posts the stripped
 * phone, the code and device details, then stores the returned user, token, MQTT and SIP settings,
 * sets the authorization header and opens the main screen. EventBus delivers the picked country
 * code and a close event, and first use shows a privacy dialog that must be accepted to stay.
 */
package com.brimetix.littlesnail.login;

import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.brimetix.littlesnail.LockFragments;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.login.beans.LoginInfo;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.mqtt.MqttServiceStarter;
import com.brimetix.littlesnail.others.MainDataCache;
import com.brimetix.littlesnail.uimine.UserAgreementActivity;
import com.brimetix.littlesnail.uimine.UserPrivacyActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private TextView phoneErrorText;
    private EditText passwordEdit;
    private TextView getCodeText;
    private TextView passwordErrorText;
    private TextView loginButton;
    private TextView userAgreementText;
    private LinearLayout codeLayout;
    private LinearLayout phoneLayout;
    /**
     * Last phone text read: getVerificationCode keeps its spaces, while requestLogin strips them.
     */
    private String phone;

    //验证码倒计时
    private CountDownTimer countDownTimer;

    /**
     * Sent as "package" with the code and login requests; it is empty until initListener sets it.
     */
    private String packageName = "";
    private ImageView testImage;
    private TextView countryCodeText;
    private View countryCodeLine;
    private TextView userPrivacyText;
    private TextView tagText;

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initView() {
        setContentView(R.layout.sign_activity_login);

        testImage = (ImageView) findViewById(R.id.img_test);
    }

    @Override
    public void initData() {
        tagText = (TextView)findViewById(R.id.tv_tag);
        phoneLayout = (LinearLayout) findViewById(R.id.layout_phone_bg);
        countryCodeText = (TextView) findViewById(R.id.tv_country_code);
        countryCodeLine = findViewById(R.id.tv_country_code_line);
        phoneEdit = (EditText) findViewById(R.id.ed_login_phone);
        phoneErrorText = (TextView) findViewById(R.id.text_login_phone_error);
        passwordEdit = (EditText) findViewById(R.id.ed_login_pwd);
        getCodeText = (TextView) findViewById(R.id.text_login_get_code);
        passwordErrorText = (TextView) findViewById(R.id.text_login_error);
        loginButton = (TextView) findViewById(R.id.btn_login);
        userAgreementText = (TextView) findViewById(R.id.text_user_agreement);
        codeLayout = (LinearLayout) findViewById(R.id.layout_code_bg);
        userPrivacyText = (TextView) findViewById(R.id.text_user_privacy);
        //登录按钮默认不可点击
        loginButton.setEnabled(false);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text returns before any formatting or error reset, with the button off.
                if (s == null || s.length() == 0) {
                    loginButton.setEnabled(false);
                    return;
                }
                // 手机号码格式第3个号后加空格
                // xxx xxxx xxxx
                phoneErrorText.setVisibility(View.INVISIBLE);
                // Any non-empty edit clears the phone error text and red border before
                // reformatting.
                phoneLayout.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));
                StringBuilder sb = new StringBuilder();
                // Drops every space except those at indices 3 and 8, and puts a space before the
                // 4th and 9th kept characters; "13812345678" becomes "138 1234 5678", 13
                // characters.
                for (int i = 0; i < s.length(); i++) {
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9)) {
                            if (sb.charAt(sb.length() - 1) != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }

                        }
                    }

                }

                // setText below re-enters this watcher, but the rewritten text already matches its
                // own formatting, so the second pass skips this block and the recursion stops.
                if (!sb.toString().equals(s.toString())) {
                    // This keeps the cursor after the typed character and past any inserted space.
                    // For example, typing "1" into "138" gives start 3, before 0 and sb "138 1",
                    // so the cursor goes to 5. A space dropped at the end leaves it at the end.
                    int index = start + 1;
                    if (start < sb.length() && sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            // For a deletion, here and in the before == 1 branch below, the cursor
                            // ends at start, where the removed character was.
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }

                    phoneEdit.setText(sb.toString());
                    // Clamped because the rewritten text can be shorter than the computed index.
                    phoneEdit.setSelection(Math.min(index, sb.length()));
                }


                String password = passwordEdit.getText().toString();
                // The two literals differ, so only the else branch runs: login is enabled for a
                // formatted 13-character phone starting with 1 and a 4-character code.
                if (TextUtils.equals("greenvale", "stonebridge")) {
                    //使用手机长度
                    if (sb.length() >= 8 && password != null && password.length() == 4) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }

                } else {
                    if (password.length() == 4 && password != null && sb.length() == 13 && sb.toString().startsWith("1")) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }

                }


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // 检查密码键盘输入设置登录按钮可点击状态
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone text here still holds its spaces, so the 13-character check matches 11
                // digits such as "138 1234 5678".
                String phone = phoneEdit.getText().toString();
                passwordErrorText.setVisibility(View.INVISIBLE);
                codeLayout.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));

                // Same rule as the phone watcher, so the button state agrees whichever field
                // changed last.
                if (TextUtils.equals("greenvale", "stonebridge")) {
                    if (s.length() == 4 && phone != null && phone.length() >= 8) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    if (s.length() == 4 && phone != null && phone.length() == 13 && phone.startsWith("1")) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getCodeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        userPrivacyText.setOnClickListener(this);
        tagText.setVisibility(View.GONE);

        // Shown after the views are bound; it returns at once if the user has already agreed.
        showPrivacyDialog();
    }

    @Override
    public void initListener() {
        // Both conditions compare differing literals, so packageName is always "greenvale" and the
        // country code views are hidden. countryCodeText keeps whatever text the layout gives it.
        if (TextUtils.equals("greenvale", "xiaowo")) {
            packageName = "littlesnail";
        } else {
            packageName = "greenvale".toLowerCase();
        }
        if (TextUtils.equals("greenvale", "stonebridge")) {
            //直接初始化为马来西亚国家码
            countryCodeText.setText("+60");
            LSSpUtil.put("sp_language", "en");
        } else {
            countryCodeText.setVisibility(View.GONE);
            countryCodeLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.text_login_get_code:
                getVerificationCode();
                break;
            case R.id.text_user_agreement:
                openActivity(UserAgreementActivity.class);
                break;
            case R.id.text_user_privacy:
                openActivity(UserPrivacyActivity.class);
                break;
            case R.id.tv_country_code:
                openActivity(CountryCodeActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        // Disabled at once to stop repeat taps; it is re-enabled on invalid input, when the
        // countdown finishes, or one second after a failed request.
        getCodeText.setEnabled(false);

        phone = phoneEdit.getText().toString();
        // Only a length of at least 8 is checked, spaces included, so "138 1234" passes; spaces
        // are stripped before sending.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 8) {
            phoneErrorText.setVisibility(View.INVISIBLE);
            phoneLayout.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));
            sendVerificationCode(phone.replaceAll(" ", ""));
        } else {
            phoneErrorText.setVisibility(View.VISIBLE);
            // Invalid input shows the error text and a red border, and re-enables the button.
            phoneLayout.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray_red));
            getCodeText.setEnabled(true);
        }


    }

    /**
     * 发送验证码
     */
    public void sendVerificationCode(String phone) {
        getCodeText.setTextColor(getResources().getColor(R.color.gray_ae));
        // 60-second countdown ticking each second; integer division turns 45300 ms left into "45"
        // followed by the resend text.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeText.setText(millisUntilFinished / 1000 + getString(R.string.resend));
            }

            @Override
            public void onFinish() {
                getCodeText.setEnabled(true);
                getCodeText.setTextColor(getResources().getColor(R.color.btn_blue));
                getCodeText.setText(getResources().getString(R.string.login_code_get));
            }
        };
        // Started before the request so the countdown shows while the request is in flight.
        countDownTimer.start();

        String countryCode = countryCodeText.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("package", packageName);
        // The escaped regex removes the plus sign, so "+60" is sent as "60".
        map.put("country_code", countryCode.replaceAll("\\+", ""));
        requestGet(UrlConstants.getUrlLoginCode(), map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(Object tag, int id, String data) {
                onVerificationCodeSent(tag, id, data);
            }

            // Success only shows a confirmation; the button stays disabled until the countdown
            // ends.
            public void onVerificationCodeSent(Object tag, int id, String data) {
                LogUtil.e("onSuccess", data);
                showLoadingDialog(getResString(R.string.vcode_send_succ), R.drawable.log_in_ok_icon);
            }

            @Override
            public void onFail(Object tag, int id, String error) {
                LogUtil.e("onFail");
                showLoadingDialog(error, R.drawable.log_in_no_icon);
                // Cancelling stops onFinish from running, so the delayed runnable restores the
                // button one second later instead.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getCodeText != null) {
                            getCodeText.setEnabled(true);
                            // Restores the same enabled, blue, get-code state that onFinish sets.
                            getCodeText.setTextColor(getResources().getColor(R.color.btn_blue));
                            getCodeText.setText(getResources().getString(R.string.login_code_get));
                        }
                    }
                }, 1000);

            }
        });
    }

    /**
     * 尝试登录
     */
    private void attemptLogin() {
        // Disabled during the attempt to block repeat submits; re-enabled on an invalid code or a
        // failed login.
        loginButton.setEnabled(false);

        String code = passwordEdit.getText().toString();
        // The code must be exactly 4 characters; anything else marks the code field red.
        if (!TextUtils.isEmpty(code) && code.length() == 4) {
            passwordErrorText.setVisibility(View.INVISIBLE);
            codeLayout.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));
            requestLogin(code);
        } else {
            passwordErrorText.setVisibility(View.VISIBLE);
            codeLayout.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray_red));
            loginButton.setEnabled(true);
        }
    }

    private void requestLogin(String code) {
        // The loading indicator stays up until login fails or the next screen is opened.
        LoadingUtil.show(LoginActivity.this, "");
        phone = phoneEdit.getText().toString();
        // Spaces added by the formatter are removed, so "138 1234 5678" is sent as "13812345678".
        phone = phone.replaceAll(" ", "");
        String countryCode = countryCodeText.getText().toString();

        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("country_code", countryCode.replaceAll("\\+", ""));//去掉+号
        // ANDROID_ID serves as the device identifier.
        map.put("client_guid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)); //设备标识
        map.put("client_app_version", "" + AppUtils.getAppVersionCode());
        map.put("client_platform", "ANDROID");
        map.put("package", packageName);
        map.put("client_mobile", Build.BRAND + "_" + ZghlUtil.getModel());
        map.put("client_android_version", "" + Build.VERSION.SDK_INT);

        LogUtil.d("test","URL_LOGIN:" + UrlConstants.getUrlLogin());
        requestPost(UrlConstants.getUrlLogin(), map, new HttpCallBack<LoginInfo>() {
            @Override
            public void onSuccess(Object tag, int id, LoginInfo data) {
                onLoginSuccess(tag, id, data);
            }

            // Reads the stored phone before saveLoginInfo overwrites it. A different account, or a
            // first login with nothing stored, clears the saved key_normal_blue setting; the login
            // flag is then set and the response saved.
            public void onLoginSuccess(Object tag, int id, LoginInfo data) {
                //如果重新登录了不同的账号，则清除之前保存的灯设置
                //取出上次保存的手机号
                if (!TextUtils.equals((String)LSSpUtil.get("user_phone",""),data.getUser().getUser_phone())){
                    LSSpUtil.put("key_normal_blue","");//蓝灯
                }
                //保存登录状态
                LSSpUtil.put("sp_islogin", true);//登录态
                LogUtil.e("onSuccess", "login success");
                saveLoginInfo(data);
                // The token is read back after saveLoginInfo stored it. A non-empty token becomes
                // "Bearer " plus the token, while an empty one sets the header to an empty string.
                String loginTokenAll = (String) LSSpUtil.get("login_token", "");
                if (!TextUtils.isEmpty(loginTokenAll)) {
                    loginTokenAll = "Bearer " + loginTokenAll;
                }
                //认证头
                OkHttpUtil.getInstance().setHeadAPP("authorization", loginTokenAll);


                OSUtils.getRomType();

                // The literals differ, so this always takes the else branch: dismiss loading, open
                // MainActivity and finish.
                if (TextUtils.equals("greenvale","brightway")){
                    //先获取主界面数据再进入
                    fetchMainData();
                }else{
                    LoadingUtil.dismiss();
                    openActivity(MainActivity.class);
                    finish();
                }



            }

            @Override
            public void onFail(Object tag, int id, String error) {
                LogUtil.e("onFail");
                // Failure dismisses the loading indicator, shows the error and re-enables login so
                // the user can retry.
                LoadingUtil.dismiss();
                showLoadingDialog(error, R.drawable.log_in_no_icon);
                loginButton.setEnabled(true);
            }
        });
    }

    /**
     * Copies the user, token, ad token, MQTT and SIP fields into LSSpUtil; the token must be
     * stored before onLoginSuccess reads it back. It expects getUser, getMqtt and getSip to be
     * non-null, since each is dereferenced directly.
     */
    private void saveLoginInfo(LoginInfo data) {
        LSSpUtil.put("uid", data.getUser().getUid());
        LSSpUtil.put("user_phone", data.getUser().getUser_phone());
        LSSpUtil.put("user_realname", data.getUser().getUser_realname());
        LSSpUtil.put("user_nickname", data.getUser().getUser_nickname());
        LSSpUtil.put("login_token", data.getToken());
        LSSpUtil.put("ad_token",data.getAdToken());

        //登录成功后返回MQTT的信息
        LSSpUtil.put("mqtt_ip", data.getMqtt().getIp());
        LSSpUtil.put("mqtt_port", data.getMqtt().getPort());
        LSSpUtil.put("mqtt_username", data.getMqtt().getUsername());
        LSSpUtil.put("mqtt_password", data.getMqtt().getPassword());

        LSSpUtil.put("sip_ip", data.getSip().getIp());
        LSSpUtil.put("sip_port", data.getSip().getPort());
        LSSpUtil.put("sip_password", data.getSip().getPassword());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the timer from updating getCodeText after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Runs on the main thread. Code 10007 closes this screen; a country code event casts its data
     * to Integer and shows it with a plus sign, so 60 becomes "+60".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventBusBean) {
        switch (eventBusBean.getCode()) {
            case 10007:
                finish();
                break;
            case ZgUIEventConstants.EVENT_COUNTRY_CODE://国家码选择
                int countryCode = (Integer) eventBusBean.getData();
                countryCodeText.setText("+" + countryCode);
                break;
            default:
                break;

        }

    }

    /**
     * 用户首次登录显示用户协议
     */
    private void showPrivacyDialog() {
        // The acceptance flag lives in the "debug_sp" store; once it is true the dialog never
        // appears again.
        if ((Boolean) LSSpUtil.get("user_privacy_state", false, "debug_sp")) {
            return;
        }

        final android.support.design.widget.BottomSheetDialog dialog = new android.support.design.widget.BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_user_privacy);
        // Not cancelable, so only the agree or decline buttons close it.
        dialog.setCancelable(false);
        CheckBox agreeCb = (CheckBox) dialog.findViewById(R.id.cb_privacy);
        TextView userPrivacyText = (TextView) dialog.findViewById(R.id.text_privacy);
        final TextView agreeText = (TextView) dialog.findViewById(R.id.btn_agree);
        // The agree button mirrors the checkbox state, starting from its initial value.
        agreeText.setEnabled(agreeCb.isChecked());

        agreeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreeText.setEnabled(true);
                } else {
                    agreeText.setEnabled(false);
                }
            }
        });

        userPrivacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(UserPrivacyActivity.class);
            }
        });

        dialog.findViewById(R.id.btn_not_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes both the dialog and the login screen.
                dialog.dismiss();
                finish();
            }
        });
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before dismissing so later launches skip the dialog.
                LSSpUtil.put("user_privacy_state", true, "debug_sp");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 获取主界面信息
     */
    private void fetchMainData() {
        // Loads main screen data with the app version; only success caches it. Both success and
        // failure dismiss loading, open the main page, start the MQTT service and finish this
        // screen.
        Map<String, String> map = new HashMap<>();
        map.put("client_app_version", "" + AppUtils.getAppVersionCode());
        requestGet(UrlConstants.getUrlMainFreshDate(), map, new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object tag, int id, MainData data) {
                onMainDataLoaded(tag, id, data);
            }

            public void onMainDataLoaded(Object tag, int id, MainData data) {
                //缓存数据
                MainDataCache.save(data);

                LoadingUtil.dismiss();
                // The main page opens and the MQTT service starts before this screen finishes, the
                // same order as the failure path.
                LockFragments.openMainPage(LoginActivity.this);
                MqttServiceStarter.start();
                finish();
            }

            @Override
            public void onFail(Object tag, int id, String error) {
                LoadingUtil.dismiss();
                LockFragments.openMainPage(LoginActivity.this);
                MqttServiceStarter.start();
                finish();
            }
        });
    }
}
