/*
 * Screen that shows a new LockPageFragment in R.id.framelayout, with a back arrow moved below the
 * status bar that finishes the activity.
 */
package com.brimetix.littlesnail.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.LockFragments;
import com.brimetix.littlesnail.R;

/**
 * The lock manager of the service page: hosts the lock list page.
 */
public class DoorLockActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_fragment);
    }

    @Override
    public void initData() {
        ImageView backButton = findViewById(R.id.img_back);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // The top margin is the status bar height plus 10 dp, so the arrow clears the status bar
        // drawn over the layout.
        layoutParams.topMargin = getStatusBarHeight() + AppUtils.dp2px(10.0f);
        backButton.setLayoutParams(layoutParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initListener() {
        // replace() swaps out whatever the frame holds, so the list is not stacked twice. The
        // transaction is not added to the back stack, so back closes the screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout, new LockFragments.LockPageFragment()).commit();
    }
}
