/*
 * Placeholder screen for features with no page of their own: it shows a title bar whose text comes
 * from the caller's "title" extra, and a fixed two-line coming-soon message.
 */
package com.brimetix.littlesnail.fstars;

import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.brimetix.littlesnail.R;

public class FsEmptyWaitActivity extends BaseTitleActivity {
    private TextView messageView;

    @Override
    public void initView() {
        enableTitleBar();
        setContentView(R.layout.fs_activity_empty);
        setTitleText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initData() {
        messageView = (TextView) findViewById(R.id.tv_msg);
        messageView.setText("敬请期待\nComing soon...");
    }

    @Override
    public void initListener() {

    }
}
