/*
 * Fetches a temporary visitor password for the default room stored in preferences. It shows the
 * password, its expiry and its usage limit twice: once on the screen and once in a separate scroll
 * view laid out for sharing. The code can be shared by capturing that scroll view as a WeChat
 * image, by posting a picked phone number to a server share endpoint, or by opening the SMS
 * composer with a formatted message. The fetch fills passCode, roomName and passLimit, and the
 * hint and SMS text read them later. Contact picks and the permission re-checks for request codes
 * 103 and 104 arrive in onActivityResult.
 */
package com.brimetix.littlesnail.uiservice;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.LoadingUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.Platform;
import com.fenlanor.core.utils.SpanUtils;
import com.fenlanor.core.utils.TimeUtil;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.fenlanor.core.utils.ZghlUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.login.beans.RoomBean;
import com.brimetix.littlesnail.others.ImageCompressor;
import com.brimetix.littlesnail.others.PermissionHelper;
import com.brimetix.littlesnail.uiservice.beans.QRResult;
import com.brimetix.littlesnail.uiservice.beans.TempKey;
import com.brimetix.littlesnail.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访客密码
 */
public class VisitorPassCodeActivity extends BaseTitleActivity
        implements View.OnClickListener {
    private ScrollView wechatScroll;
    private TextView codeView;
    private TextView wechatCodeView;
    private TextView endDateView;
    private TextView wechatEndDateView;
    private TextView hintView;
    private TextView wechatHintView;
    private TextView emptyView;
    private TextView countView;
    private TextView wechatCountView;
    private TextView wechatView;
    private TextView freeSmsView;
    private TextView smsView;
    private ImageView qrView;

    /**
     * Created on the first share dialog and reused afterwards; onActivityResult also hands picked
     * contacts to it.
     */
    private ContactPicker contactPicker;
    /**
     * Starts empty so that sendSms can fall back to the displayed code when the fetch has not set
     * it.
     */
    private String passCode = "";
    private String endDateText;
    /**
     * Set only when the stored def_room parses to a non-null RoomBean.
     */
    private String roomName;
    private String passLimit;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_visitor_pass_code);
        setTitleText(getResString(R.string.ser_vis_pwd));
    }

    @Override
    public void initView() {
        qrView = findViewById(R.id.img_qr);
        codeView = findViewById(R.id.text_code);
        endDateView = findViewById(R.id.text_end_date);
        hintView = findViewById(R.id.text_hint);
        emptyView = findViewById(R.id.text_empty);
        countView = findViewById(R.id.text_count);

        wechatView = findViewById(R.id.text_wechat);
        freeSmsView = findViewById(R.id.text_free_sms);
        smsView = findViewById(R.id.text_sms);

        wechatView.setOnClickListener(this);
        freeSmsView.setOnClickListener(this);
        smsView.setOnClickListener(this);

        if (TextUtils.isEmpty("")) {
            wechatView.setVisibility(View.GONE);
        }

        initWechatViews();

        if (TextUtils.equals("brandalpha", "brandbeta")) {
            freeSmsView.setVisibility(View.GONE);
        }
    }

    private void initWechatViews() {
        wechatScroll = findViewById(R.id.ll_wechat_root);
        wechatCodeView = findViewById(R.id.text_wechat_code);
        wechatEndDateView = findViewById(R.id.text_wechat_end_date);
        wechatHintView = findViewById(R.id.text_wechat_hint);
        wechatCountView = findViewById(R.id.text_wechat_count);
    }

    @Override
    public void initData() {
        requestPassCode();
    }

    private void requestPassCode() {
        // The loading indicator is dismissed on the success path, the null-result path and the
        // failure path.
        LoadingUtil.show(this, "");
        String uid = (String) LSSpUtil.get("def_room_uid", "");
        // The room uid is appended directly to the endpoint path.
        String url = UrlConstants.getUrlServiceVisitorPassword() + uid;
        LogUtil.e("uid", uid);
        requestGet(url, new HashMap<String, String>(), new HttpCallBack<TempKey>() {
            @Override
            public void onSuccess(Object tag, int code, TempKey result) {
                // A null body is shown like a failure: the empty view appears with a generic
                // network error and icon.
                if (result != null) {
                    passCode = result.getPwd_value();
                    codeView.setText(passCode);
                    wechatCodeView.setText(passCode);

                    showQrCode(passCode);

                    // pwd_expired is in seconds and is scaled to milliseconds, e.g. 1700000000
                    // becomes 1700000000000.
                    endDateText = TimeUtil.millis2String(result.getPwd_expired() * 1000L);
                    RoomBean room = NetDataFormat.parseObject((String) LSSpUtil.get("def_room", ""), RoomBean.class);
                    if (room != null) {
                        // The project, building and room names are joined with no separator.
                        roomName = room.getProject_name() + room.getBuilding_name() + room.getRoom_name();
                    }

                    // Both copies are updated so that the captured share image matches the screen.
                    endDateView.setText(String.format(getResources().getString(R.string.service_pwd_end_data), endDateText));
                    wechatEndDateView.setText(String.format(getResources().getString(R.string.service_pwd_end_data), endDateText));

                    passLimit = result.getPwd_limit();
                    countView.setText(String.format(getResources().getString(R.string.service_pwd_hint6), passLimit));
                    wechatCountView.setText(String.format(getResources().getString(R.string.service_pwd_hint6), passLimit));

                    // Built only after roomName is set, because setHintText reads it.
                    setHintText(hintView);
                    setHintText(wechatHintView);

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.ser_net_data_error);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_kong_icon, 0, 0);
                }
                LoadingUtil.dismiss();
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                LoadingUtil.dismiss();
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(msg);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_kong_icon, 0, 0);
            }
        });
    }

    /**
     * Builds hint8, then "┌" as superscript, the room name, and "┘" as subscript, all three in
     * #333333, then hint9.
     */
    private void setHintText(TextView view) {
        view.setText(new SpanUtils()
                .append(getResources().getString(R.string.service_pwd_hint8)).append("┌")
                .setForegroundColor(Color.parseColor("#333333")).setSuperscript()
                .append(roomName).setForegroundColor(Color.parseColor("#333333"))
                .append("┘").setForegroundColor(Color.parseColor("#333333"))
                .setSubscript()
                .append(getResources().getString(R.string.service_pwd_hint9))
                .create());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks that WeChat is installed, then captures inside post() so that the capture
            // runs after pending layout and the scroll view has a width.
            case R.id.text_wechat:
                if (ZghlUtil.isAppInstalled(Platform.Wechat)) {
                    LoadingUtil.show(this);
                    wechatScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            // Null when the view has no size or the bitmap cannot be allocated
                            // even after one retry.
                            Bitmap bmp = captureView(wechatScroll);
                            LoadingUtil.dismiss();
                            if (bmp != null) {
                                shareToWechat(bmp);
                                bmp.recycle();
                            }
                        }
                    });
                } else {
                    showToast(getResString(R.string.service_wx_not_installed));
                }
                break;

            case R.id.text_free_sms:
                checkContactsPermission();
                break;

            case R.id.text_sms:
                requestSmsPermission();
                break;

            default:
                break;
        }
    }

    private void shareToWechat(Bitmap bitmap) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "", false);
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        LogUtil.e("bitmap", bitmap.getWidth() + "     " + bitmap.getHeight());
        // The thumbnail is one tenth per side, e.g. 1080×3000 becomes 108×300.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 10,
                bitmap.getHeight() / 10, true);
        bitmap.recycle();

        // The thumbnail travels as compressed bytes in thumbData, not as a Bitmap.
        msg.thumbData = ImageCompressor.compress(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives ids such as "img" followed by the current millis.
        req.transaction = buildTransactionId("img");
        req.message = msg;
        // WXSceneSession sends the image to a chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        openActivity(WXEntryActivity.class);
        api.sendReq(req);
    }

    private String buildTransactionId(String type) {
        // A null type yields just the millisecond count.
        return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }

    private void checkContactsPermission() {
        // Only the granted callback is supplied, so the share dialog opens only after contacts
        // permission is granted.
        PermissionHelper.getInstance().requestContacts(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                showShareDialog();
            }
        });
    }

    private void showShareDialog() {
        if (contactPicker == null) {
            contactPicker = new ContactPicker(this);
        }
        // The callback is replaced on every call; each entered phone number is posted with the
        // room uid to the share endpoint.
        contactPicker.show();
        contactPicker.setPhoneCallback(new ContactPicker.PhoneCallback() {
            @Override
            public void onPhoneEntered(String phone) {
                LoadingUtil.show(VisitorPassCodeActivity.this);
                String uid = (String) LSSpUtil.get("def_room_uid", "");
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("phone", phone);
                requestPost(UrlConstants.getUrlServiceVisitorShare(), params, new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(Object tag, int code, String result) {
                        LoadingUtil.dismiss();
                        // The picker closes only on success, so after a failure the user can
                        // correct the number and retry.
                        contactPicker.dismiss();
                        showToast(getResString(R.string.service_msg_share_success));
                    }

                    @Override
                    public void onFail(Object tag, int code, String msg) {
                        LoadingUtil.dismiss();
                        showToast(msg);
                    }
                });
            }
        });
    }

    private void sendSms() {
        // Falls back to the on-screen text when the fetch has not stored a code.
        if (TextUtils.isEmpty(passCode)) {
            passCode = codeView.getText().toString();
        }

        String appName = getResString(R.string.app_name_tag);

        // Spaces are stripped from the code, e.g. "12 34" becomes "1234". The end date comes from
        // the displayed label, so it already includes the service_pwd_end_data wording.
        String sms = String.format(getResString(R.string.ser_sms_msg),
                appName, passCode.replaceAll(" ", ""), roomName, passLimit, endDateView.getText().toString());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With the mms-sms type and sms_body extra, a messaging app opens with the text prefilled;
        // if no app handles it, the exception becomes a toast.
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("sms_body", sms);
        try {
            startActivity(intent);
        } catch (Exception e) {
            showToast(getString(R.string.no_sms));
        }
    }

    private void requestSmsPermission() {
        PermissionHelper.getInstance().requestSms(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                sendSms();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Cursor cursor;
        switch (requestCode) {
            // The returned contact URI is queried and moved to its first row before the picker
            // reads it; the cursor is closed afterwards.
            case 0:
                // contact picked from the system contacts list
                if (intent != null && contactPicker != null) {
                    cursor = getContentResolver().query(intent.getData(), null, null, null, null);
                    cursor.moveToFirst();
                    contactPicker.handleContact(cursor);
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                break;
            // On returning, contacts permission is checked again; if granted, the same dialog as
            // the granted callback opens.
            case 103:
                if (ZGPermissionUtil.hasPermissions(this, Permission.Group.CONTACTS)) {
                    showShareDialog();
                } else {
                    showToast(getResString(R.string.read_contacts_permissions_denial));
                }
                break;
            // The same re-check for SEND_SMS, leading to sendSms.
            case 104:
                if(ZGPermissionUtil.hasPermissions(this, Manifest.permission.SEND_SMS)){
                    // 有了权限，你去干的你想要的操作
                    sendSms();
                } else {
                    // 没有权限,给用户提示信息
                    showToast(getResString(R.string.sms_permissions_denial));
                }
                break;
            default:
                break;
        }
        // super is called after the request codes are handled.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Measures with UNSPECIFIED so that the measured height is the full content height, not only
     * the visible part; the width is the current laid-out width. Returns null for a null view or a
     * zero size.
     */
    public static Bitmap captureView(View v) {
        if (v == null) {
            return null;
        }
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        int specSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(specSize, specSize);
        if (v.getWidth() <= 0 || v.getMeasuredHeight() <= 0) {
            return null;
        }
        // 创建对应大小的bitmap
        Bitmap bmp;
        try {
            bmp = Bitmap.createBitmap(v.getWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError, requests a garbage collection and retries once; a second
            // failure returns null.
            System.gc();
            try {
                bmp = Bitmap.createBitmap(v.getWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError ex) {
                return null;
            }
        }
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        canvas.drawBitmap(bmp, 0, bmp.getHeight(), paint);
        // Draws the whole view into the bitmap at its full measured height.
        v.draw(canvas);
        return bmp;
    }

    private void showQrCode(final String content){
        if(TextUtils.isEmpty("")) {
            return;
        }
        // The payload has the same QRResult shape as the door screen, but with timestamp 0 and the
        // pass code as seed.
        final String qrContent = NetDataFormat.toJSONString(new QRResult(0L,content));
        // Encodes off the UI thread and sets the image back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap qrBitmap = QRCodeEncoder.syncEncodeQRCode(qrContent, AppUtils.dp2px(300));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qrView.setImageBitmap(qrBitmap);
                    }
                });
            }
        }).start();
    }
}
