package com.brimetix.littlesnail.uiservice;

import android.text.TextUtils;
import android.widget.TextView;

import com.brimetix.littlesnail.R;
import com.fenlanor.core.base.BaseTitleActivity;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.TOTP;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 猫眼密码: the password to key in on the eye lock, the owner's monthly one-time code made from
 * the phone number (as the door password's code), valid until the end of the month.
 */
public class EyeLockPasswordActivity extends BaseTitleActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_eye_lock_password);
        setTitleText(getResString(R.string.ver_door_eye));
    }

    @Override
    public void initData() {
        TextView codeText = (TextView) findViewById(R.id.text_code);
        TextView endDateText = (TextView) findViewById(R.id.text_end_date);
        String phone = (String) LSSpUtil.get("user_phone", "");
        codeText.setText(TextUtils.isEmpty(phone) ? "0000" : TOTP.getTotpPsd(phone));
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        // Day 0 of next month is the last day of this month.
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        String endDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 23:59";
        endDateText.setText(String.format(getResString(R.string.service_pwd_end_data), endDate));
    }
}
