/*
 * Shows the face-recognition service screen. When the stored expiry time is missing or already
 * past, it offers the cached price options for purchase. Otherwise it shows the expiry date and
 * fetches the registered face photo from the server. Stored preferences (video URL, expiry, face
 * config, room, room uid) feed initListener and setupPriceOptions, and onClick routes taps to the
 * camera, the renewal dialog, deletion or video playback. Choosing a price leads through a confirm
 * dialog to buyFaceMode, which posts an order and hands its details to the payment screen, while
 * an event-bus round trip re-runs initListener after stored data is refreshed.
 */
package com.brimetix.littlesnail.uiservice;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.base.ConfirmDialog;
import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.SpanUtils;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.login.beans.FaceConfig;
import com.brimetix.littlesnail.login.beans.PriceListBean;
import com.brimetix.littlesnail.login.beans.RoomBean;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.shoppermall.PayOrderActivity;
import com.brimetix.littlesnail.uimine.UpdateFaceCameraActivity;
import com.brimetix.littlesnail.uimine.beans.FaceMessageInfo;
import com.brimetix.littlesnail.uiservice.beans.FaceOrderBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * initData looks up views in the layout that initView sets, so it only works after initView has
 * run, and initListener in turn writes into those looked-up views.
 */
public class FacePhotoPayActivity extends BaseTitleActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private LinearLayout orderStateLayout;
    private LinearLayout addPhotoLayout;
    private LinearLayout facePhotoInfoLayout;
    private TextView expiryTimeText;
    private TextView addPhotoText;
    private ImageView facePhotoImage;
    private TextView facePhotoSource;
    private TextView facePhotoDate;
    private Button commitButton;
    private TextView deleteButton;
    private TextView renewalText;
    private RelativeLayout videoLayout;
    private VideoView videoView;
    private ImageView videoImage;


    /**
     * Set from the loaded face record; while it stays empty, the delete confirmation shows a
     * failure toast instead of calling the server.
     */
    private String faceUid;
    /**
     * Zero is used as the marker for "not opened or expired", and initListener picks which panel
     * to show from it.
     */
    private long expireTime;// 人脸识别开通过期时间戳，单位毫秒
    private LinearLayout payTypeLayout;

    /**
     * Kept from the first build of the renewal dialog so later taps on the renewal text know
     * whether the cached dialog has anything to offer.
     */
    private boolean hasPriceOptions;

    /**
     * 支付方式弹窗
     */
    private android.support.v7.app.AlertDialog payTypeDialog;


    @Override
    public void initView() {
        setContentView(R.layout.activity_facephoto_pay);
        setTitleText(getString(R.string.ver_face_open));
    }

    @Override
    public void initData() {
        scrollView = (ScrollView) findViewById(R.id.root_view);
        orderStateLayout = (LinearLayout) findViewById(R.id.layout_order_state_info);
        expiryTimeText = (TextView) findViewById(R.id.tv_expiry_time);
        addPhotoText = (TextView) findViewById(R.id.tv_add_photo);
        addPhotoLayout = (LinearLayout) findViewById(R.id.layout_add_photo);
        facePhotoInfoLayout = (LinearLayout) findViewById(R.id.layout_face_photo_info);
        renewalText = (TextView) findViewById(R.id.tv_renewal);
        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoImage = (ImageView) findViewById(R.id.img_video);
        payTypeLayout = (LinearLayout) findViewById(R.id.layout_pay_type);

        facePhotoImage = (ImageView) findViewById(R.id.facephoto_img);
        facePhotoSource = (TextView) findViewById(R.id.facephoto_from);
        facePhotoDate = (TextView) findViewById(R.id.facephoto_date);
        commitButton = (Button) findViewById(R.id.facephoto_commit);
        deleteButton = (TextView) findViewById(R.id.facephoto_delte);

        addPhotoText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        renewalText.setOnClickListener(this);
        videoImage.setOnClickListener(this);

        // The video area keeps a 16:9 ratio across the screen width minus 20dp, using integer
        // division before multiplying: with a width of 1080 px and dp2px(20) at 60 px, (1080 - 60)
        // / 16 = 63 (truncated from 63.75), then 63 * 9 = 567 px high.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LogUtil.e("mImgVideo size", "" + dm.widthPixels + "    " + ((dm.widthPixels - AppUtils.dp2px(20)) / 16) * 9);
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.height = ((dm.widthPixels - AppUtils.dp2px(20)) / 16) * 9;
        videoLayout.setLayoutParams(layoutParams);

    }

    @Override
    public void initListener() {

        // Falls back to the built-in video address when nothing usable is stored, meaning the
        // value is empty or does not start with "http".
        String videoUrl = (String) LSSpUtil.get("def_room_face_video_url", "");
        if (TextUtils.isEmpty(videoUrl) || !videoUrl.startsWith("http")) {
            videoUrl = "https://static.brimetix.com/zghl_hongmo.mp4";
        }
        videoView.setVideoURI(Uri.parse(videoUrl));

        // The stored value is in seconds and is scaled to milliseconds; a stored 5000 becomes
        // 5,000,000 ms, which is earlier than the current time and so is reset to 0 below.
        expireTime = ((long) LSSpUtil.get("def_room_face_expire_time", 0L)) * 1000;
        if (System.currentTimeMillis() > expireTime) {
            expireTime = 0;
        }
        // Zero here covers both a missing key (default 0) and an expired time, so both cases get
        // the purchase page.
        if (expireTime == 0) {
            //未开通或已过期显示开通页
            orderStateLayout.setVisibility(View.GONE);
            facePhotoInfoLayout.setVisibility(View.GONE);
            addPhotoLayout.setVisibility(View.GONE);
            // Passing the page's own scroll view makes setupPriceOptions fill the inline pay
            // views; if no price option is configured, the whole pay section is hidden.
            if (!setupPriceOptions(scrollView)) {
                payTypeLayout.setVisibility(View.GONE);
            }
        } else {
            //显示面板
            orderStateLayout.setVisibility(View.VISIBLE);
            expiryTimeText.setText(getResString(R.string.end_date2) + " " + formatDate(expireTime));
            // Fills the photo panel on success; on failure the add-photo entry is shown instead.
            loadFaceMessage();
            payTypeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the add-photo text and the commit button lead to the same camera flow.
            case R.id.tv_add_photo:
            case R.id.facephoto_commit:
                openFaceCamera();
                break;
            case R.id.tv_renewal:
                //弹出开通弹窗
                showRenewalDialog();
                break;
            case R.id.facephoto_delte:
                showDeleteConfirm();
                break;
            case R.id.img_video:
                // Toggles playback: a tap while playing pauses and restores the play icon, and any
                // other tap starts or resumes.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoImage.setImageDrawable(getResources().getDrawable(R.drawable.shipinbofang));
                    return;
                }
                // Resumes from the position saved in onPause; the seek is skipped when nothing was
                // saved, so playback starts from the beginning.
                if (videoPosition != 0) {
                    videoView.seekTo(videoPosition);
                }
                videoView.start();
                // The overlay image and its background are cleared so the video is not covered
                // while it plays.
                videoImage.setImageDrawable(null);
                videoImage.setBackground(null);
                break;
        }
    }

    /**
     * Written only in onPause, where it captures where playback stopped; onClick reads it to
     * resume at that point.
     */
    private int videoPosition;

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.pause();
            // The position is read after pausing, so it matches the frame the user last saw.
            videoPosition = videoView.getCurrentPosition();
            videoImage.setImageDrawable(getResources().getDrawable(R.drawable.shipinbofang));
            videoImage.setBackground(getResources().getDrawable(R.drawable.face_video_bg));
        }
    }

    /**
     * Filled by showRoomNumber and inserted into the payment confirmation text; it stays unset
     * when the stored room lacks any of its three names.
     */
    private String roomNumber;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean messageWrap) {
        // Code 15005 shows the loading indicator and posts 10002; the matching 10003 reply carries
        // a boolean that decides whether to reload this screen or report failure.
        switch (messageWrap.getCode()) {
            case 15005:
                LoadingUtil.show(this);
                EventBus.getDefault().post(new EventBusBean<String>(0, 10002, ""));
                break;
            case 10003:
                // The event data is cast straight to boolean, so a 10003 event must carry a
                // Boolean payload.
                boolean isUpateSuccess = (boolean) messageWrap.getData();
                if (!isUpateSuccess) {
                    LoadingUtil.dismiss();
                    showToast("刷新数据失败，请手动刷新主页数据");
                } else {
                    // Re-running initListener rereads the stored video URL, expiry and config, so
                    // the screen switches between the purchase and info panels to match the
                    // refreshed data.
                    initListener();
                    LoadingUtil.dismiss();
                }
                break;
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 101, the camera permission is checked again; if granted, the camera
        // screen opens in the same way as in openFaceCamera, and otherwise a denial toast is
        // shown.
        if (requestCode == 101) {
            if (ZGPermissionUtil.hasPermissions(FacePhotoPayActivity.this, Permission.Group.CAMERA)) {
                Intent intent = new Intent(FacePhotoPayActivity.this, UpdateFaceCameraActivity.class);
                intent.putExtra("cameratype", -1);
                startActivity(intent);
                finish();
            } else {
                ToastUtils.show(getResString(R.string.permission_ondenied_cant_do_next));
            }
        }
    }

    /*
     * 加载人脸照片信息
     * */
    private void loadFaceMessage() {
        // The loading indicator is dismissed in both the success and failure callbacks.
        LoadingUtil.show(this);
        requestGet(UrlConstants.getUrlFaceMessage(), null, new HttpCallBack<FaceMessageInfo>() {
            @Override
            public void onSuccess(Object tag, int statusCode, FaceMessageInfo obj) {
                handleMessage(tag, statusCode, obj);
            }

            public void handleMessage(Object tag, int statusCode, FaceMessageInfo obj) {
                facePhotoInfoLayout.setVisibility(View.VISIBLE);
                // The uid is kept so a later delete can build its request path.
                faceUid = obj.getUid();
                facePhotoDate.setText(getResString(R.string.updatadate) + obj.getUpdate_time());
                facePhotoSource.setText(getResString(R.string.photosource2) + obj.getSource());
                GlideLoader.loadCrossFade(obj.getFace_image(), facePhotoImage);
                LoadingUtil.dismiss();
            }

            @Override
            public void onFail(Object tag, int statusCode, String errorMsg) {
                LoadingUtil.dismiss();
                // Both branches reveal the add-photo entry so a photo can be added; only failures
                // other than status 3001 also show the server's error text.
                if (statusCode == 3001) {
                    //没有数据的情况
                    addPhotoLayout.setVisibility(View.VISIBLE);
                } else {
                    addPhotoLayout.setVisibility(View.VISIBLE);
                    showToast(errorMsg);
                }
            }
        });
    }

    ConfirmDialog confirmDialog;

    /**
     * 配置价格选项
     *
     * @param rootView
     * @return true 价格选项存在，false 不存在价格选项
     */
    private boolean setupPriceOptions(View rootView) {
        // Views are looked up under the given root, so the same method can fill either the page's
        // inline pay section or the inflated renewal dialog layout.
        RelativeLayout payLayout = (RelativeLayout) rootView.findViewById(R.id.layout_pay);
        TextView priceDescText = (TextView) rootView.findViewById(R.id.tv_face_price_desc);
        TextView roomInfoText = (TextView) rootView.findViewById(R.id.tv_room_info);
        TextView btnText = (TextView) rootView.findViewById(R.id.tv_btn);

        RelativeLayout payLayout2 = (RelativeLayout) rootView.findViewById(R.id.layout_pay2);
        TextView priceDescText2 = (TextView) rootView.findViewById(R.id.tv_face_price_desc2);
        TextView btnText2 = (TextView) rootView.findViewById(R.id.tv_btn2);


        String faceConfigStr = (String) LSSpUtil.get("def_room_face_config", "");

        // The config is parsed from the JSON string cached in preferences; an empty or unparsable
        // string leaves faceConfig null and the method returns false.
        FaceConfig faceConfig = (FaceConfig) NetDataFormat.getDataByT(faceConfigStr, FaceConfig.class);
        // This local holds the result only; showRenewalDialog is what stores it in the field of
        // the same name.
        boolean hasPriceOptions = false;
        if (faceConfig != null) {
            if (faceConfig.getCharge_mode_list() != null && faceConfig.getCharge_mode_list().size() > 0) {
                hasPriceOptions = true;
                int size = faceConfig.getCharge_mode_list().size();
                // One option hides the second block. Two options fill both. With three or more,
                // only the first two are filled, the second block's visibility is left as the
                // layout sets it, and the first description has no leading space.
                if (size == 1) {
                    payLayout2.setVisibility(View.GONE);
                    priceDescText.setText(" " + faceConfig.getCharge_mode_list().get(0).getMode_desc());
                    btnText.setText("" + faceConfig.getCharge_mode_list().get(0).getMode_name());
                } else if (size == 2) {
                    payLayout2.setVisibility(View.VISIBLE);
                    priceDescText.setText("" + faceConfig.getCharge_mode_list().get(0).getMode_desc());
                    btnText.setText("" + faceConfig.getCharge_mode_list().get(0).getMode_name());

                    priceDescText2.setText("" + faceConfig.getCharge_mode_list().get(1).getMode_desc());
                    btnText2.setText("" + faceConfig.getCharge_mode_list().get(1).getMode_name());
                }
                // Each block is bound to a fixed list index, 0 or 1; the second listener can only
                // be tapped when its block is visible.
                payLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPayDialog(faceConfig.getCharge_mode_list().get(0));

                    }
                });
                payLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPayDialog(faceConfig.getCharge_mode_list().get(1));
                    }
                });
            }
            // The room line is filled whenever the config parsed, even if it has no price options.
            showRoomNumber(roomInfoText);
        }
        return hasPriceOptions;
    }

    private void showRoomNumber(TextView roomInfoText) {
        String roomInfo = (String) LSSpUtil.get("def_room", "");
        RoomBean roomBeans = (RoomBean) NetDataFormat.parseObject(roomInfo, RoomBean.class);
        // All three names must be non-empty; otherwise roomNumber keeps its previous value and the
        // room text is left unchanged.
        if (roomBeans != null
                && !TextUtils.isEmpty(roomBeans.project_name)
                && !TextUtils.isEmpty(roomBeans.building_name)
                && !TextUtils.isEmpty(roomBeans.room_name)) {
            // The names are joined with no separator, in the order project, building, room.
            roomNumber = roomBeans.project_name + roomBeans.building_name + roomBeans.room_name;
            roomInfoText.setText(getResString(R.string.face_order_room_number) + roomNumber);
        }

    }

    /*
     * 删除人脸
     * */
    private void showDeleteConfirm() {
        // A fresh dialog is created for each delete, separate from the reused confirmDialog field
        // used for payment.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.show();
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Without a uid from loadFaceMessage, no request is made and only the failure
                // toast is shown.
                if (TextUtils.isEmpty(faceUid)) {
                    showToast(getResString(R.string.deletethephotosfailed));
                } else {
                    LoadingUtil.show(FacePhotoPayActivity.this, "");
                    // The delete request targets the face-message URL with "/" and the uid
                    // appended.
                    requestDelete(UrlConstants.getUrlFaceMessage() + "/" + faceUid, null, new HttpCallBack<FaceMessageInfo>() {
                        @Override
                        public void onSuccess(Object tag, int statusCode, FaceMessageInfo obj) {
                            handleDeleteResult(tag, statusCode, obj);
                        }

                        public void handleDeleteResult(Object tag, int statusCode, FaceMessageInfo obj) {
                            LoadingUtil.dismiss();
                            showToast(getResString(R.string.deletesucc));
                            // Resets the stored face count to 0 and posts event 15004 before
                            // closing, so other screens listening for it can react.
                            LSSpUtil.put("face_num", 0);
                            EventBus.getDefault().post(new EventBusBean<>(0, 15004, ""));
                            finish();
                        }

                        @Override
                        public void onFail(Object tag, int statusCode, String errorMsg) {
                            LoadingUtil.dismiss();
                            showToast(errorMsg);
                        }
                    });
                }
            }
        });
    }

    /*
     * 照片采集界面
     * */
    private void openFaceCamera() {
        // The camera screen is started with cameratype -1 and this screen finishes, so going back
        // does not return here.
        if (ZGPermissionUtil.hasPermissions(FacePhotoPayActivity.this, Permission.Group.CAMERA)) {
            Intent intent = new Intent(FacePhotoPayActivity.this, UpdateFaceCameraActivity.class);
            intent.putExtra("cameratype", -1);
            startActivity(intent);
            finish();
        } else {
            // Only the granted callback is handled here; if permission is refused, this screen
            // stays open.
            PermissionHelper.getInstance().requestPermission(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions) {
                    Intent intent = new Intent(FacePhotoPayActivity.this, UpdateFaceCameraActivity.class);
                    intent.putExtra("cameratype", -1);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    private String formatDate(long time) {
        Date date = new Date(time);
        // The pattern comes from a string resource, so the date shape follows the app's localized
        // resources; a new formatter is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat(getResString(R.string.time_type2));
        return sdf.format(date);

    }

    private void showRenewalDialog() {
        // The dialog is built and configured only once and then cached; later taps reuse it
        // without re-reading the stored config.
        if (payTypeDialog == null) {
            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogStyle);
            final View view = LayoutInflater.from(this).inflate(R.layout.activity_facephoto_pay_type, null);
            payTypeDialog = builder.setView(view).create();
            payTypeDialog.setCanceledOnTouchOutside(true);
            Window windows = payTypeDialog.getWindow();
            windows.setContentView(R.layout.activity_main);
            windows.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = windows.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windows.setAttributes(lp);
            // Price options are filled into the dialog's inflated view, and the result decides
            // whether the dialog is shown at all.
            hasPriceOptions = setupPriceOptions(view);
            if (hasPriceOptions) {
                payTypeDialog.show();
            } else {
                showToast(getResString(R.string.face_cannot_renewal));
            }

        } else {
            // The cached dialog is reopened only when it is not already showing and had price
            // options; any other case shows the cannot-renew toast.
            if (!payTypeDialog.isShowing() && hasPriceOptions) {
                try {
                    payTypeDialog.show();
                } catch (Exception e) {

                }
            } else {
                showToast(getResString(R.string.face_cannot_renewal));
            }
        }


    }

    private void showPayDialog(final PriceListBean priceItem) {
        // A null item is ignored, so nothing is shown.
        if (priceItem == null) {
            return;
        }

        // One ConfirmDialog is reused across calls; its title, text and confirm listener are
        // replaced each time, so a confirm always buys the most recently chosen item.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(FacePhotoPayActivity.this);
        }
        confirmDialog.show();
        SpannableStringBuilder contentTextSpan = null;
        // The second line of the message depends on mode_type: "body" is checked first, then
        // "room". If it contains neither, a null span is passed to setup.
        if (priceItem.getMode_type().contains("body")) {
            contentTextSpan = new SpanUtils()
                    .append(getResString(R.string.face_pay_dialog_hint11) + roomNumber + getResString(R.string.face_pay_dialog_hint12) + "\n")
                    .append(getResString(R.string.face_pay_dialog_hint21) + "\n")
                    .append(getResString(R.string.face_pay_dialog_hint3) + "\n")
                    .append(getResString(R.string.face_pay_dialog_hint4))
                    .create();

        } else if (priceItem.getMode_type().contains("room")) {
            contentTextSpan = new SpanUtils()
                    .append(getResString(R.string.face_pay_dialog_hint11) + roomNumber + getResString(R.string.face_pay_dialog_hint12) + "\n")
                    .append(getResString(R.string.face_pay_dialog_hint22) + "\n")
                    .append(getResString(R.string.face_pay_dialog_hint3) + "\n")
                    .append(getResString(R.string.face_pay_dialog_hint4))
                    .create();
        }
        confirmDialog.setup(priceItem.getMode_name(), contentTextSpan, getResString(R.string.pay_now));
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                buyFaceMode(priceItem);
            }
        });
        // Left alignment is set after setup so the multi-line message reads as a list rather than
        // centred text.
        confirmDialog.contentText.setGravity(Gravity.LEFT);
    }

    private void buyFaceMode(final PriceListBean priceItem) {
        LoadingUtil.show(this);
        // The order is placed for the room uid stored in preferences; mode_uid is turned into a
        // string by concatenation.
        String roomId = (String) LSSpUtil.get("def_room_uid", "");
        Map<String, String> params = new HashMap<>();
        params.put("room_uid", roomId);
        params.put("mode_uid", "" + priceItem.getMode_uid());
        requestPost(UrlConstants.getUrlFaceBuy(), params, new HttpCallBack<FaceOrderBean>() {
            @Override
            public void onSuccess(Object tag, int statusCode, FaceOrderBean obj) {
                handleOrder(tag, statusCode, obj);
            }

            // Order ids, trade number and creation time come from the server response, while the
            // amount and description come from the chosen price item.
            public void handleOrder(Object tag, int statusCode, FaceOrderBean orderBean) {
                Intent intent = new Intent(FacePhotoPayActivity.this, PayOrderActivity.class);
                intent.putExtra("order_type", 1);
                intent.putExtra("uid", orderBean.getOrder_uid());
                intent.putExtra("out_trade_no", orderBean.getOut_trade_no());
                intent.putExtra("money", priceItem.getMode_price());
                intent.putExtra("order_desc", priceItem.getMode_name() + " " + priceItem.getMode_desc());
                intent.putExtra("created_at", orderBean.getCreated_at());
                intent.putExtra("status", "1");
                startActivity(intent);

                LoadingUtil.dismiss();
                // Only the renewal dialog is closed; this screen stays open behind the payment
                // screen.
                if (payTypeDialog != null && payTypeDialog.isShowing()) {
                    payTypeDialog.dismiss();
                }
            }

            @Override
            public void onFail(Object tag, int statusCode, String errorMsg) {
                LoadingUtil.dismiss();
                showToast(errorMsg);
            }
        });
    }
}
