/*
 * Shows the service screen: a fixed three-column grid of built-in service entries and a second
 * grid of third-party services loaded from the server. setRecy rebuilds the built-in list from
 * shared preferences and the static lockCount, then updateAuthManageItem and updateFaceOpenItem
 * insert or remove two entries at fixed indices, so they must run in that order after the rebuild.
 * Taps are dispatched by the entry's drawable id in openServiceByIcon. EventBus events drive
 * refreshes: room name, a main-data request that may rebuild the grid, and third-party reloads
 * gated by adapterHeight.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.core.base.BaseActivity;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.keep.MainItemInfo;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.LockFragments;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.MainData;
import com.brimetix.littlesnail.main.beans.ThirdPartBean;
import com.brimetix.littlesnail.uimine.ApplyDoorKeyActivity;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.uiservice.AuthManageActivity;
import com.brimetix.littlesnail.uiservice.CallTransferActivity;
import com.brimetix.littlesnail.uiservice.ChangeRoomAndRenewActivity;
import com.brimetix.littlesnail.uiservice.ContactPropertyActivity;
import com.brimetix.littlesnail.uiservice.DoorRecordActivity;
import com.brimetix.littlesnail.uiservice.EyeLockPasswordActivity;
import com.brimetix.littlesnail.uiservice.FacePhotoPayActivity;
import com.brimetix.littlesnail.uiservice.H5WebViewActivity;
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
 * Relies on BaseActivity for the content-view, data and listener hooks, for opening activities and
 * for HTTP requests.
 */
public class ServiceActivity extends BaseActivity {

    private ImageView img_back;
    private TextView text_name;
    private ImageView img_add;
    private RecyclerView recy_service, recy_third_service;
    private TextView tv_third_service;

    /**
     * Rebuilt from scratch by setRecy; the auth-manage and face-open entries are later inserted at
     * hard-coded indices, so this list's order is what those indices depend on.
     */
    private List<MainItemInfo> serviceList = new ArrayList<>();
    /**
     * Backs the third-party grid; setRecy does not clear it, so loaded entries survive a rebuild
     * until the next successful or failed third-party request.
     */
    private List<ThirdPartBean> thirdPartBeans = new ArrayList<>();
    private CommonAdapter<MainItemInfo> serviceAdapter;
    private CommonAdapter<ThirdPartBean> thirdPartAdapter;

    /**
     * Face-login expiry in milliseconds, from a preference stored in seconds; read when the
     * face-open cell is bound.
     */
    private long shoquanTime;
    /**
     * Pixel height of one grid row, also used as a loaded flag: zero means the third-party list
     * still needs fetching.
     */
    private int adapterHeight = 0;


    @Override
    public void initView() {
        setContentView(R.layout.activity_service);
    }

