/*
 * Shows the submit-success page and, as soon as its layout is set, posts EVENT_FINISH so
 * subscribed screens such as ApplyKeySearchActivity close. Its check text opens
 * ApplyKeyRecordActivity and closes this page.
 */
package com.brimetix.littlesnail.uimine;

import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;

import org.greenrobot.eventbus.EventBus;

public class ApplyKeySuccessActivity extends BaseTitleActivity {
    private TextView checkText;

    @Override
    public void initLayout() {
        setContentView(R.layout.apply_key_commit_succ);
        setTitleText(getResString(R.string.commit_success));
        // Posted from initLayout, so the other screens close when this page opens, not when the
        // user leaves it.
        EventBusBean<String> refresh = new EventBusBean<>(0, ZgUIEventConstants.EVENT_FINISH, "");
        EventBus.getDefault().post(refresh);
    }

    @Override
    public void initViews() {
        checkText = (TextView) findViewById(R.id.apply_key_commit_succ_check);
    }

    @Override
    public void initData() {
        checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ApplyKeyRecordActivity.class);
                finish();
            }
        });
    }
}
