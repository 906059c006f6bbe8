/*
 * Builds the pull-to-refresh header in code: a small indeterminate spinner to the left of a status
 * text, with the view itself returned as the header. The SmartRefresh callbacks drive it. Pulling
 * hides the spinner and switches the text once the pull reaches the trigger point. Refreshing
 * shows the spinner. Finishing hides it again and shows a success or failure text.
 */
package com.fenlanor.core.others;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * 下拉刷新头部：一个转圈进度和一行状态文字
 */
public class ZGHLHeader extends LinearLayout implements RefreshHeader {

    private final ProgressBar progressBar;
    private final TextView stateText;

    public ZGHLHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 20 dp in pixels, used as the spinner's width and height, with half of it as the gap to
        // the text; at density 3 that is a 60 px spinner and a 30 px margin.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        LayoutParams barParams = new LayoutParams(size, size);
        barParams.rightMargin = size / 2;
        addView(progressBar, barParams);
        stateText = new TextView(context);
        stateText.setTextSize(14);
        stateText.setTextColor(Color.parseColor("#666666"));
        stateText.setText("下拉刷新");
        addView(stateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(float percent) {
        progressBar.setVisibility(GONE);
        // A percent of 1 or more selects the release text; below 1 the pull text stays.
        stateText.setText(percent >= 1f ? "释放立即刷新" : "下拉刷新");
    }

    @Override
    public void onRefreshing() {
        progressBar.setVisibility(VISIBLE);
        stateText.setText("正在刷新...");
    }

    @Override
    public void onFinish(boolean success) {
        progressBar.setVisibility(GONE);
        stateText.setText(success ? "刷新完成" : "刷新失败");
    }
}
