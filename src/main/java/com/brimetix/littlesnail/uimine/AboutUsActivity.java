/*
 * Shows the about page with the installed version name.
 */
package com.brimetix.littlesnail.uimine;

import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.R;

/**
 * 关于我们：应用名称和当前版本
 */
public class AboutUsActivity extends BaseTitleActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_about_us);
        setTitleText(getResString(R.string.about_us));
    }

    @Override
    public void initData() {
        TextView versionText = (TextView) findViewById(R.id.text_about_version);
        // The version name gets a v prefix; for example, 2.3.1 appears as v2.3.1.
        versionText.setText("v" + AppUtils.getAppVersionName());
    }
}