    @Override
    public void initData() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text_name = (TextView) findViewById(R.id.text_name);
        img_add = (ImageView) findViewById(R.id.img_add);
        recy_service = (RecyclerView) findViewById(R.id.recy_service);
        tv_third_service = (TextView) findViewById(R.id.tv_third_service);
        recy_third_service = (RecyclerView) findViewById(R.id.recy_third_service);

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
    }

    @Override
    public void initListener() {
        // Needs text_name and both RecyclerViews already bound by initData.
        reFreshRoomName();
        setRecy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes false so only the first resume, while adapterHeight is still zero, fetches
        // third-party services; later resumes skip the request.
        loadThirdServices(false);
    }

    private void setRecy() {
        // Cleared because this runs again on several events; without it entries would duplicate.
        serviceList.clear();
        recy_service.setLayoutManager(new GridLayoutManager(this, 3));
        recy_third_service.setLayoutManager(new GridLayoutManager(this, 3));
        recy_service.setHasFixedSize(true);
        recy_service.setNestedScrollingEnabled(false);
        recy_third_service.setHasFixedSize(true);
        recy_third_service.setNestedScrollingEnabled(false);
        serviceList.add(new MainItemInfo(getResString(R.string.ver_user_password), R.drawable.service_password_icon));
        serviceList.add(new MainItemInfo(getResString(R.string.ver_vis_password), R.drawable.service_guests_icon));
        serviceList.add(new MainItemInfo(getResString(R.string.ver_open_record), R.drawable.service_jilu_icon));
        // The two literals never match, so the call-transfer entry is always added and sits at
        // index 3; the position math in updateAuthManageItem and updateFaceOpenItem depends on
        // that.
        if (!TextUtils.equals("flavorone",
                "flavortwo")) {
            serviceList.add(new MainItemInfo(getResString(R.string.ver_call_transfer), R.drawable.service_transfer_icon_));
        }
        serviceList.add(new MainItemInfo(getResString(R.string.ver_contact_property), R.drawable.service_recording_icon));
        // lockCount is static and set by getMainFresh, so the door-manager entry appears only
        // after a response reports at least one lock.
        if (lockCount > 0) {
            serviceList.add(new MainItemInfo(getResString(R.string.ver_door_manager), R.drawable.service_mensuo_icon));
        }
        Boolean show_eyelock = (Boolean) LSSpUtil.get("show_eyelock", false);
        if (show_eyelock) {
            serviceList.add(new MainItemInfo(getResString(R.string.ver_door_eye), R.drawable.service_eyelock_icon));
        }
        if (TextUtils.equals("flavorone",
                "flavorthree") || TextUtils.equals("flavorone", "flavorfour")) {
            serviceList.add(new MainItemInfo("全屋智能", R.drawable.service_sms_icon));
        }
        // A new adapter is built on every rebuild and attached below, replacing the previous one.
        serviceAdapter = new CommonAdapter<MainItemInfo>(this,
                R.layout.item_main_service, serviceList) {

            @Override
            protected void convert(ViewHolder viewHolder, MainItemInfo item, int position) {
                viewHolder.setText(R.id.text_name, item.getName());
                viewHolder.setBackgroundRes(R.id.img_item, item.getImgID());
                // Only the face-open cell gets the badge, and only once the current time is past
                // shoquanTime; for example, a stored expiry of 1700000000 seconds becomes
                // 1700000000000 ms, and the badge shows after that instant. Other cells hide the
                // badge explicitly because recycled views may still show it.
                if(TextUtils.equals(item.getName(), getResString(R.string.ver_face_open))){
                    if(System.currentTimeMillis() > shoquanTime){
                        viewHolder.setVisible(R.id.tv_logo_msg, true);
                        viewHolder.setText(R.id.tv_logo_msg, getResString(R.string.ver_face_open_tag));
                        viewHolder.setVisible(R.id.img_logo, true);
                    }else{
                        viewHolder.setVisible(R.id.tv_logo_msg, false);
                        viewHolder.setVisible(R.id.img_logo, false);
                    }
                }else{
                    viewHolder.setVisible(R.id.tv_logo_msg, false);
                    viewHolder.setVisible(R.id.img_logo, false);
                }
                viewHolder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The drawable id doubles as the action key, so each entry's icon must be
                        // unique.
                        openServiceByIcon(item.getImgID());
                    }
                });
            }
        };

        thirdPartAdapter = new CommonAdapter<ThirdPartBean>(this,
                R.layout.item_main_service, thirdPartBeans) {

            @Override
            protected void convert(ViewHolder viewHolder, ThirdPartBean item, int position) {
                viewHolder.setText(R.id.text_name, item.getService_name());
                ImageView imageView = viewHolder.getView(R.id.img_item);
                GlideLoader.loadPlaceholder(item.getService_icon(), R.drawable.disanfang_moren_icon, R.drawable.disanfang_moren_icon, imageView);

                viewHolder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Entries with an empty URL ignore taps.
                        if(!TextUtils.isEmpty(item.getService_url())){
                            openActivityWithExtra(MineWebActivity.class, "url", item.getService_url());
                        }
                    }
                });
            }
        };
        recy_service.setAdapter(serviceAdapter);
        recy_third_service.setAdapter(thirdPartAdapter);
        // Auth must be resolved first because the face-open index shifts by one depending on
        // whether the auth entry is present.
        boolean hasAuthItem = updateAuthManageItem();
        updateFaceOpenItem(hasAuthItem);
    }

    /**
     * 刷新房间名
     */
    private void reFreshRoomName() {
        String roomName = (String) LSSpUtil.get("def_room_name", "");
        text_name.setText(roomName);
        String dnd = (String) LSSpUtil.get("def_room_dnd", "");
        // Only "N" gives the plain title; any other value, including the empty default, also adds
        // the mute icon on the left.
        if (TextUtils.equals(dnd, "N")) {
            text_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_switch_icon, 0);
        } else {
            text_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_mute_icon, 0, R.drawable.home_switch_icon, 0);
        }
    }

    /**
     * 跳转...
     */
    private void openServiceByIcon(int imgId) {
        // Ids with no case are ignored.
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
            case R.drawable.service_sms_icon:
                LockFragments.openSmartHome(this);
                break;
            case R.drawable.service_recording_icon:
                openActivity(ContactPropertyActivity.class);
                break;
            case R.drawable.service_mensuo_icon:
                // Hands over the shared static lock count.
                LockFragments.openDoorLockManager(lockCount, this);
                break;
            case R.drawable.fuwu_renliankaimen:
                openActivity(FacePhotoPayActivity.class);
                break;
            case R.drawable.service_life_fee:
                openActivityWithExtra(H5WebViewActivity.class, "url", "http://portal.example/app/dist/charge.html");
                break;
            case R.drawable.service_repair:
                openActivityWithExtra(H5WebViewActivity.class, "url", "http://portal.example/app/dist/repair.html");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventBusBean eventBus) {
        // Codes without a case are ignored.
        switch (eventBus.getCode()) {
            // Refreshes title and the two conditional entries in place without a full rebuild,
            // then forces a third-party reload.
            case ZgUIEventConstants.EVENT_REFRESH_SERVICE_TITLE:
                reFreshRoomName();
                boolean hasAuthItem = updateAuthManageItem();
                updateFaceOpenItem(hasAuthItem);
                loadThirdServices(true);
                break;
            case 12002:    //刷新主页
                // true means the grid is rebuilt only if the lock count changed.
                getMainFresh(true);
                break;
            case 17001:    //刷新数据
                setRecy();
                break;
            case ZgUIEventConstants.EVENT_LONGIN_OUT:
                sendLogoutBroadcast();
                finish();
                break;
            case ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA_FINISH:
                Boolean result = (Boolean) eventBus.getData();
                // The payload must be a Boolean; false stops here without reloading anything.
                if (!result) {
                    return;
                }
                loadThirdServices(true);
                setRecy();
                break;
            case 10008:
                // false makes getMainFresh always rebuild the grid on success.
                getMainFresh(false);
                break;
        }

    }

    /**
     * Shared by every instance; read by setRecy and openServiceByIcon, written only on a
     * successful main-data response.
     */
    public static int lockCount = 0;
    private void getMainFresh(boolean isPassWord) {
        HashMap<String, String> params = new HashMap<>();
        requestGet(UrlConstants.getUrlMainFreshDate(), params, new HttpCallBack<MainData>() {
            @Override
            public void onSuccess(Object tag, int resCode, MainData mainData) {
                //保存用户数据
                LSSpUtil.put("key_normal_blue", NetDataFormat.toJSONString(mainData));
                // A changed lock count always rebuilds so the door-manager entry can appear or
                // vanish; an unchanged count rebuilds only when isPassWord is false.
                if (lockCount != mainData.getLock()) {
                    lockCount = mainData.getLock();
                    setRecy();
                } else {
                    if (!isPassWord) {
                        setRecy();
                    }
                }
            }

            // Failures leave the grid and lockCount unchanged.
            @Override
            public void onFail(Object tag, int failCode, String info) {

            }
        });
    }

    private boolean updateAuthManageItem(){
        // "Y" means the auth-manage entry should be shown; any other value, including the empty
        // default, removes or withholds it.
        String accred = (String) LSSpUtil.get("def_room_accredit", "");
        int position = 3;
        if(TextUtils.equals("flavorone", "flavortwo")){

        }else{
            // Index 4 is right after call transfer; after a fresh rebuild it holds contact
            // property, so the auth entry is inserted before it. On later calls without a rebuild
            // it may already hold the auth entry, which is kept or removed.
            position = 4;
        }
        if(TextUtils.equals(serviceList.get(position).getName(), getResString(R.string.ver_auth_manage))){
            if(TextUtils.equals(accred, "Y")){
                //什么都不做
            }else{
                //移除
                serviceList.remove(position);
                serviceAdapter.notifyDataSetChanged();
                // The return tells updateFaceOpenItem whether the auth entry now occupies index 4.
                return false;
            }
        }else{
            if(TextUtils.equals(accred, "Y")){
                //添加
                MainItemInfo info = new MainItemInfo(getResString(R.string.ver_auth_manage), R.drawable.service_shouquan_icon);
                serviceList.add(position, info);
            }else{
                //无需添加
                serviceAdapter.notifyDataSetChanged();
                return false;
            }
        }
        serviceAdapter.notifyDataSetChanged();
        return true;
    }

    private void updateFaceOpenItem(boolean showFront){
        // Seconds times 1000 gives milliseconds for comparison with System.currentTimeMillis in
        // the adapter.
        shoquanTime = (long) LSSpUtil.get("def_room_face_expire_time", 0L)*1000L;
        int faceEnable = (int) LSSpUtil.get("def_room_face_mode", 0);
        int position = 4;
        if(TextUtils.equals("flavorone", "flavortwo")){

        }else{
            // Index 5 assumes the auth entry sits at 4; without it the slot moves back to 4. For
            // example, with no auth entry and face mode 2 the list becomes password, visitor,
            // record, transfer, face open, contact property.
            position = 5;
        }
        if(!showFront){
            position = position-1;
        }
        if(TextUtils.equals(serviceList.get(position).getName(), getResString(R.string.ver_face_open))){
            // Mode 2 is the only value that shows the face-open entry; any other value removes it
            // if present.
            if(faceEnable != 2){
                //移除
                serviceList.remove(position);
            }
        }else{
            if(faceEnable == 2){
                //添加
                MainItemInfo info = new MainItemInfo(getResString(R.string.ver_face_open), R.drawable.fuwu_renliankaimen);
                serviceList.add(position, info);
            }
        }
        serviceAdapter.notifyDataSetChanged();
    }

    /**
     * 获取适配器中item的高度
     */
    private void computeItemHeight() {
        // Fixed row height of 127 dp converted to pixels; setting it also marks the third-party
        // list as loaded.
        adapterHeight = AppUtils.dp2px(127.0F);
    }

    /**
     * 加载第三方服务
     */
    private void loadThirdServices(boolean forceRefresh){
        // Forced reloads clear the loaded flag so the check below cannot skip the request.
        if(forceRefresh){
            adapterHeight = 0;
        }
        if(adapterHeight != 0){
            return;
        }
        // Set before the request completes, so a second call while it is in flight returns early
        // instead of sending another request.
        computeItemHeight();
        requestGet(UrlConstants.getUrlServiceThirdparty(), null, new HttpCallBack<List<ThirdPartBean>>() {
            @Override
            public void onSuccess(Object tag, int resCode, List<ThirdPartBean> services) {
                // Cleared before the null check so an empty or null response also empties the
                // grid.
                thirdPartBeans.clear();
                if(services != null && services.size()> 0){
                    tv_third_service.setVisibility(View.VISIBLE);
                    thirdPartBeans.addAll(services);
                    thirdPartAdapter.notifyDataSetChanged();
                    //计算adapter高度
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recy_third_service.getLayoutParams();
                    int childCount = thirdPartAdapter.getItemCount();
                    // Height is rows times row height, with rows = ceil(count / 3); for 4 entries,
                    // 4 / 3 + 1 = 2 rows, and for 6 entries, 127dp-in-pixels times 6 / 3 also
                    // gives 2 rows. The explicit height is set because nested scrolling is
                    // disabled.
                    if(childCount%3 == 0){
                        //整除
                        layoutParams.height = adapterHeight*childCount / 3;
                    }else{
                        layoutParams.height = adapterHeight*(childCount / 3 + 1);
                    }
                    recy_third_service.setLayoutParams(layoutParams);
                }else{
                    // An empty list hides the section title and collapses the grid to zero height.
                    tv_third_service.setVisibility(View.GONE);
                    thirdPartAdapter.notifyDataSetChanged();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recy_third_service.getLayoutParams();
                    layoutParams.height = 0;
                    recy_third_service.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onFail(Object tag, int failCode, String info) {
                // A failed request collapses the section as an empty one would but keeps
                // adapterHeight set, so later non-forced loads do not retry.
                tv_third_service.setVisibility(View.GONE);
                thirdPartAdapter.notifyDataSetChanged();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recy_third_service.getLayoutParams();
                layoutParams.height = 0;
                recy_third_service.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public boolean isEventBusEnabled() {
        // Enables EventBus registration in BaseActivity so onEventMainThread2 receives events.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, whether by the back icon, logout or otherwise, tells other subscribers with
        // code 19001 that this screen closed.
        EventBus.getDefault().post(new EventBusBean<String>(0,
                19001, ""));
    }

    /**
     * 发送登出广播
     */
    public void sendLogoutBroadcast() {
        Intent intent = new Intent();
        intent.setAction("LOGOUT");
        // The explicit class name limits delivery of the LOGOUT action to that receiver in this
        // package.
        intent.setClassName(this, "com.brimetix.littlesnail.others.AIChatReceiver");
        sendBroadcast(intent);
    }
}
