/*
 * Hosts ApplyKeyFragment under a back arrow placed below the status bar, and reacts to a main-data
 * refresh request on the event bus. refreshMainData fetches and caches the main data. If a default
 * room is stored, it announces success, opens KeyActivity and closes; otherwise it reports failure
 * through the same path as a network error. Any call to finish also posts event code 19001 on the
 * bus.
 */
package com.brimetix.littlesnail.main;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.others.MainDataCache;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyKeyActivity extends BaseActivity {

    private ImageView imgBack;

    @Override
    public void initView() {
        setContentView(R.layout.activity_fragment2);
    }

    @Override
    public void initData() {
        imgBack = findViewById(R.id.img_back);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgBack.getLayoutParams();
        // The top margin is the status bar height plus 5 dp, so the back arrow sits clear of the
        // status bar.
        layoutParams.topMargin = getStatusBarHeight() + AppUtils.dp2px(5f);
        imgBack.setLayoutParams(layoutParams);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initListener() {

        ApplyKeyFragment applyKeyFragment = ApplyKeyFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so the container holds only this fragment.
        fragmentTransaction.replace(R.id.framelayout, applyKeyFragment);
        fragmentTransaction.commit();

    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventTypeBean) {
        switch (eventTypeBean.getCode()) {
            case ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA:
                refreshMainData();
                break;
        }
    }

    private void refreshMainData() {
        Map<String, String> params = new HashMap<>();
        int client_app_version = AppUtils.getAppVersionCode();
        params.put("client_app_version", client_app_version + "");
        // The installed version code is sent as client_app_version, the same request the splash
        // screen makes.
        requestGet(UrlConstants.getUrlMainFreshDate(), params, new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object Tag, int id, final MainData mainData) {
                //缓存数据
                MainDataCache.save(mainData);
                //有默认房间则进入钥匙页面
                String def_room = (String) LSSpUtil.get("def_room_uid", "");
                // The stored default room uid, empty when none is stored, decides success. The
                // data is cached either way, but only with a room does KeyActivity open.
                if (!TextUtils.isEmpty(def_room)) {
                    // Subscribers are told the refresh finished with true before this activity
                    // opens KeyActivity and closes.
                    EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA_FINISH, true));
                    openActivity(KeyActivity.class);
                    finish();
                } else {
                    //否则按失败处理并提示
                    onFail(this, -1, "\u672a\u83b7\u53d6\u5230\u65b0\u6570\u636e");
                }
            }

            @Override
            public void onFail(Object Tag, int errorNo, String strMsg) {
                // Shows the message from the server or from the local fallback, then posts the
                // finish event with false so subscribers learn the refresh failed; the activity
                // stays open.
                ToastUtils.show(strMsg);
                EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA_FINISH, false));
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish, whether the exit came from the back arrow or from a
        // successful refresh.
        EventBus.getDefault().post(new EventBusBean<>(0, 19001, ""));
    }
}
