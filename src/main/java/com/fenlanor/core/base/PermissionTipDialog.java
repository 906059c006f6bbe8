package com.fenlanor.core.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.R;

/**
 * Tells that a permission is off and offers the system settings (confirm) or cancel.
 */
public class PermissionTipDialog extends Dialog {

    public enum PermissionType {
        CAMERA_PHOTO
    }

    public interface OnButtonClickListener {
        void onCancel();

        void onConfirm();
    }

    private OnButtonClickListener listener;

    public PermissionTipDialog(Context context, PermissionType type) {
        super(context, R.style.CoreDialog);
        setContentView(R.layout.core_dialog_confirm);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.core_dialog_title)).setText(R.string.core_perm_camera_title);
        ((TextView) findViewById(R.id.core_dialog_content)).setText(R.string.core_perm_camera_msg);
        ((TextView) findViewById(R.id.core_dialog_confirm)).setText(R.string.core_go_setting);
        findViewById(R.id.core_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.core_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        show();
    }
}
