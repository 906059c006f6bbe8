/*
 * Home screen that pairs a sliding arc of categories with a dial of that category's items.
 * initListener fills categoryMap with five item lists keyed 0 to 4 and shows list 2 first;
 * scrolling the arc hands the new position and its list to the dial. A dial tap reaches openItem,
 * which sends a few entries to real screens and the rest to a placeholder titled with the item
 * name. The back key sends the task to the background instead of closing this screen.
 */
package com.brimetix.littlesnail.fstars;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.utils.AppUtils;
import com.brimetix.littlesnail.LockFragments;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.fstars.views.FsDialView;
import com.brimetix.littlesnail.fstars.views.SlidingArcView;
import com.brimetix.littlesnail.main.MainActivity;
import com.brimetix.littlesnail.uimine.MineMessageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FsHomeActivity extends BaseActivity {
    private ImageView scanImage;
    private ImageView mineImage;

    @Override
    public void initView() {
        setContentView(R.layout.fs_activity_home);
    }

    private RelativeLayout tagLayout;
    private SlidingArcView slidingView;
    private FsDialView dialView;

    @Override
    public void initData() {
        tagLayout = (RelativeLayout) findViewById(R.id.layout_tag);
        // The scroll listener set here reads dialView and categoryMap only when a scroll fires, so
        // dialView being assigned on the next line matters only if a scroll arrives during
        // initData.
        initSlidingView();
        dialView = (FsDialView) findViewById(R.id.fs_dial_view);
        dialView.setOnItemClickListener(new FsDialView.OnItemClickListener() {
            @Override
            public void onItemClick(int categoryIndex, int itemIndex) {
                openItem(categoryIndex,itemIndex);
            }
        });

        // The cast requires tagLayout's parent to be a LinearLayout, or a ClassCastException is
        // thrown. The top margin pushes the tag row below the status bar: with a 72 px status bar
        // and dp2px(10) giving 30 px, the margin is 102 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagLayout.getLayoutParams();
        layoutParams.topMargin = getStatusBarHeight() + AppUtils.dp2px(10.0F);
        tagLayout.setLayoutParams(layoutParams);

        scanImage = (ImageView) findViewById(R.id.img_scan);
        mineImage = (ImageView) findViewById(R.id.img_mine);

        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MineMessageActivity.class);
            }
        });
    }

    /**
     * Keys are arc positions, and each list is in dial order; openItem's index cases depend on
     * this order. The map is empty until initListener runs, and get on a missing key returns null.
     */
    HashMap<Integer, List<String>> categoryMap = new HashMap<Integer, List<String>>();

    @Override
    public void initListener() {
        List<String> lifeItems = new ArrayList<String>();
        lifeItems.add("周边服务");
        lifeItems.add("家政服务");
        categoryMap.put(0, lifeItems);
        List<String> serviceItems = new ArrayList<String>();
        serviceItems.add("物业管理");
        serviceItems.add("社区活动");
        serviceItems.add("公共服务");
        categoryMap.put(1, serviceItems);
        List<String> travelItems = new ArrayList<String>();
        travelItems.add("门禁管理");
        travelItems.add("停车管理");
        travelItems.add("访客管理");
        travelItems.add("信息识别");
        categoryMap.put(2, travelItems);
        List<String> homeItems = new ArrayList<String>();
        homeItems.add("智能家电");
        homeItems.add("健康管理");
        homeItems.add("家居安防");
        categoryMap.put(3, homeItems);
        List<String> facilityItems = new ArrayList<String>();
        facilityItems.add("快递管理");
        facilityItems.add("无人超市");
        facilityItems.add("充电桩");
        facilityItems.add("智能洗车");
        categoryMap.put(4, facilityItems);

        // Category 2 is shown first, before any scroll has happened.
        dialView.setItems(2, categoryMap.get(2));
    }

    private void initSlidingView() {
        slidingView = (SlidingArcView) findViewById(R.id.slidingview);
        slidingView.setQtScrollListener(new SlidingArcView.OnQtScrollListener() {
            @Override
            public void onScroll(View view, int position) {
                // The arc position is used directly as the map key, so a position outside 0 to 4
                // passes a null list to the dial.
                dialView.setItems(position, categoryMap.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so this activity stays alive behind the home
            // screen; every other key goes to the default handling.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int[] iconIds = new int[]{R.mipmap.fs_zhihuishenghuo, R.mipmap.fs_kefufuwu,
            R.mipmap.fs_zhinengchuxing, R.mipmap.fs_zhinengjiaju, R.mipmap.fs_zhinengsheshi};

    /**
     * Routes a dial tap by category, then by item: (2,0) opens MainActivity, (2,1) opens
     * CarManagerActivity, and (3,0) opens the smart-home entry. Any other pair opens
     * FsEmptyWaitActivity titled with the item's name, so (2,2) gets the title "访客管理". An item
     * index past the list's end throws IndexOutOfBoundsException.
     */
    private void openItem(int categoryIndex, int itemIndex) {
        switch (categoryIndex) {
            case 2:
                switch (itemIndex) {
                    case 0:
                        openActivity(MainActivity.class);
                        break;
                    case 1:
                        openActivity(CarManagerActivity.class);
                        break;
                    default:
                        openActivityWithExtra(FsEmptyWaitActivity.class, "title", categoryMap.get(categoryIndex).get(itemIndex));
                        break;
                }
                break;
            case 3:
                switch (itemIndex) {
                    case 0:
                        LockFragments.openSmartHome(this);
                        break;
                    default:
                        openActivityWithExtra(FsEmptyWaitActivity.class, "title", categoryMap.get(categoryIndex).get(itemIndex));
                        break;
                }
                break;
            default:
                openActivityWithExtra(FsEmptyWaitActivity.class, "title", categoryMap.get(categoryIndex).get(itemIndex));
                break;
        }
    }
}
