/*
 * Shows the string passed in the code intent extra in a single text view, under the QR code
 * password title.
 */
package com.brimetix.littlesnail.uikeys;

import android.widget.TextView;

import com.fenlanor.core.base.BaseTitleActivity;
import com.brimetix.littlesnail.R;

/**
 * 展示扫码得到的动态密码
 */
public class QRCodeSuccessActivity extends BaseTitleActivity {

    private TextView codeText;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_qrcode_success);

        setTitleText(getResString(R.string.qrcode_pwd));
    }

    @Override
    public void initView() {
        codeText = (TextView) findViewById(R.id.text_code);
    }

    @Override
    public void initData() {
        String code = getIntent().getStringExtra("code");
        codeText.setText(code);
    }
}
