/*
 * Thin alias of PermissionDialog: whatever PermissionType is passed, it builds the camera dialog,
 * and its listener and show methods only forward to the parent.
 */
package com.fenlanor.core.base;

import android.content.Context;

/**
 * PermissionDialog under the names its camera callers use.
 */
public class PermissionTipDialog extends PermissionDialog {

    public enum PermissionType {
        CAMERA_PHOTO
    }

    public interface OnButtonClickListener extends OnDialogListener {
    }

    public PermissionTipDialog(Context context, PermissionType type) {
        // The type argument is not read; the camera texts are always used.
        super(context, Type.CAMERA_PHOTO);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        setOnDialogListener(listener);
    }

    public void showDialog() {
        show();
    }
}
