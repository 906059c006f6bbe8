/*
 * Base for the app's screens. onCreate hides the title bar, creates a Handler on the current
 * thread, optionally registers with EventBus and a home-key receiver, then calls the subclass's
 * initView, initData and initListener in that order. onDestroy undoes those registrations, closes
 * loading indicators and cancels HTTP requests tagged with this activity. Requests go through
 * sendRequest, which adds a bearer token read from LSSpUtil under login_token and shows a toast on
 * failure. A touch outside a focused EditText hides the keyboard.
 */
package com.fenlanor.core.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenlanor.core.R;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.HttpCallBackForFail;
import com.fenlanor.core.http.HttpCode;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingDialogUtil;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.others.ToastUtil;
import com.fenlanor.core.utils.LSSpUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Same object as this, set in onCreate before the init hooks run, so the hooks and delayed
     * runnables can use it.
     */
    protected Activity activity;
    public Handler mainHandler;
    /**
     * True between onResume and onPause, so callers can check whether the screen is in the
     * foreground.
     */
    public boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before initView runs, because window features must be set before content is
        // added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        mainHandler = new Handler();
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
        if (isHomeReceiverEnabled()) {
            homeReceiver = new HomeReceiver(this);
            homeReceiver.register();
        }
        activity = this;
        // A subclass that returns false from isInitEnabled gets none of the three hook calls.
        if (isInitEnabled()) {
            initView();
            initData();
            initListener();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to Umeng analytics and is paired with the call in onPause.
        MobclickAgent.onResume(this);
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        resumed = false;
    }

    public boolean isInitEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The enable checks are read again here, so overrides should return a constant value for
        // each register to meet its unregister.
        if (isHomeReceiverEnabled() && homeReceiver != null) {
            homeReceiver.unregister();
        }
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        //关闭加载框
        LoadingDialogUtil.closeDialog();
        LoadingUtil.dismiss();
        // Drops any messages with what code 0 still queued on mainHandler.
        mainHandler.removeMessages(0);
        //取消请求
        OkHttpUtil.getInstance().cancelTag(this);
    }

    @Override
    public Resources getResources() {
        // Each resource lookup applies a default Configuration (font scale 1 among its values), so
        // resources ignore the user's system settings such as text size.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    public void finishActivity() {
        this.finish();
    }


    public void showToast(String content) {
        Toast.makeText(this,  content, Toast.LENGTH_SHORT).show();
    }


    private HomeReceiver homeReceiver;

    public boolean isHomeReceiverEnabled() {
        return false;
    }

    /**
     * 监听Home键，按下时关闭页面
     */
    public class HomeReceiver extends BroadcastReceiver {
        /**
         * These are the extra key and the reason values carried by ACTION_CLOSE_SYSTEM_DIALOGS;
         * only homeKeyValue leads to an action.
         */
        String reasonKey = "reason";
        String homeKeyValue = "homekey";
        String recentAppsValue = "recentapps";
        private Context context;

        public HomeReceiver(Context context) {
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    // A home press finishes the hosting activity; the recent-apps reason and any
                    // other reason are ignored.
                    BaseActivity.this.finishActivity();
                } else if (TextUtils.equals(reason, recentAppsValue)) {
                    //最近任务键不做处理
                }
            }
        }

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Registers on the context given to the constructor, which onCreate passes as the
            // activity itself; unregister uses the same context.
            context.registerReceiver(this, intentFilter);
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    /**
     * Shows the dialog, then closes it after 1000 ms through mainHandler unless the activity is
     * finishing by then, in which case onDestroy closes it.
     */
    public void showLoadingDialog(String loadtext, int iconRes) {
        LoadingDialogUtil.showDialog(this, loadtext, iconRes, this);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    LoadingDialogUtil.closeDialog();
                }
            }
        }, 1000);
    }

    public void openActivity(Class<?> pClass) {
        startActivity(new Intent(this, pClass));
    }

    public void openActivityWithExtra(Class<?> pClass, String extra_key, String extraData) {
        Intent intent = new Intent(this, pClass);
        intent.putExtra(extra_key, extraData);
        startActivity(intent);
    }

    public boolean isEventBusEnabled() {
        return false;
    }


    //------------------------------获取资源相关------------------------
    public String getResString(int resID) {
        return getResources().getString(resID);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed to super afterwards, so
        // hiding the keyboard never swallows the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {
                hideSoftKeyboard(view.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v == null || !(v instanceof EditText)) {
            return false;
        }

        int[] leftTop = {0, 0};
        // 获取输入框当前的location位置
        v.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();

        // Bounds are strict, so a touch exactly on an edge counts as outside. Example: an EditText
        // at (40,200) sized 300x50 gives right 340 and bottom 250; a touch at (100,220) is inside
        // and keeps the keyboard, while one at (100,260) hides it.
        if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
            return false;
        }

        return true;
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The four wrappers pass method codes 0 to 3 (get, post, put, delete) to sendRequest.
     */
    public <T> void requestGet(String url, Map<String, String> mapAll, HttpCallBack<T> callBack) {
        sendRequest(0, url, mapAll, callBack);
    }

    public <T> void requestPost(String url, Map<String, String> mapAll, HttpCallBack<T> callBack) {
        sendRequest(1, url, mapAll, callBack);
    }

    public <T> void requestPut(String url, Map<String, String> mapAll, HttpCallBack<T> callBack) {
        sendRequest(2, url, mapAll, callBack);
    }

    public <T> void requestDelete(String url, Map<String, String> mapAll, HttpCallBack<T> callBack) {
        sendRequest(3, url, mapAll, callBack);
    }

    public <T> void sendRequest(int type, String url, Map<String, String> mapAll, HttpCallBack<T> callBack) {
        // With no saved token the header is just "Bearer"; with token abc it becomes "Bearer abc".
        String authorization = "Bearer";
        String saveToken = (String) LSSpUtil.get("login_token", "");
        if (!TextUtils.isEmpty(saveToken)) {
            authorization = authorization + " " + saveToken;
        }
        // The header is set on the shared OkHttpUtil instance just before this request, so it
        // carries the token saved at the moment of the call.
        OkHttpUtil.getInstance().setHeadAPP("authorization", authorization);
        OkHttpUtil.getInstance().request(this, type, UrlConstants.getJNcryptor(),
                url, mapAll, callBack, new HttpCallBackForFail() {
                    @Override
                    public void onFail(Object tag, int code, String msg, int ret) {
                        // ret equals NO_NETWORK (-1) when nothing was sent, which shows the
                        // no-network message; any other failure shows the busy message.
                        if (ret == HttpCode.NO_NETWORK) {
                            ToastUtil.showToast(BaseActivity.this, getResString(R.string.netnot_use));
                        } else {
                            ToastUtil.showToast(BaseActivity.this, getResString(R.string.net_busy));
                        }
                    }
                });
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Devices at KitKat (API 19) or lower get 0. Newer ones read the platform's
        // status_bar_height dimension in pixels, which also gives 0 if the id is not found.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
}
