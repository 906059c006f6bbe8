/*
 * Shows the service tab: a room header, a grid of built-in services, and a grid of third-party
 * services loaded over HTTP. setRecy rebuilds the built-in list in a fixed order. Then
 * updateAuthManageItem and updateFaceOpenItem insert or remove two items at fixed indices based on
 * stored room preferences, so both must run after setRecy and in that order. Clicks are routed by
 * each item's drawable id. EventBus events, received from onCreate to onDestroy, refresh the
 * header, the list or the third-party grid, and a home-data request can rebuild the list when
 * ServiceActivity.lockCount changes.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.keep.MainItemInfo;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.LockFragments;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.main.beans.ThirdPartBean;
import com.brimetix.littlesnail.others.MainDataCache;
import com.brimetix.littlesnail.uimine.ApplyDoorKeyActivity;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.uiservice.AuthManageActivity;
import com.brimetix.littlesnail.uiservice.CallTransferActivity;
import com.brimetix.littlesnail.uiservice.ChangeRoomAndRenewActivity;
import com.brimetix.littlesnail.uiservice.ContactPropertyActivity;
import com.brimetix.littlesnail.uiservice.DoorRecordActivity;
import com.brimetix.littlesnail.uiservice.EyeLockPasswordActivity;
import com.brimetix.littlesnail.uiservice.FacePhotoPayActivity;
import com.brimetix.littlesnail.uiservice.PwdOpenDoorActivity;
import com.brimetix.littlesnail.uiservice.VisitorPassCodeActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The service tab of the home screen: the room header, the grid of services and the grid of
 * third-party services, as ServiceActivity shows them (the same items, order and routes; the
 * door-manager item uses ServiceActivity.lockCount). Its host must be a BaseActivity.
 */
public class ServiceFragment extends Fragment {

    private RelativeLayout layout_title;
    private TextView text_name;
    private ImageView img_add;
    private RecyclerView recy_service, recy_third_service;
    private TextView tv_third_service;

    private List<MainItemInfo> serviceList = new ArrayList<>();
    private List<ThirdPartBean> thirdPartBeans = new ArrayList<>();
    private CommonAdapter<MainItemInfo> serviceAdapter;
    private CommonAdapter<ThirdPartBean> thirdPartAdapter;

    /**
     * Expiry of the face item's time limit in milliseconds, set by updateFaceOpenItem; the face
     * item shows its tag once the current time passes it.
     */
    private long shoquanTime;
    /**
     * Row height in pixels for the third-party grid, and also its load flag: 0 means the
     * third-party services still need loading.
     */
    private int adapterHeight = 0;

