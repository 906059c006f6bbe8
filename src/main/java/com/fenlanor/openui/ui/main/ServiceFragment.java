/*
 * Shows a three-column grid of built-in services and a second grid of third-party services fetched
 * through ZghlMClient. Tapping an item opens the matching screen or posts a web-view event.
 * initView binds the views, initData fills the room title and builds both adapters, and onResume
 * and EventBus events refresh them later. The static itemHeight also acts as a load flag: zero
 * means the third-party list must be fetched again. The built-in list is rebuilt from defaults,
 * then adjusted for the authorization item at index 4.
 */
package com.fenlanor.openui.ui.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimetix.littlesnail.main.CCTVListActivity;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ZgUIEventConstants;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.MainItemInfo;
import com.fenlanor.openui.beans.ThirdPartBean;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.ui.services.AuthManageActivity;
import com.fenlanor.openui.ui.services.BluetoothOpenDoorActivity;
import com.fenlanor.openui.ui.services.CallTransferActivity;
import com.fenlanor.openui.ui.services.ContactPropertyActivity;
import com.fenlanor.openui.ui.services.DoorRecordActivity;
import com.fenlanor.openui.ui.services.PwdOpenDoorActivity;
import com.fenlanor.openui.ui.services.VisitorPassCodeActivity;
import com.fenlanor.openui.utils.AppUtils;
import com.fenlanor.openui.utils.GlideLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class ServiceFragment extends BaseFragment {
    /**
     * Shared by all instances. refreshThirdService treats zero as "not yet loaded" and sets it
     * again before each fetch, so it gates reloads as well as sizing the third-party grid rows.
     */
    protected static int itemHeight;
    protected ImageView    addButton;
    protected List<MainItemInfo>  serviceItems = new ArrayList<>();
    protected CommonAdapter<MainItemInfo>  serviceAdapter;
    /**
     * Millisecond timestamp compared with System.currentTimeMillis when a face-open item is bound.
     * The badge shows only once the clock has passed it, so the default of 0 shows it.
     */
    protected long faceTagDeadline;

    private static ServiceFragment instance;
    private RelativeLayout titleLayout;
    private TextView       roomNameText;
    private RecyclerView   serviceRecycler;
    private List<ThirdPartBean>           thirdServiceItems = new ArrayList<>();
    private CommonAdapter<ThirdPartBean>  thirdServiceAdapter;
    private TextView       thirdServiceTitle;
    private RecyclerView   thirdServiceRecycler;

    /**
     * Synchronized so concurrent first calls create one instance. Every call resets itemHeight to
     * 0, so the next refreshThirdService(false), such as the one from onResume, fetches the
     * third-party list again.
     */
    public static final synchronized ServiceFragment getInstance() {
        if (instance == null) instance = new ServiceFragment();
        itemHeight = 0;
        return instance;
    }

    /**
     * Fetches only when forced or while itemHeight is 0. Both callbacks use thirdServiceTitle,
     * thirdServiceAdapter and thirdServiceRecycler, so initView and initRecyclerView must have run
     * first.
     */
    private void refreshThirdService(boolean forceReload) {
        if (forceReload) {
            itemHeight = 0;
        }
        if (itemHeight != 0) {
            return;
        }
        // Setting itemHeight before the request means a later non-forced call made while this one
        // is pending returns early, as long as the stored height is nonzero.
        computeItemHeight();
        ZghlMClient.getInstance().getThirdService(new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                thirdServiceTitle.setVisibility(View.GONE);
                thirdServiceAdapter.notifyDataSetChanged();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thirdServiceRecycler.getLayoutParams();
                layoutParams.height = 0;
                thirdServiceRecycler.setLayoutParams(layoutParams);
            }

            @Override
            public void onSuccess(int code, String data) {
                List<ThirdPartBean> list = NetDataFormat.getDataByTArray(data, ThirdPartBean.class);
                // Clearing before the empty check makes a null or empty reply also remove entries
                // shown earlier.
                thirdServiceItems.clear();
                if (list == null || list.size() <= 0) {
                    thirdServiceTitle.setVisibility(View.GONE);
                    thirdServiceAdapter.notifyDataSetChanged();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thirdServiceRecycler.getLayoutParams();
                    layoutParams.height = 0;
                    thirdServiceRecycler.setLayoutParams(layoutParams);
                    return;
                }
                thirdServiceTitle.setVisibility(View.VISIBLE);
                thirdServiceItems.addAll(list);
                thirdServiceAdapter.notifyDataSetChanged();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thirdServiceRecycler.getLayoutParams();
                int itemCount = thirdServiceAdapter.getItemCount();
                // Grid has three columns: height is rows times the item height
                if (itemCount % 3 == 0) {
                    // Example with itemHeight 300: 6 items give 6*300/3 = 600, which is two full
                    // rows.
                    layoutParams.height = (itemCount * itemHeight) / 3;
                } else {
                    // Example with itemHeight 300: 7 items give 7/3+1 = 3 rows, so 900; a partial
                    // last row still takes a full row height.
                    layoutParams.height = (itemHeight * ((itemCount / 3) + 1));
                }
                thirdServiceRecycler.setLayoutParams(layoutParams);
            }
        });
    }

    private void computeItemHeight() {
        itemHeight = AppUtils.b(127.0F);
    }

    /**
     * Keeps the authorization item at index 4 in step with isShowAuthManager. The item is removed
     * when present but not allowed, inserted when allowed but absent, and otherwise left alone, so
     * repeated calls never add a second copy. With the default list it lands between the SOS and
     * ladder items. Requires at least five items and a non-null serviceAdapter, and returns
     * whether the item is shown.
     */
    private boolean updateAuthManageItem() {
        boolean isShowAuth = ZghlMClient.getInstance().isShowAuthManager();
        if (TextUtils.equals(serviceItems.get(4).getName(), getStringByID(R.string.ver_auth_manage))) {
            if (!isShowAuth) {
                serviceItems.remove(4);
                isShowAuth = false;
            }
        } else if (isShowAuth) {
            MainItemInfo info = new MainItemInfo(getStringByID(R.string.ver_auth_manage), R.drawable.service_shouquan_icon);
            serviceItems.add(4, info);
            isShowAuth = true;
        } else {
            isShowAuth = false;
        }
        serviceAdapter.notifyDataSetChanged();
        return isShowAuth;
    }

    /**
     * The switch icon always sits at the end. The mute icon is added at the start unless the
     * default room's alarm state is exactly "N".
     */
    private void refreshRoomInfo() {
        roomNameText.setText(ZghlMClient.getInstance().getDefRoomProjectName());
        if (TextUtils.equals(ZghlMClient.getInstance().getDefRoomAlarmState(), "N")) {
            roomNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_switch_icon, 0);
        } else {
            roomNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_mute_icon, 0, R.drawable.home_switch_icon, 0);
        }
    }

    /**
     * Uses the platform's status_bar_height dimension as the title's top margin, so the title sits
     * below the status bar. If that resource is absent, the layout stays unchanged. The cast
     * assumes the title's parent is a LinearLayout.
     */
    private void setMarginStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(resourceId);
            titleLayout.setLayoutParams(layoutParams);
        }
    }

    public void openApplyDoorKey() {
        startAct(ApplyDoorKeyActivity.class);
    }

    @Override
    public void onLazyLoad() {
    }

    /**
     * Receives the result of updateAuthManageItem after each authorization update; it does nothing
     * here.
     */
    protected void onAuthVisibilityChanged(boolean shown) {
    }

    @Override
    public void initData() {
        refreshRoomInfo();
        initRecyclerView();
    }

    /**
     * Runs from initData and again on the refresh-finished event. Each run replaces both layout
     * managers and adapters and refills the default items.
     */
    protected void initRecyclerView() {
        serviceRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        thirdServiceRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        serviceRecycler.setHasFixedSize(true);
        serviceRecycler.setNestedScrollingEnabled(false);
        thirdServiceRecycler.setHasFixedSize(true);
        thirdServiceRecycler.setNestedScrollingEnabled(false);
        fillDefaultServiceItems();
        serviceAdapter = new CommonAdapter<MainItemInfo>(getActivity(), R.layout.item_main_service, serviceItems) {
            @Override
            protected void convert(ViewHolder viewHolder, MainItemInfo itemInfo, int i) {
                viewHolder.setText(R.id.text_name, itemInfo.getName());
                viewHolder.setBackgroundRes(R.id.img_item, itemInfo.getImgID());
                // Badge views are reset on every bind, not just for the face-open item, because a
                // recycled holder may still show them from an earlier item.
                if (TextUtils.equals(itemInfo.getName(), ServiceFragment.this.getStringByID(R.string.ver_face_open))) {
                    if (System.currentTimeMillis() > faceTagDeadline) {
                        viewHolder.setVisible(R.id.tv_logo_msg, true);
                        viewHolder.setText(R.id.tv_logo_msg, ServiceFragment.this.getStringByID(R.string.ver_face_open_tag));
                        viewHolder.setVisible(R.id.img_logo, true);
                    } else {
                        viewHolder.setVisible(R.id.tv_logo_msg, false);
                        viewHolder.setVisible(R.id.img_logo, false);
                    }
                } else {
                    viewHolder.setVisible(R.id.tv_logo_msg, false);
                    viewHolder.setVisible(R.id.img_logo, false);
                }
                viewHolder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The target is chosen by icon id, not by position, so clicks stay correct
                        // after the authorization item shifts the others.
                        ServiceFragment.this.openServiceByIcon(itemInfo.getImgID());
                    }
                });
            }
        };
        thirdServiceAdapter = new CommonAdapter<ThirdPartBean>(getActivity(), R.layout.item_main_service, thirdServiceItems) {
            @Override
            protected void convert(ViewHolder viewHolder, ThirdPartBean itemInfo, int i) {
                viewHolder.setText(R.id.text_name, itemInfo.getService_name());
                ImageView imageView = (ImageView) viewHolder.getView(R.id.img_item);
                GlideLoader.m(itemInfo.getService_icon(), R.drawable.disanfang_moren_icon, R.drawable.disanfang_moren_icon, imageView);
                viewHolder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Items without a URL do nothing when tapped; others are handed to the
                        // EVENT_TO_WEBVIEW subscriber through EventBus.
                        if (!TextUtils.isEmpty(itemInfo.getService_url())) {
                            EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_TO_WEBVIEW, itemInfo.getService_url()));
                        }
                    }
                });
            }
        };
        serviceRecycler.setAdapter(serviceAdapter);
        thirdServiceRecycler.setAdapter(thirdServiceAdapter);
        // Runs after setAdapter because updateAuthManageItem calls
        // serviceAdapter.notifyDataSetChanged and reads index 4 of the freshly filled list.
        onAuthVisibilityChanged(updateAuthManageItem());
    }

    /**
     * Cleared first so repeated initRecyclerView calls do not duplicate entries. The order matters
     * because updateAuthManageItem checks and inserts at index 4, which holds the ladder item
     * here.
     */
    protected void fillDefaultServiceItems() {
        serviceItems.clear();
        serviceItems.add(new MainItemInfo(getStringByID(R.string.ver_user_password), R.drawable.service_password_icon));
        serviceItems.add(new MainItemInfo(getStringByID(R.string.ver_vis_password), R.drawable.service_guests_icon));
        serviceItems.add(new MainItemInfo(getStringByID(R.string.ver_open_record), R.drawable.service_jilu_icon));
        serviceItems.add(new MainItemInfo(getStringByID(R.string.ver_sos), R.drawable.fuwu_sos));
        serviceItems.add(new MainItemInfo(getStringByID(R.string.ver_ladder), R.drawable.fuwu_ladder));
        serviceItems.add(new MainItemInfo(getStringByID(R.string.ver_cctv), R.drawable.fuwu_cctv));
        serviceItems.add(new MainItemInfo(getStringByID(R.string.ver_call_transfer), R.drawable.service_transfer_icon_));
        serviceItems.add(new MainItemInfo(getStringByID(R.string.ver_contact_property), R.drawable.service_recording_icon));
    }

    // Items are identified by their icon resource
    protected void openServiceByIcon(int iconRes) {
        if (iconRes == R.drawable.service_password_icon) {
            startAct(PwdOpenDoorActivity.class);
        } else if (iconRes == R.drawable.service_guests_icon) {
            startAct(VisitorPassCodeActivity.class);
        } else if (iconRes == R.drawable.fuwu_sos) {
            startAct(VisitorPassCodeActivity.class);
        }else if (iconRes == R.drawable.fuwu_ladder) {
            startAct(VisitorPassCodeActivity.class);
        }else if (iconRes == R.drawable.fuwu_cctv) {
            startAct(CCTVListActivity.class);
        } else if (iconRes == R.drawable.home_bluetooth_icon) {
            startAct(BluetoothOpenDoorActivity.class);
        } else if (iconRes == R.drawable.service_jilu_icon) {
            startAct(DoorRecordActivity.class);
        } else if (iconRes == R.drawable.service_transfer_icon_) {
            startAct(CallTransferActivity.class);
        } else if (iconRes == R.drawable.service_shouquan_icon) {
            startAct(AuthManageActivity.class);
        } else if (iconRes == R.drawable.service_recording_icon) {
            startAct(ContactPropertyActivity.class);
        }
    }

    /**
     * Delivered on the main thread, which the view and adapter updates below require. The finish
     * event's data must be a Boolean, and only true triggers a forced third-party reload plus a
     * rebuild of both grids.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventBusBean) {
        switch (eventBusBean.getCode()) {
            case ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA_FINISH:
                if (((Boolean) eventBusBean.getData()).booleanValue()) {
                    refreshThirdService(true);
                    initRecyclerView();
                    return;
                }
                return;
            // Updates the room name, re-checks the authorization item and forces a third-party
            // reload, without rebuilding the adapters.
            case ZgUIEventConstants.EVENT_REFRESH_SERVICE_TITLE:
                refreshRoomInfo();
                onAuthVisibilityChanged(updateAuthManageItem());
                refreshThirdService(true);
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not forced, so it fetches only while itemHeight is 0, for instance after getInstance has
        // reset it.
        refreshThirdService(false);
    }

    @Override
    public void initView(View view) {
        titleLayout = view.findViewById(R.id.layout_title);
        roomNameText = view.findViewById(R.id.text_name);
        addButton = view.findViewById(R.id.img_add);
        serviceRecycler = view.findViewById(R.id.recy_service);
        thirdServiceTitle = view.findViewById(R.id.tv_third_service);
        thirdServiceRecycler = view.findViewById(R.id.recy_third_service);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApplyDoorKey();
            }
        });
        roomNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAct(ChangeRoomAndRenewActivity.class);
            }
        });
        setMarginStatusBarHeight();
    }

    @Override
    public View setRootView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_service, viewGroup, false);
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }
}
