/*
 * Shows a four-image guide banner and leaves for the login page when either the skip text or the
 * banner's outside-click listener fires.
 */
package com.brimetix.littlesnail.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.base.BaseActivity;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.fstars.FsLoginActivity;
import com.brimetix.littlesnail.views.SimpleGuideBanner;

public class WelcomeActivity extends BaseActivity {
    private SimpleGuideBanner guideBanner;
    private TextView skipText;

    @Override
    public void initView() {
        setContentView(R.layout.sign_activity_welcome);
    }

    @Override
    public void initData() {
        guideBanner = findViewById(R.id.banner);
        skipText = findViewById(R.id.tv_jump);
    }

    @Override
    public void initListener() {
        // Images are added before showBanner is called, in the order they appear here.
        guideBanner.addItemData(R.mipmap.welcome_bg1);
        guideBanner.addItemData(R.mipmap.welcome2);
        guideBanner.addItemData(R.mipmap.welcome3);
        guideBanner.addItemData(R.mipmap.welcome4);
        guideBanner.showBanner();
        guideBanner.setIndicatorHeight(100f);
        // One listener serves both exits. It closes the banner, opens the login screen and
        // finishes, so back does not return to the guide.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideBanner.setCloseBanner(true);
                Intent intent;
                if (TextUtils.equals("oakridge", "silverbay")) {
                    intent = new Intent(WelcomeActivity.this, FsLoginActivity.class);
                } else {
                    intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                finish();
            }
        };
        skipText.setOnClickListener(onClick);
        guideBanner.setOutSideOnClickListener(onClick);
    }
}
