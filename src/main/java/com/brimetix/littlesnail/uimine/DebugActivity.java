/*
 * Debug screen for switching the server address among four environments. initListener checks the
 * radio button that matches the current UrlConstants.BASE_URL, and onCheckedChanged records the
 * chosen address in url. The complete button wipes stored preferences, posts a logout event, saves
 * url under "base_url" in the "debug_sp" store and reloads the base address before closing.
 */
package com.brimetix.littlesnail.uimine;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DebugActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg_debug;
    private RadioButton rb_debug_pre;
    private RadioButton rb_debug_dev;
    private RadioButton rb_debug_test;
    private RadioButton rb_debug_release;

    /**
     * Address chosen in the radio group. It stays empty until onCheckedChanged fires, and whatever
     * it holds when complete is pressed is what gets saved.
     */
    private String url = "";
    private String currentUrl = "";

    private Button completeButton;

    @Override
    public void initView() {
        setContentView(R.layout.activity_debug);
    }

    @Override
    public void initData() {
        completeButton = (Button) findViewById(R.id.btn_debug_complete);
        rg_debug = (RadioGroup) findViewById(R.id.rg_debug);
        rb_debug_pre = (RadioButton) findViewById(R.id.rb_debug_pre);
        rb_debug_dev = (RadioButton) findViewById(R.id.rb_debug_dev);
        rb_debug_test = (RadioButton) findViewById(R.id.rb_debug_test);
        rb_debug_release = (RadioButton) findViewById(R.id.rb_debug_release);
        completeButton.setOnClickListener(this);
        rg_debug.setOnCheckedChangeListener(this);
    }

    @Override
    public void initListener() {
        // A button is checked only when the base address matches one of the four known addresses,
        // ignoring case. Any other address leaves the group unchecked.
        currentUrl = UrlConstants.BASE_URL;
        if ("http://pre.api.example".equalsIgnoreCase(currentUrl)) {
            rb_debug_pre.setChecked(true);
        }
        else if ("http://dev.api.example".equalsIgnoreCase(currentUrl)) {
            rb_debug_dev.setChecked(true);
        }
        else if ("http://test.api.example".equalsIgnoreCase(currentUrl)) {
            rb_debug_test.setChecked(true);
        }
        else if ("https://api.example".equalsIgnoreCase(currentUrl)) {
            rb_debug_release.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_debug_complete) {

            // All stored preferences are cleared first, then the app version code is written back
            // so it is kept across the wipe. The logout event is posted before the new address is
            // saved.
            LSSpUtil.clearAll();
            LSSpUtil.put("sp_version_code", AppUtils.getAppVersionCode());

            EventBusBean<String> logout = new EventBusBean<>(0, ZgUIEventConstants.EVENT_LONGIN_OUT, "");
            EventBus.getDefault().post(logout);

            // The chosen address goes to its own "debug_sp" store, written after clearAll has run.
            String sp_name = "debug_sp";
            LSSpUtil.put("base_url", url, sp_name);

            // initBaseUrl reads the stored choice back, so the app uses it at once; the release
            // address is only the fallback when nothing was chosen.
            UrlConstants.initBaseUrl(false, "https://api.example");
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps each radio id to its environment address. An unknown id leaves url unchanged.
        switch (checkedId) {
            case R.id.rb_debug_pre:
                url = "http://pre.api.example";
                break;
            case R.id.rb_debug_dev:
                url = "http://dev.api.example";
                break;
            case R.id.rb_debug_test:
                url = "http://test.api.example";
                break;
            case R.id.rb_debug_release:
                url = "https://api.example";
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the screen on any bus event whose code is 10007.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean data) {
        int code = data.getCode();
        if (code == 10007) {
            finish();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
