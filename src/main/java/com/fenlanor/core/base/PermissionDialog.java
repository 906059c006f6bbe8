/*
 * Reuses the confirm layout to say that a permission is off. The type picks the title and message,
 * and the confirm button is relabelled with the settings text. Each button dismisses the dialog
 * and then reports to the listener, if one is set. Touches outside are ignored, but the back key
 * still closes it with no callback.
 */
package com.fenlanor.core.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.R;

/**
 * Tells that a permission is off and offers the system settings (confirm) or cancel.
 */
public class PermissionDialog extends Dialog {

    public enum Type {
        CAMERA_PHOTO, CONTACTS_SMS
    }

    public interface OnDialogListener {
        void onConfirm();

        void onCancel();
    }

    private OnDialogListener listener;

    public PermissionDialog(Context context, Type type) {
        super(context, R.style.CoreDialog);
        setContentView(R.layout.core_dialog_confirm);
        // The user must pick a button; touches outside do not close it.
        setCanceledOnTouchOutside(false);
        TextView title = (TextView) findViewById(R.id.core_dialog_title);
        TextView content = (TextView) findViewById(R.id.core_dialog_content);
        // Any type but CONTACTS_SMS, null included, falls through to the camera texts.
        if (type == Type.CONTACTS_SMS) {
            title.setText(R.string.core_perm_contacts_title);
            content.setText(R.string.core_perm_contacts_msg);
        } else {
            title.setText(R.string.core_perm_camera_title);
            content.setText(R.string.core_perm_camera_msg);
        }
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

    public void setOnDialogListener(OnDialogListener listener) {
        this.listener = listener;
    }
}