    public static ServiceFragment newInstance() {
        return new ServiceFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        layout_title = view.findViewById(R.id.layout_title);
        text_name = view.findViewById(R.id.text_name);
        img_add = view.findViewById(R.id.img_add);
        recy_service = view.findViewById(R.id.recy_service);
        tv_third_service = view.findViewById(R.id.tv_third_service);
        recy_third_service = view.findViewById(R.id.recy_third_service);

        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ApplyDoorKeyActivity.class);
            }
        });
        text_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ChangeRoomAndRenewActivity.class);
            }
        });
        setMarginStatusBarHeight();

        // MainActivity stores the lock count of the data it applied before it builds the tabs.
        ServiceActivity.lockCount = KeyFragment.lockValue;
        // Zeroed for each new view so that onResume fetches the third-party services again for the
        // fresh grid.
        adapterHeight = 0;
        reFreshRoomName();
        // setRecy reads lockCount, so the copy above must come first.
        setRecy();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the third-party services only while adapterHeight is still 0, which is the first
        // resume after the view was made; later resumes do nothing.
        loadThirdServices(false);
    }

    private void setMarginStatusBarHeight() {
        // getIdentifier returns 0 when the platform has no such dimen, and the title then keeps
        // its layout margin; the cast needs the title's parent to be a LinearLayout.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_title.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(resourceId);
            layout_title.setLayoutParams(layoutParams);
        }
    }

    private void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * Rebuilds the grid from scratch, in ServiceActivity's order.
     */
    private void setRecy() {
        // The list is emptied first because this method runs again on several events, so the five
        // items below always sit at indices 0 to 4 before any optional ones.
        serviceList.clear();
        recy_service.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recy_third_service.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recy_service.setHasFixedSize(true);
        // Nested scrolling is turned off on both grids, so they do not scroll on their own.
        recy_service.setNestedScrollingEnabled(false);
        recy_third_service.setHasFixedSize(true);
        recy_third_service.setNestedScrollingEnabled(false);
        serviceList.add(new MainItemInfo(getString(R.string.ver_user_password), R.drawable.service_password_icon));
        serviceList.add(new MainItemInfo(getString(R.string.ver_vis_password), R.drawable.service_guests_icon));
        serviceList.add(new MainItemInfo(getString(R.string.ver_open_record), R.drawable.service_jilu_icon));
        serviceList.add(new MainItemInfo(getString(R.string.ver_call_transfer), R.drawable.service_transfer_icon_));
        serviceList.add(new MainItemInfo(getString(R.string.ver_contact_property), R.drawable.service_recording_icon));
        // The door-manager item appears only for a positive lock count; 0 or a negative count
        // leaves it out.
        if (ServiceActivity.lockCount > 0) {
            serviceList.add(new MainItemInfo(getString(R.string.ver_door_manager), R.drawable.service_mensuo_icon));
        }
        // Unboxed directly; the default false applies when the preference is unset.
        Boolean show_eyelock = (Boolean) LSSpUtil.get("show_eyelock", false);
        if (show_eyelock) {
            serviceList.add(new MainItemInfo(getString(R.string.ver_door_eye), R.drawable.service_eyelock_icon));
        }
        serviceAdapter = new CommonAdapter<MainItemInfo>(getActivity(), R.layout.item_main_service, serviceList) {
            @Override
            protected void convert(ViewHolder viewHolder, MainItemInfo item, int position) {
                viewHolder.setText(R.id.text_name, item.getName());
                viewHolder.setBackgroundRes(R.id.img_item, item.getImgID());
                // The tag shows on the face-open item once the current time exceeds shoquanTime.
                // With no stored expiry, shoquanTime is 0, so the tag always shows.
                boolean faceTag = TextUtils.equals(item.getName(), getString(R.string.ver_face_open))
                        && System.currentTimeMillis() > shoquanTime;
                viewHolder.setVisible(R.id.tv_logo_msg, faceTag);
                viewHolder.setVisible(R.id.img_logo, faceTag);
                if (faceTag) {
                    viewHolder.setText(R.id.tv_logo_msg, getString(R.string.ver_face_open_tag));
                }
                viewHolder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routing uses the drawable id rather than the label, so the cases in
                        // openServiceByIcon must match the icons used above.
                        openServiceByIcon(item.getImgID());
                    }
                });
            }
        };
        thirdPartAdapter = new CommonAdapter<ThirdPartBean>(getActivity(), R.layout.item_main_service, thirdPartBeans) {
            @Override
            protected void convert(ViewHolder viewHolder, ThirdPartBean item, int position) {
                viewHolder.setText(R.id.text_name, item.getService_name());
                viewHolder.setVisible(R.id.tv_logo_msg, false);
                viewHolder.setVisible(R.id.img_logo, false);
                ImageView imageView = viewHolder.getView(R.id.img_item);
                GlideLoader.loadPlaceholder(item.getService_icon(), R.drawable.disanfang_moren_icon, R.drawable.disanfang_moren_icon, imageView);
                viewHolder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A third-party item with an empty URL does nothing on click.
                        if (!TextUtils.isEmpty(item.getService_url())) {
                            Intent intent = new Intent(getActivity(), MineWebActivity.class);
                            intent.putExtra("url", item.getService_url());
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        recy_service.setAdapter(serviceAdapter);
        recy_third_service.setAdapter(thirdPartAdapter);
        // The auth item goes in first because updateFaceOpenItem picks its index from whether the
        // auth item is present.
        boolean hasAuthItem = updateAuthManageItem();
        updateFaceOpenItem(hasAuthItem);
    }

    private void reFreshRoomName() {
        text_name.setText((String) LSSpUtil.get("def_room_name", ""));
        // Only an explicit "N" drops the mute icon; any other value, including the empty default,
        // shows the mute icon at the start of the label.
        if (TextUtils.equals((String) LSSpUtil.get("def_room_dnd", ""), "N")) {
            text_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_switch_icon, 0);
        } else {
            text_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_mute_icon, 0, R.drawable.home_switch_icon, 0);
        }
    }

    private void openServiceByIcon(int imgId) {
        switch (imgId) {
            case R.drawable.service_password_icon:
                openActivity(PwdOpenDoorActivity.class);
                break;
            case R.drawable.service_guests_icon:
                openActivity(VisitorPassCodeActivity.class);
                break;
            case R.drawable.service_jilu_icon:
                openActivity(DoorRecordActivity.class);
                break;
            case R.drawable.service_transfer_icon_:
                openActivity(CallTransferActivity.class);
                break;
            case R.drawable.service_shouquan_icon:
                openActivity(AuthManageActivity.class);
                break;
            case R.drawable.service_eyelock_icon:
                openActivity(EyeLockPasswordActivity.class);
                break;
            case R.drawable.service_recording_icon:
                openActivity(ContactPropertyActivity.class);
                break;
            case R.drawable.service_mensuo_icon:
                // The door-lock manager is handed the current lock count along with the host
                // activity.
                LockFragments.openDoorLockManager(ServiceActivity.lockCount, getActivity());
                break;
            case R.drawable.fuwu_renliankaimen:
                openActivity(FacePhotoPayActivity.class);
                break;
            // Any other icon, such as one added to the list without a case here, is ignored on
            // click.
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventBus) {
        // Without a view the grids and labels are gone, so events are dropped; onCreateView
        // rebuilds everything when the view is made again.
        if (getView() == null) {
            return;
        }
        switch (eventBus.getCode()) {
            case ZgUIEventConstants.EVENT_REFRESH_SERVICE_TITLE:
                reFreshRoomName();
                // A room change rechecks only the two preference-driven items on the existing list
                // instead of rebuilding it.
                boolean hasAuthItem = updateAuthManageItem();
                updateFaceOpenItem(hasAuthItem);
                loadThirdServices(true);
                break;
            case 12002:    //刷新主页
                getMainFresh(true);
                break;
            case 17001:    //刷新数据
                setRecy();
                break;
            case ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA_FINISH:
                // A refresh that did not finish with Boolean TRUE leaves the tab unchanged.
                if (!Boolean.TRUE.equals(eventBus.getData())) {
                    return;
                }
                reFreshRoomName();
                loadThirdServices(true);
                setRecy();
                break;
            case 10008:
                getMainFresh(false);
                break;
        }
    }

    private void getMainFresh(boolean isPassWord) {
        ((BaseActivity) getActivity()).requestGet(UrlConstants.getUrlMainFreshDate(), new HashMap<String, String>(), new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object tag, int resCode, MainData mainData) {
                // The reply is cached before the view check, so the cache is updated even when the
                // tab's view is gone.
                MainDataCache.save(mainData);
                if (getView() == null) {
                    return;
                }
                // A changed lock count is stored and always rebuilds the list; with the same
                // count, the list is rebuilt only when isPassWord is false. So event 12002
                // rebuilds only on a count change, while 10008 rebuilds every time.
                if (ServiceActivity.lockCount != mainData.getLock()) {
                    ServiceActivity.lockCount = mainData.getLock();
                    setRecy();
                } else if (!isPassWord) {
                    setRecy();
                }
            }

            // Failures are ignored, and the list keeps its current items.
            @Override
            public void onFail(Object tag, int failCode, String info) {
            }
        });
    }

    /**
     * Keeps the auth-manage item at index 4 only while def_room_accredit is "Y"; returns whether
     * it is present.
     */
    private boolean updateAuthManageItem() {
        // Index 4 always exists here because setRecy adds five fixed items. When present, the auth
        // item sits there and pushes contact property to index 5. For example, accredit Y on a
        // fresh list inserts it at 4, and accredit later changing away from Y removes it again.
        String accred = (String) LSSpUtil.get("def_room_accredit", "");
        int position = 4;
        boolean present = TextUtils.equals(serviceList.get(position).getName(), getString(R.string.ver_auth_manage));
        if (present && !TextUtils.equals(accred, "Y")) {
            serviceList.remove(position);
            present = false;
        } else if (!present && TextUtils.equals(accred, "Y")) {
            serviceList.add(position, new MainItemInfo(getString(R.string.ver_auth_manage), R.drawable.service_shouquan_icon));
            present = true;
        }
        // The adapter is notified in every case, even when nothing changed.
        serviceAdapter.notifyDataSetChanged();
        return present;
    }

    /**
     * Keeps the face-open item only while def_room_face_mode is 2, right after the auth item (or in
     * its slot when there is none).
     */
    private void updateFaceOpenItem(boolean showFront) {
        // The stored expiry is in seconds and becomes milliseconds here; a missing value gives 0.
        shoquanTime = (long) LSSpUtil.get("def_room_face_expire_time", 0L) * 1000L;
        int faceEnable = (int) LSSpUtil.get("def_room_face_mode", 0);
        // The face item goes right after the auth item: index 5 with auth, else 4. With the five
        // base items and no auth, it is inserted at 4, ahead of contact property.
        int position = showFront ? 5 : 4;
        // The bound check guards the read, and Math.min below keeps the insert index within the
        // list.
        boolean present = position < serviceList.size()
                && TextUtils.equals(serviceList.get(position).getName(), getString(R.string.ver_face_open));
        if (present && faceEnable != 2) {
            serviceList.remove(position);
        } else if (!present && faceEnable == 2) {
            serviceList.add(Math.min(position, serviceList.size()), new MainItemInfo(getString(R.string.ver_face_open), R.drawable.fuwu_renliankaimen));
        }
        serviceAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the third-party services once; forceRefresh loads them again.
     */
    private void loadThirdServices(boolean forceRefresh) {
        // forceRefresh clears the flag so the request below runs again.
        if (forceRefresh) {
            adapterHeight = 0;
        }
        if (adapterHeight != 0 || !(getActivity() instanceof BaseActivity)) {
            return;
        }
        // The flag is set before the request, so calls made while it is in flight are skipped. It
        // also stays set after a failure, so only a forced call or a new view retries. 127 dp is
        // the height used per row.
        adapterHeight = AppUtils.dp2px(127.0F);
        ((BaseActivity) getActivity()).requestGet(UrlConstants.getUrlServiceThirdparty(), null, new HttpCallBack<List<ThirdPartBean>>() {
            @Override
            public void onSuccess(Object tag, int resCode, List<ThirdPartBean> services) {
                if (getView() == null) {
                    return;
                }
                thirdPartBeans.clear();
                if (services != null) {
                    thirdPartBeans.addAll(services);
                }
                showThirdServices();
            }

            @Override
            public void onFail(Object tag, int failCode, String info) {
                if (getView() == null) {
                    return;
                }
                // On failure the grid is emptied, which also hides the title and sets the grid's
                // height to 0.
                thirdPartBeans.clear();
                showThirdServices();
            }
        });
    }

    /**
     * The third-party grid gets the height of its rows (3 per row); with none it and its title
     * are hidden.
     */
    private void showThirdServices() {
        thirdPartAdapter.notifyDataSetChanged();
        int count = thirdPartBeans.size();
        tv_third_service.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recy_third_service.getLayoutParams();
        // The row count is the item count divided by 3, rounded up. For example, 4 services give
        // (4 + 2) / 3 = 2 rows, so twice adapterHeight, and 0 services give a height of 0.
        layoutParams.height = adapterHeight * ((count + 2) / 3);
        recy_third_service.setLayoutParams(layoutParams);
    }
}
