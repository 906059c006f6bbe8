/*
 * Shows the signed-in user's door code: the last four characters of the stored phone number, the
 * value TOTP.getTotpPsd returns for that phone, an expiry at 23:59 on the last day of the current
 * month, and a QR code. initData builds the seed and calls refreshQrCode. refreshQrCode encodes
 * the current time in seconds plus that seed on a background thread, then schedules itself again
 * on mainHandler. onDestroy cancels that chain.
 */
package com.brimetix.littlesnail.uiservice;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.fenlanor.core.utils.SpanUtils;
import com.fenlanor.core.utils.TOTP;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uiservice.beans.QRResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 密码开门
 */
public class PwdOpenDoorActivity extends BaseTitleActivity {
    private TextView codeView1;
    private TextView codeView2;
    private TextView endDateView;
    private ImageView qrView;
    private String phoneSuffix;
    private TextView hintView;
    private String endDate;
    private String qrSeed;
    /**
     * Kept in milliseconds; only the payload divides it down to seconds.
     */
    private long qrTimestamp;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_pwd_open_door);
        setTitleText(getString(R.string.service_pwd_open));
    }

    @Override
    public void initView() {
        qrView = findViewById(R.id.img_qr);
        codeView1 = findViewById(R.id.text_code_1);
        codeView2 = findViewById(R.id.text_code_2);
        endDateView = findViewById(R.id.text_end_date);
        hintView = findViewById(R.id.text_hint);
    }

    @Override
    public void initData() {
        String phone = (String) LSSpUtil.get("user_phone", "");
        String totp = "0000";
        // Empty or short phones fall back to "0000" for both parts; e.g. "13800001234" gives the
        // suffix "1234".
        if (TextUtils.isEmpty(phone) || phone.length() < 4) {
            phoneSuffix = "0000";
            totp = "0000";
        } else {
            phoneSuffix = phone.substring(phone.length() - 4, phone.length());
            totp = TOTP.getTotpPsd(phone);
        }
        codeView1.setText(phoneSuffix);
        codeView2.setText(totp);
        endDate = getEndDate() + " 23:59";
        endDateView.setText(String.format(getResources().getString(R.string.service_pwd_end_data), endDate));
        hintView.setText(new SpanUtils().append(getResources().getString(R.string.service_pwd_hint0))
                .append(getResources().getString(R.string.service_pwd_hint5)).setForegroundColor(Color.parseColor("#333333"))
                .append(getResources().getString(R.string.service_pwd_hint1))
                .create());

        // The seed joins suffix and password, e.g. "1234" + "5678" gives "12345678", and stays
        // fixed while the QR is refreshed.
        qrSeed = phoneSuffix + totp;
        refreshQrCode();
    }

    private void refreshQrCode() {
        qrTimestamp = System.currentTimeMillis();
        // Milliseconds are divided by 1000, so 1700000000123 becomes 1700000000 in the payload.
        final String qrContent = NetDataFormat.toJSONString(new QRResult(qrTimestamp/1000,qrSeed));
        // Encoding runs off the UI thread; the bitmap is handed back through runOnUiThread because
        // views may only be touched there.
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
        // Each refresh schedules the next one 290000 ms (4 min 50 s) later, so the chain keeps
        // going until onDestroy removes refreshTask.
        mainHandler.postDelayed(refreshTask, 290000);
    }

    /**
     * Held in a field so that the same instance that was posted can be removed in onDestroy.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshQrCode();
        }
    };

    private String getEndDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // The lenient Calendar rolls day 0 back to the last day of the previous month; e.g. on
        // March 15 it becomes April 15, then March 31.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        return format.format(calendar.getTime());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops the self-rescheduling loop, so no refresh runs after the
        // activity is gone.
        mainHandler.removeCallbacks(refreshTask);
    }
}
