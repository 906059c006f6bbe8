package com.fenlanor.core.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.core.R;

/**
 * BaseActivity with a title bar (back arrow, title, left/right actions) above the screen's layout.
 * Subclasses use either hook order: initView/initData/initListener, or
 * initLayout/initViews/initData/loadData (a few mix them); all hooks run once, in the order
 * initLayout, initView, initViews, initData, initListener, loadData. The layout is set in
 * initLayout or initView, and the title after it.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    private View titleBar;
    private TextView titleText;
    private ImageView backView;
    private TextView leftText;
    private TextView rightText;
    private ImageView rightImage;
    private CharSequence pendingTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity skips its hooks (isInitEnabled is false here); they all run below.
        super.onCreate(savedInstanceState);
        initLayout();
        initView();
        initViews();
        initData();
        initListener();
        loadData();
    }

    @Override
    public boolean isInitEnabled() {
        return false;
    }

    public void initLayout() {
    }

    @Override
    public void initView() {
    }

    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }

    public void loadData() {
    }

    /**
     * Whether the title bar shows the back arrow (which finishes the screen).
     */
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = LayoutInflater.from(this).inflate(R.layout.core_title_bar, root, false);
        root.addView(titleBar);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        titleText = (TextView) titleBar.findViewById(R.id.core_title_text);
        backView = (ImageView) titleBar.findViewById(R.id.core_title_back);
        leftText = (TextView) titleBar.findViewById(R.id.core_title_left_text);
        rightText = (TextView) titleBar.findViewById(R.id.core_title_right_text);
        rightImage = (ImageView) titleBar.findViewById(R.id.core_title_right_img);
        backView.setVisibility(isBackEnabled() ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (pendingTitle != null) {
            titleText.setText(pendingTitle);
        }
    }

    /**
     * Shows the title bar (it shows by default).
     */
    public void enableTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleText(String title) {
        pendingTitle = title;
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        pendingTitle = title;
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setRightText(String text, View.OnClickListener listener) {
        if (rightText == null) {
            return;
        }
        rightText.setText(text);
        rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightText.setOnClickListener(listener);
    }

    public void setRightText(String text, int colorRes, View.OnClickListener listener) {
        setRightText(text, listener);
        if (rightText != null) {
            rightText.setTextColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * Changes the right action's text and colour, keeping its click listener.
     */
    public void setRightButtonText(String text, int colorRes) {
        if (rightText == null) {
            return;
        }
        rightText.setText(text);
        rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightText.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * A right action with an icon (any drawable or colour resource; 0 for none) and/or text; the
     * whole right side answers the click.
     */
    public void setRightAction(String text, int iconRes, View.OnClickListener listener) {
        if (rightImage == null) {
            return;
        }
        setRightText(text, listener);
        if (iconRes != 0) {
            rightImage.setImageResource(iconRes);
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.GONE);
        }
        rightImage.setOnClickListener(listener);
    }

    /**
     * Puts a text action in place of the back arrow.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        if (leftText == null) {
            return;
        }
        backView.setVisibility(View.GONE);
        leftText.setText(text);
        leftText.setVisibility(View.VISIBLE);
        leftText.setOnClickListener(listener);
    }

    /**
     * Removes the left text action and brings back the back arrow.
     */
    public void resetLeftButton() {
        if (leftText == null) {
            return;
        }
        leftText.setVisibility(View.GONE);
        leftText.setOnClickListener(null);
        backView.setVisibility(isBackEnabled() ? View.VISIBLE : View.GONE);
    }
}
