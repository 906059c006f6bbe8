package com.brimetix.littlesnail.main;

import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.brimetix.littlesnail.R;

/**
 * The door camera of one device (extras guid, community, name). The camera stream is a device
 * this build does not carry, so the screen names the door and says the view is not available.
 */
public class CCTVActivity extends BaseTitleActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_cctv);
        String name = getIntent().getStringExtra("name");
        setTitleText(name == null ? "门禁监控" : name);
    }

    @Override
    public void initData() {
        TextView communityText = findViewById(R.id.text_community);
        communityText.setText(getIntent().getStringExtra("community"));
    }

    @Override
    public void initListener() {
    }
}
