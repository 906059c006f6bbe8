/*
 * A two-button confirmation dialog. Cancel only closes it, while OK closes it and then calls the
 * listener set through setOnConfirmListener. setPhone shows or hides the phone row and puts a
 * string-resource label in front of the number.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brimetix.littlesnail.R;

/**
 * 申请房间需电话确认时的提示：显示联系电话（有的话），确认后继续申请
 */
public class PhoneConfirmDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener onConfirmListener;
    private TextView phoneText;

    public PhoneConfirmDialog(Context context) {
        super(context);
        // The title bar is removed before the content is set, as Dialog requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_phone_confirm);
        phoneText = findViewById(R.id.tv_phone_confirm_phone);
        findViewById(R.id.tv_phone_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_phone_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onConfirmListener != null) {
                    // The listener is read at click time, so it may be set at any point before the
                    // tap. If it is null, OK just closes the dialog.
                    onConfirmListener.onConfirm();
                }
            }
        });
    }

    /**
     * 电话为空时不显示电话这一行
     */
    public void setPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            phoneText.setVisibility(View.GONE);
        } else {
            phoneText.setVisibility(View.VISIBLE);
            // The text is the phone_confirm_phone label followed directly by the number; no
            // separator is added here.
            phoneText.setText(getContext().getString(R.string.phone_confirm_phone) + phone);
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
