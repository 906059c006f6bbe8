/*
 * Hosts the main screen: it shows a cached home layout, refreshes it from the server, and rebuilds
 * the bottom tabs and their fragments from the returned lock and room state. initListener parses
 * the cached MainData and passes it to applyMainData, then calls refreshData, which saves the
 * server copy, syncs contacts and applies the data again. applyMainData fills the fragments list,
 * sets the roomBound flag and calls buildTabs, which creates one RadioButton per fragment with its
 * index as id. Tab clicks and builds both go through switchTab, which uses currentTab (-1 meaning
 * no known page) to decide what to hide and show. EventBus events handle server-pushed refreshes,
 * logout, push re-registration and dialogs.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.TabConfig;
import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.base.PhoneSyncTask;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.keep.MqttData;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.ContactsUtil;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.SpanUtils;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.jpush.ZgPushUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.LockFragments;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.LogoutDialog;
import com.brimetix.littlesnail.fstars.FsLoginActivity;
import com.brimetix.littlesnail.login.CountryCodeActivity;
import com.brimetix.littlesnail.login.LoginActivity;
import com.brimetix.littlesnail.main.beans.LocalPhone;
import com.brimetix.littlesnail.main.beans.LocalPhoneItem;
import com.brimetix.littlesnail.main.beans.LogoutMsg;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.mqtt.MQTTServiceManager;
import com.brimetix.littlesnail.mqtt.MqttServiceStarter;
import com.brimetix.littlesnail.others.MainDataCache;
import com.brimetix.littlesnail.others.NetWorkReceiver;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.others.UpdateChecker;
import com.brimetix.littlesnail.uikeys.QRCodeActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity  implements RadioGroup.OnCheckedChangeListener {
    // TAB mode 标识字段
    public int tabMode;
    private FrameLayout frameLayout;
    private RadioGroup radioGroup;
    private View stateView;
    private ImageView redDot;
    private NetWorkReceiver netWorkReceiver;
    /**
     * Stays true when no usable cached data was applied, so the first server refresh shows the
     * loading dialog.
     */
    private boolean firstLoad = true;
    private MainData mainData;
    /**
     * Set true only by applyMainData's mode 4 branch and reset at the start of each successful
     * refresh; when false, applyMainData turns push off.
     */
    private boolean roomBound;
    private String userPhone;
    /**
     * Set by a server "fresh" message or a refresh event, so the next refresh result shows a toast
     * and posts EVENT_REFRESH_MAIN_DATA_FINISH; cleared once handled.
     */
    private boolean freshRequested;

    /**
     * Project ids from the last successful refresh, used as push tags when
     * EVENT_SET_PUSH_TAG_AGAIN arrives.
     */
    private String[] projectUids;
    /**
     * Contacts from the last refresh; kept so they can be written again after contacts permission
     * is granted in onActivityResult.
     */
    List<LocalPhoneItem> localPhones = new ArrayList<>();

    /**
     * Same order as the tab buttons: button id i shows fragments.get(i).
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the fragment now shown; -1 after a rebuild, meaning the visible page is unknown.
     */
    private int currentTab = 0;

    @Override
    public void initView() {
        setContentView(R.layout.activity_main);

        userPhone = (String) LSSpUtil.get("user_phone", "");
        // Registers the stored phone number as the push alias; the number read is empty when none
        // was saved.
        ZgPushUtil.setAlias(this.getApplicationContext(), userPhone);

        //监听网络变化
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netWorkReceiver = new NetWorkReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(netWorkReceiver, intentFilter);
    }

    @Override
    public void initData() {
        frameLayout = findViewById(R.id.framelayout);
        radioGroup = findViewById(R.id.radio_group);
        stateView = findViewById(R.id.view_state);
        redDot = findViewById(R.id.red_dot);
    }

    @Override
    public void initListener() {
        // Uses radioGroup looked up in initData, so initData must have run first.
        radioGroup.setOnCheckedChangeListener(this);

        //第一次进来先加载本地数据对首页进行布局
        String mainDataStr = (String) LSSpUtil.get("key_normal_blue", "");
        if (!TextUtils.isEmpty(mainDataStr)) {
            // If parsing returns null, firstLoad stays true and the refresh below shows the
            // loading dialog.
            mainData = NetDataFormat.parseObject(mainDataStr, MainData.class);
            if (mainData != null) {
                applyMainData(mainData);
                firstLoad = false;
            }
        }

        //从服务器刷新数据
        refreshData(firstLoad);

        //版本更新
        UpdateChecker.getInstance().check(this, false);

        // Removes the downloaded update package for the version now installed.
        deleteOldApk();

        /**
         * 英文模块，多语界面默认是英文的
         */
        if (TextUtils.equals("northbay", "harbor")) {
            LSSpUtil.put("sp_language","en");
        }

    }

    /**
     * Loads MainData with the installed version code; showLoading is true only when no cached
     * layout exists.
     */
    private void refreshData(boolean showLoading) {
        if (showLoading) {
            LoadingUtil.show(this, "");
        }

        Map<String, String> map = new HashMap<>();
        map.put("client_app_version", "" + AppUtils.getAppVersionCode());
        requestGet(UrlConstants.getUrlMainFreshDate(), map, new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object tag, int code, MainData data) {
                // Reset before applyMainData so that only a mode 4 result sets it again.
                roomBound = false;
                //服务器数据缓存到本地
                MainDataCache.save(data);
                //更新本机通信录
                syncLocalPhones(data.getLocal_phone());

                projectUids = data.getProject_uid();
                applyMainData(data);

                LoadingUtil.dismiss();

                if (freshRequested) {
                    freshRequested = false;
                    showToast(getResString(R.string.data_fresh_ok));
                    // The event carries roomBound, as set by applyMainData just above.
                    EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA_FINISH, roomBound));
                }
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                // Only when nothing was shown yet: falls back to the apply-key layout so the
                // screen is not left empty.
                if (showLoading) {
                    applyMainData(null);
                    LoadingUtil.dismiss();
                }

                if (freshRequested) {
                    freshRequested = false;
                    showToast(msg);
                    roomBound = false;
                    // Failure always reports roomBound as false to whoever asked for the refresh.
                    EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA_FINISH, roomBound));
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int childCount = group.getChildCount();

        // Ids are tab indexes, so id 2 in a three-tab layout is the Mine tab; opening it hides the
        // red dot and saves "N" so it stays hidden.
        if (checkedId == 2 && childCount == 3 && redDot.getVisibility() == View.VISIBLE) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("isshow_reddot", "N").commit();
            redDot.setVisibility(View.GONE);
        }

        // Finds the checked button and shows the fragment at its id.
        for (int i = 0; i < childCount; i++) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            // 1. 找到 当前check界面 对应 radioButton
            if (radioButton.isChecked()) {
                switchTab(radioButton.getId(), false);
                break;
            }
        }

        LogUtil.e("-->checkMQTT:", getClass().getSimpleName() + " try startService MQTTServiceManager");
        // Runs on every tab change, including changes made while the tabs are being built.
        MqttServiceStarter.start();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MqttData mqttData) {
        // Only the content "fresh" is acted on: it triggers a silent refresh flagged as requested.
        String content = mqttData.getC();
        switch (content) {
            case "fresh":
                freshRequested = true;
                refreshData(false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        switch (event.getCode()) {
            case ZgUIEventConstants.EVENT_OUT_DATE:
                // With a logout message, only the dialog is shown; its confirm button posts
                // EVENT_LONGIN_OUT, which comes back into this method.
                if (!TextUtils.isEmpty((String) event.getData())) {
                    LogoutMsg logoutMsg = NetDataFormat.parseObject((String) event.getData(), LogoutMsg.class);
                    showLogoutDialog(logoutMsg.getClient_last_login(), logoutMsg.getClient_mobile());
                    break;
                }
                showToast(getResString(R.string.login_expired));
                // 没有下线信息时继续执行注销流程
            case ZgUIEventConstants.EVENT_LONGIN_OUT: // 切换用户清除信息
                {
                    //注销极光推送
                    ZgPushUtil.deleteAlias(getApplicationContext());
                    // Push alias, tags and delivery are all removed before local data is cleared.
                    ZgPushUtil.cleanTags(getApplicationContext());
                    ZgPushUtil.stopPush(getApplicationContext());

                    //清空前保存通讯录更新时间
                    String localPhoneTime = (String) LSSpUtil.get("sp_local_phone_time", "");

                    // Everything saved in preferences is wiped, so the contacts timestamp was read
                    // first and is written back afterwards to avoid re-importing the same contacts
                    // after the next login.
                    LSSpUtil.clearAll(); //清空整个sp
                    MqttServiceStarter.stop();
                    MQTTServiceManager.getInstance().release(true);
                    // Version code is restored right after clearing, so it survives logout.
                    LSSpUtil.put("sp_version_code", AppUtils.getAppVersionCode());
                    LSSpUtil.put("sp_local_phone_time", localPhoneTime);
                    if (TextUtils.equals("northbay", "goldleaf")) {
                        openActivity(FsLoginActivity.class);
                    } else {
                        openActivity(LoginActivity.class);
                    }
                }
                // 注销后同样关闭当前界面
            case 10007:
                // Reached directly by 10007 and by fall-through from both logout paths.
                finish();
                break;

            case 20000:
                showToast((String) event.getData());
                // onAppStateChanged has an empty body, so only the toast has an effect.
                onAppStateChanged(true);
                break;

            case 20001:
                showToast((String) event.getData());
                onAppStateChanged(false);
                break;

            case ZgUIEventConstants.EVENT_SET_PUSH_ALIAS_AGAIN:
                //重新设置推送别名
                ZgPushUtil.setAlias(getApplicationContext(),userPhone);
                break;
            case ZgUIEventConstants.EVENT_SET_PUSH_TAG_AGAIN:
                if(projectUids!=null && projectUids.length>0){ //多个项目
                    // Tags are set only when the last refresh returned at least one project id.
                    ZgPushUtil.setTags(activity.getApplicationContext(),projectUids);
                }
                break;

            case ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA:
                freshRequested = true;
                refreshData(false);
                break;

            case ZgUIEventConstants.EVENT_UPDATE_MSG:
                showToast((String) event.getData());
                break;

            case ZgUIEventConstants.EVENT_TOCountryCodeActivity:// 切换国籍码
                openActivity(CountryCodeActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getStatusBarHeight();

        // Push is resumed each time the screen comes to the front.
        ZgPushUtil.resumePush(this.getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (TextUtils.equals("northbay", "goldleaf")) {
            return super.onKeyDown(keyCode, event);
        }

        if (TextUtils.equals("northbay", "meadow")) {
            return super.onKeyDown(keyCode, event);
        }

        // Back moves the whole task to the background instead of finishing, so this activity and
        // its fragments stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启动的时候检查下载目录，删除旧版本
     */
    private void deleteOldApk() {
        // Built from the external storage root, e.g. version name 2.1.0 gives
        // ".../DownLoad/LittleSnail_v2.1.0"; the file is deleted only if it exists.
        String appPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DownLoad/";
        String appName = "LittleSnail_v" + AppUtils.getAppVersionName();
        File file = new File(appPath + appName);
        LogUtil.e("deleteOldApk", appPath + appName);
        if (file.exists()) {
            file.delete(); //删除旧版本
        }
    }

    /**
     * Rebuilds the bottom bar with count buttons and then shows tab 0 with a full fragment reset.
     */
    private void buildTabs(int count) {
        // Stores the tab count in shared TabConfig for other code to read.
        TabConfig.tabCount = count;
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);

        radioGroup.removeAllViews();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        // Screen width minus 100px, split evenly: 1080px and 3 tabs gives 326px per button.
        int tabWidth = (widthPixels - 100) / count;
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) View.inflate(this, R.layout.rbtn_main, null);
            String text = "";
            int imageId = R.drawable.main_btn_mine;
            // Three tabs read Key, Service, Mine and two tabs read Service, Mine; the first tab
            // starts checked in both.
            if (count == 3) {
                if (i == 0) {
                    text = getResString(R.string.key);
                    radioButton.setChecked(true);
                    imageId = R.drawable.main_btn_key;
                } else if (i == 1) {
                    text = getResString(R.string.service_name);
                    imageId = R.drawable.main_btn_service;
                } else if (i == 2) {
                    text = getResString(R.string.mine);
                } else {
                    imageId = 0;
                }
            } else if (count == 2) {
                if (i == 0) {
                    text = getResString(R.string.service_name);
                    radioButton.setChecked(true);
                    imageId = R.drawable.main_btn_service;
                } else if (i == 1) {
                    text = getResString(R.string.mine);
                } else {
                    imageId = 0;
                }
            } else {
                // Any other count gives buttons with no text and no icon.
                imageId = 0;
            }

            radioButton.setText(text);

            //2.改变rb按钮的宽度
            radioButton.setWidth(tabWidth);
            //id唯一标记
            radioButton.setId(i);
            // Icon goes above the text; 0 means no icon.
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0, imageId, 0, 0);
            radioGroup.addView(radioButton, params);
        }

        // isInit removes every fragment held by the manager before tab 0 is added.
        switchTab(0, true);
    }


    /**
     * 切换不同状态的界面和底部Button
     *
     * @param mainData
     */
    private void applyMainData(MainData mainData) {
        int mode = 1;

        if (mainData != null) {
            //服务返回面容数，和已产生的面容数不一致时，需要通知后续应该页面刷新
            int faceNum = (int) LSSpUtil.get("face_num", -1);
            LSSpUtil.put("face_num", mainData.getSet_face());
            if (faceNum != -1 && faceNum != mainData.getSet_face()) {
                EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_FACE_NUM, ""));
            }

            //门锁状态发生变化时发送通知
            if (KeyFragment.lockValue != mainData.getLock()) {
                EventBus.getDefault().post(new EventBusBean<>(0, 10008, ""));
            }

            KeyFragment.lockValue = mainData.getLock();

            fragments.clear();
            // A non-empty default room id always leads to mode 4, whatever the lock value.
            String defRoomUid = (String) LSSpUtil.get("def_room_uid", "");
            // 页面标识
            if (TextUtils.isEmpty(defRoomUid) && mainData.getLock() == 0) {
                //applyKeyFragment
                fragments.add(ApplyKeyFragment.newInstance());
            } else if (TextUtils.isEmpty(defRoomUid) && mainData.getLock() > 1) {
                //锁定状态的不同界面
                mode = 2;
                LockFragments.addLockedFragments(fragments);
            } else if (TextUtils.isEmpty(defRoomUid) && mainData.getLock() == 1) {
                //锁定状态的不同界面
                mode = 3;
                LockFragments.addSecureFragments(fragments);
            } else {
                mode = 4;
                // Red dot shows until the user opens the Mine tab, which stores "N".
                if (TextUtils.equals("Y", PreferenceManager.getDefaultSharedPreferences(this).getString("isshow_reddot", "Y"))) {
                    redDot.setVisibility(View.VISIBLE);
                }
                fragments.add(KeyFragment.newInstance());
                // Added after the key page, giving the order Key, Service, then Mine after the
                // append below, as the tab labels read.
                fragments.add(ServiceFragment.newInstance());

                //绑定房间，保持推送的通畅
                roomBound = true;
            }
        } else {
            //applyKeyFragment
            fragments.clear();
            fragments.add(ApplyKeyFragment.newInstance());
        }

        // 初始化标识的值和系统记录的有不一致的情况
        // The fragment list is rebuilt with new pages, so it no longer matches the old tab index;
        // -1 marks the previous page as unknown and keeps switchTab from returning early for
        // index 0.
        currentTab = -1;
        // Without data, mode stays 1.
        tabMode = mode;

        //我的
        fragments.add(MineFragment.newInstance());

        //根据fragment页面数量建立相应地的tab按钮
        buildTabs(fragments.size());

        // Push stays on only when this or a previous call set roomBound.
        if (!roomBound) {
            ZgPushUtil.deleteAlias(getApplicationContext());
            ZgPushUtil.cleanTags(getApplicationContext());
            ZgPushUtil.stopPush(getApplicationContext());
        }
    }


    /**
     * 切换fragment方法
     */

    private void switchTab(int targetTab, boolean isInit) {
        // Re-selecting the visible tab does nothing; this is why applyMainData first sets
        // currentTab to -1.
        if (this.currentTab == targetTab) {
            return;
        }
        FragmentManager supportfragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportfragmentManager.beginTransaction();

        if (isInit) {
            // Synchronous commit, so the old pages are gone before getFragments is read again
            // below.
            for (Fragment old : supportfragmentManager.getFragments()) transaction.remove(old);
            transaction.commitNowAllowingStateLoss();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment targetFragment = fragments.get(targetTab);

        LogUtil.e("Fragmentwk", fragmentManager.getFragments().size() + "   isInit：" + isInit + "   isAdded：" + targetFragment.isAdded() + "   lastID: " + currentTab);
        // 切换过程
        if (!targetFragment.isAdded()) {// 未添加，则直接添加
            // With no known current page, every other fragment in the manager is hidden, since any
            // of them may be visible.
            if (currentTab == -1) {//添加目标页，隐藏其他页
                fragmentTransaction.add(R.id.framelayout, targetFragment);
                List<Fragment> list = fragmentManager.getFragments();
                if (list != null) {
                    for (Fragment child : list) {
                        if (child != null && child != targetFragment) {
                            fragmentTransaction.hide(child);
                        }
                    }
                }
            } else {
                // Normal switch: hide the current page and add the new one.
                fragmentTransaction.hide(fragments.get(currentTab)).add(R.id.framelayout, targetFragment);
            }
        } else {//已添加，则隐藏其他，直接显示targetFragment
            if (currentTab != -1) {
                fragmentTransaction.hide(fragments.get(currentTab)).show(targetFragment);
            } else {
                //显示目标页，隐藏其他页
                fragmentTransaction.show(targetFragment);
                List<Fragment> list = fragmentManager.getFragments();
                if (list != null) {
                    for (Fragment child : list) {
                        if (child != null && child != targetFragment) {
                            fragmentTransaction.hide(child);
                        }
                    }
                }
            }
        }
        // Set before the commit, which runs later and allows state loss, so it can run after the
        // activity state is saved.
        currentTab = targetTab;
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(netWorkReceiver);
    }

    //保存同步的通讯录信息
    private void syncLocalPhones(LocalPhone local_phone) {
        // A response without an update time leaves the saved contacts and timestamp unchanged.
        if (local_phone == null || TextUtils.isEmpty(local_phone.getUpdated_at())) {
            return;
        }

        // The list is replaced, not merged; a null phone list leaves it empty.
        localPhones.clear();
        if (local_phone.getPhone() != null) {
            localPhones.addAll(local_phone.getPhone());
        }

        //判断本地拉去的是否是最新版本数据
        boolean arrayEqual = TextUtils.equals((String) LSSpUtil.get("sp_local_phone_time", ""), local_phone.getUpdated_at());
        // Contacts are written only when the server time differs from the saved one, so each
        // server version is imported once.
        if (!arrayEqual) {
            saveLocalPhoneList(localPhones);
        }

        //时间戳保存本地
        LSSpUtil.put("sp_local_phone_time", local_phone.getUpdated_at());
    }

    private void saveLocalPhoneList(List<LocalPhoneItem> localPhones) {
        // PhoneSyncTask decides on permission and then calls back; saving happens only in
        // onGranted.
        PhoneSyncTask phoneTask = new PhoneSyncTask(this, PhoneSyncTask.Type.LOCAL_PHONE);
        phoneTask.setCallback(new PhoneSyncTask.Callback() {
            @Override
            public void onGranted() {
                // Passes the localPhones field, which a later refresh can replace before this
                // callback runs.
                PermissionHelper.getInstance().saveContacts(MainActivity.this.activity, localPhones);
            }

            @Override
            public void onDenied() {
            }
        });

        phoneTask.start();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101: //重新获得相机权限，直接扫码
                // On return with code 101 the camera group is checked again; the scanner opens
                // only if it is now held.
                if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CAMERA)) {
                    openActivity(QRCodeActivity.class);
                } else {
                    ToastUtils.show(getResString(R.string.permission_ondenied_cant_do_next));
                }
                break;

            case 106: //重新申请存储权限
                if (ZGPermissionUtil.hasPermissions(this, Permission.Group.STORAGE)) {
                    ToastUtils.show(getResString(R.string.permission_storage_ongranted_click_to_update));
                } else {
                    ToastUtils.show(getResString(R.string.permission_ondenied_cant_do_next));
                }
                break;

            case 102: // 重新申请更新通信录
                // The same list a refresh stored is used here; if it is empty, only the success
                // toast shows.
                if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CONTACTS)) {
                    // After contacts permission is granted on return, every held contact is
                    // inserted one by one.
                    for (int i = 0; i < localPhones.size(); i++) {
                        ContactsUtil.insertOrAddContact(this, localPhones.get(i).getName(), localPhones.get(i).getPhone());
                    }
                    ToastUtils.show(getResString(R.string.localphone_update_ok));
                } else {
                    ToastUtils.show(getResString(R.string.permission_ondenied_cant_do_next));
                }
                break;
        }
    }

    private void onAppStateChanged(final boolean state) {
    }

    private void showLogoutDialog(long timestamp, String name) {
        SpanUtils spanUtils = new SpanUtils();
        // The time and the phone or name are drawn in #333333 between three fixed message parts.
        SpannableStringBuilder ssb = spanUtils.append(getResources().getString(R.string.logout_msg_hint1))
                .append(formatTime(timestamp * 1000L))
                .setForegroundColor(Color.parseColor("#333333"))
                .append(getResources().getString(R.string.logout_msg_hint2))
                .append(" " + name + " ")
                .setForegroundColor(Color.parseColor("#333333"))
                .append(getResources().getString(R.string.logout_msg_hint3))
                .create();

        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setListener(new LogoutDialog.LogoutDialogListener() {
            @Override
            public void onConfirm() {
                EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_LONGIN_OUT, ""));
            }
        });

        dialog.show(getResString(R.string.logout_title), ssb, getResString(R.string.msg_i_know));
    }

    /**
     * Uses the device's default time zone and locale; the pattern's leading and trailing spaces
     * pad the text inside the sentence.
     */
    public static String formatTime(long timestamp) {
        Date netDate = new Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat(" yyyy.MM.dd HH:mm ");
        return format.format(netDate);
    }

}
