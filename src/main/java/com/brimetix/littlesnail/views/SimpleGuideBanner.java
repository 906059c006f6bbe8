/*
 * Stacks three children in a FrameLayout: a full-size ViewPager, a rounded button centred 80dp
 * above the bottom, and a 30dp dot strip along the bottom, with later views drawn above the pager.
 * The items list of image resources drives the page count, the number of dots and the last-page
 * test, so showBanner must run after every page is added. Each page change goes through
 * updateIndicator, which repaints the dots and shows or hides the button. The closed flag blocks
 * touch dispatch and the button callback.
 */
package com.brimetix.littlesnail.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetix.littlesnail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：左右滑动的图片页，底部圆点指示当前页，最后一页显示“立即体验”按钮。
 * 用法：addItemData 逐页添加图片，showBanner 显示；点击图片翻到下一页；“立即体验”点击交给 setOutSideOnClickListener 设置的监听。
 */
public class SimpleGuideBanner extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final TextView jumpButton;
    private final List<Integer> items = new ArrayList<>();
    private View.OnClickListener outSideOnClickListener;
    /**
     * Set by setCloseBanner; while true, dispatchTouchEvent consumes touches before any child sees
     * them, and the button callback is skipped as well.
     */
    private boolean closed = false;

    public SimpleGuideBanner(Context context) {
        this(context, null);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes below are in dp scaled by density; at density 2.0 the 24dp and 10dp button padding
        // becomes 48 and 20 px.
        float density = getResources().getDisplayMetrics().density;

        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        jumpButton = new TextView(context);
        jumpButton.setText(R.string.guide_start);
        jumpButton.setTextColor(Color.WHITE);
        jumpButton.setTextSize(16);
        jumpButton.setGravity(Gravity.CENTER);
        int padH = (int) (24 * density);
        int padV = (int) (10 * density);
        jumpButton.setPadding(padH, padV, padH, padV);
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(Color.parseColor("#2A7BF6"));
        buttonBg.setCornerRadius(20 * density);
        jumpButton.setBackground(buttonBg);
        // Stays hidden until updateIndicator selects the last page.
        jumpButton.setVisibility(View.GONE);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = (int) (80 * density);
        addView(jumpButton, buttonParams);
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!closed && outSideOnClickListener != null) {
                    outSideOnClickListener.onClick(v);
                }
            }
        });

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        // The strip sits at the bottom below the button's 80dp margin, so the two don't overlap at
        // default sizes; setIndicatorHeight can change its height later.
        addView(indicatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (30 * density), Gravity.BOTTOM));

        // Each page change, whether by swipe or by tapping an image, runs updateIndicator again.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /**
     * 添加一页
     *
     * @param resId 图片资源
     */
    public void addItemData(int resId) {
        // Only showBanner builds the dots from this list.
        items.add(resId);
    }

    /**
     * 显示已添加的页面，从第一页开始
     */
    public void showBanner() {
        float density = getResources().getDisplayMetrics().density;
        // Clears dots from an earlier call so a second showBanner doesn't duplicate them; each new
        // dot is 8dp square with 4dp on each side, so at density 2 it takes a 32 px slot.
        indicatorLayout.removeAllViews();
        int size = (int) (8 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            indicatorLayout.addView(dot, params);
        }
        viewPager.setAdapter(new GuideAdapter());
        viewPager.setCurrentItem(0);
        // Called directly so page 0's dot and button state is set even if no page-selected event
        // is delivered; with one item the button shows at once, and with none size - 1 is -1, so
        // it stays hidden.
        updateIndicator(0);
    }

    /**
     * 指示器区域的高度（像素），圆点在其中居中
     */
    public void setIndicatorHeight(float height) {
        ViewGroup.LayoutParams params = indicatorLayout.getLayoutParams();
        // These params exist because the constructor added the strip with them; the float is
        // truncated, so 45.7 becomes 45.
        params.height = (int) height;
        indicatorLayout.setLayoutParams(params);
    }

    /**
     * 关闭引导页：关闭后不再响应滑动和“立即体验”点击
     */
    public void setCloseBanner(boolean close) {
        closed = close;
    }

    /**
     * Returning true without calling super keeps the event from the pager and the button.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A closed banner swallows every touch.
        return closed || super.dispatchTouchEvent(ev);
    }

    /**
     * “立即体验”点击监听
     */
    public void setOutSideOnClickListener(View.OnClickListener listener) {
        outSideOnClickListener = listener;
    }

    /**
     * Builds a fresh oval per dot on every call: white when selected, half-transparent white
     * otherwise, each with a 1 px faint outline. Dots are matched to pages by child index, so
     * their count must equal items.size().
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            dot.setStroke(1, Color.parseColor("#40000000"));
            indicatorLayout.getChildAt(i).setBackground(dot);
        }
        // With three items, the button appears only at position 2.
        jumpButton.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Each page is a new ImageView that also serves as its key object, which is why
     * isViewFromObject compares identity.
     */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(items.get(position));
            // 点击图片翻到下一页
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the last page a tap does nothing, and the button is the way forward.
                    if (viewPager.getCurrentItem() < items.size() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView in instantiateItem, so pages the pager drops leave the container.
            container.removeView((View) object);
        }
    }
}
