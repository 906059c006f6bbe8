/*
 * Shows MineFragment as a standalone screen with a back button placed below the status bar. When a
 * logout event arrives, it sends an explicit LOGOUT broadcast and closes itself.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineActivity extends BaseActivity {
    private ImageView backButton;

    @Override
    public void initView() {
        setContentView(R.layout.activity_fragment);
    }


    @Override
    public void initData() {
        backButton = findViewById(R.id.img_back);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // Top margin is the status bar height plus 10dp, so the back button sits clear of the bar.
        layoutParams.topMargin = getStatusBarHeight() + AppUtils.dp2px(10.0F);
        backButton.setLayoutParams(layoutParams);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MineActivity.this.finish();
            }
        });
    }

    @Override
    public void initListener() {
        MineFragment mineFragment = MineFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace puts the Mine page into the layout's framelayout container, replacing anything
        // already there.
        transaction.replace(R.id.framelayout, mineFragment);
        transaction.commit();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean event) {
        switch (event.getCode()) {
            case ZgUIEventConstants.EVENT_LONGIN_OUT: // 切换用户清除信息
                // The broadcast is sent before finish, so the receiver hears about the logout even
                // as this screen closes.
                sendLogoutBroadcast();
                finish();
                break;
        }
    }

    /**
     * 发送注销广播
     */
    public void sendLogoutBroadcast() {
        Intent intent = new Intent();
        intent.setAction("LOGOUT");
        // The explicit class name sends the intent only to that receiver component in this app.
        intent.setClassName(this, "com.brimetix.littlesnail.others.AIChatReceiver");
        sendBroadcast(intent);
    }
}
