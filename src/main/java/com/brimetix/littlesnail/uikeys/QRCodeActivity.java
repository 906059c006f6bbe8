/*
 * Scans a QR code with the camera and checks that it has the prefixed, encoded layout this screen
 * expects. From the payload it extracts an 8-character code plus a device id. handleScanResult
 * decodes and reverses the payload, then compares the id, ignoring case, with the device list
 * cached in shared preferences. A match opens the success screen at once; otherwise the id is
 * verified by a GET request before that screen opens. The camera and spotting restart on resume,
 * when the help dialog closes or when the error layout is tapped, and stop while either of those
 * is shown and on pause or stop.
 */
package com.brimetix.littlesnail.uikeys;

import android.app.Service;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.ZghlUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.MainData;

/**
 * 扫描动态密码
 */
public class QRCodeActivity extends BaseTitleActivity
        implements QRCodeView.Delegate {

    private final static String logTag = "QRCodeActivity";

    private QRCodeView qrCodeView;
    private LinearLayout errorLayout;
    private TextView messageText;

    //判断是否扫描的是已知的蓝色二维码
    private boolean codeKnown;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_qrcode);
        setTitleText(getResString(R.string.scan_open));
        setRightText(getResString(R.string.help), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintDialog();
            }
        });
    }

    @Override
    public void initView() {
        qrCodeView = (ZXingView) findViewById(R.id.zxingview);
        errorLayout = (LinearLayout) findViewById(R.id.layout_error);
        messageText = (TextView) findViewById(R.id.text_msg);
        // Registers this activity to receive scan-success, camera-error and brightness callbacks
        // from the scanner view.
        qrCodeView.setDelegate(this);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error layout hides it and restarts the camera and spotting that
                // showError stopped.
                errorLayout.setVisibility(View.GONE);
                qrCodeView.startCamera();
                qrCodeView.startSpot();
            }
        });
    }

    @Override
    public void initData() {
        qrCodeView.showScanRect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("onResume", "onResume");
        // The flag defaults to true, so the first resume shows the help dialog and stores false.
        // In that case the camera starts when the dialog is dismissed, not here.
        boolean firstLaunch = (boolean) LSSpUtil.get("sp_first_launch_qr", true);
        if (firstLaunch) {
            showHintDialog();
            LSSpUtil.put("sp_first_launch_qr", false);
        } else {
            qrCodeView.showScanRect();
            qrCodeView.startCamera();
            qrCodeView.startSpot();
        }
    }

    /**
     * 扫描成功时震动提示
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtil.e(logTag, "result:" + result);
        vibrate();
        handleScanResult(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        LogUtil.e(logTag, getResString(R.string.open_camera_fail));
    }

    /**
     * 处理扫描结果
     *
     * @param result 扫描得到的文本
     */
    private void handleScanResult(String result) {
        String code;
        // 原文本格式为：8位密码+设备ID
        // 二维码数据格式为  XW+冒号+base64encode(reverse(原文本))
        // 校验码格式判断，格式以 XW: 开头
        if (result != null && result.startsWith("XW:")) {
            String middleResult = result.substring(3, result.length()); //取 XW: 之后的部分
            // 解密二维码数据
            middleResult = new String(ZghlUtil.base64Decode(middleResult));
            // Decoded text of 8 characters or fewer holds no device id: the error is shown and no
            // request is made.
            if (middleResult.length() > 8) {
                // 反转得到原文本
                middleResult = ZghlUtil.reverse(middleResult);
                LogUtil.e("result", middleResult);
                // After reversal the first 8 characters are the code and the rest is the device
                // id, e.g. "12345678abc" gives code "12345678" and id "abc".
                String id = middleResult.substring(8, middleResult.length());
                LogUtil.e("id", id);
                // 与缓存的首页数据对比，有交集的说明是蓝色二维码，否则是黄色二维码
                String ids = (String) LSSpUtil.get("key_normal_blue", "");
                // With no cached device list the comparison is skipped and codeKnown keeps its
                // current value.
                if (!TextUtils.isEmpty(ids)) {
                    MainData mainData = NetDataFormat.parseObject(ids, MainData.class);
                    //全部设备
                    if (mainData != null && mainData.getAll() != null
                            && mainData.getAll().length > 0) {
                        for (int i = 0; i < mainData.getAll().length; i++) {
                            String bleid = mainData.getAll()[i];
                            LogUtil.e("id", bleid);
                            // Both ids are lowercased so the match ignores case; the loop stops at
                            // the first match.
                            if (TextUtils.equals(id.toLowerCase(), bleid.toLowerCase())) {
                                codeKnown = true;
                                break;
                            }
                        }
                    }
                }
                // 原文本中前8位为授权码
                code = middleResult.substring(0, 8);
                if (codeKnown) {
                    //已添加的钥匙，直接展示授权码
                    openActivityWithExtra(QRCodeSuccessActivity.class, "code", code);
                    // Finishing removes the scanner from the back stack, so going back from the
                    // success screen does not return to the camera.
                    finish();
                } else {
                    //去网络校验二维码是否合法
                    checkCodeAndOpen(id, code);
                }
            } else {
                showError(getResString(R.string.please_scan_qrcode));
            }
        } else {
            showError(getResString(R.string.please_scan_qrcode));
        }
    }

    /**
     * 校验二维码是否合法
     */
    private void checkCodeAndOpen(String id, final String code) {
        // The id is appended directly to the check URL and no parameters are sent; any successful
        // response counts as valid, and its body is ignored.
        requestGet(UrlConstants.getUrlQrCheckGuid() + id, null,
                new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(Object objTag, int responseId, String obj) {
                        openActivityWithExtra(QRCodeSuccessActivity.class, "code", code);
                        finish();
                    }

                    @Override
                    public void onFail(Object req, int errorCode, String errorMsg) {
                        // Failure shows the error layout but keeps its current message text,
                        // because showError only sets non-empty messages.
                        showError("");
                    }
                });
    }

    /**
     * 帮助说明弹窗
     */
    private void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog2);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_qr_hint, null);
        final AlertDialog dialog = builder.setView(view).create();
        dialog.setCanceledOnTouchOutside(false);//点击外部不关闭dialog

        view.findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                qrCodeView.showScanRect();
                qrCodeView.startCamera();
                qrCodeView.startSpot();
            }
        });
        dialog.show();
        // Spotting stays stopped while the dialog is open; the dismiss listener restarts the scan
        // rect, camera and spotting whichever way the dialog closes.
        qrCodeView.stopSpot();
    }

    private void showError(String msg) {
        errorLayout.setVisibility(View.VISIBLE);
        // An empty message leaves the previously shown text in place.
        if (!TextUtils.isEmpty(msg)) {
            messageText.setText(msg);
        }
        qrCodeView.stopSpot();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on both pause and stop; onResume starts it again.
        qrCodeView.stopCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        qrCodeView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        super.onDestroy();
    }
}
