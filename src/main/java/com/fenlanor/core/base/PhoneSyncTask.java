/*
 * Checks the contacts permission before phone numbers are written. If it is already held,
 * onGranted runs at once inside start. Otherwise AndPermission asks at runtime and routes the
 * answer to the callback. On denial the callback hears onDenied first. Then, if the activity is
 * not finishing, a contacts PermissionDialog offers the app's settings page for a result. The
 * callback is read when each answer arrives, so it may be set after construction.
 */
package com.fenlanor.core.base;

import android.Manifest;
import android.app.Activity;

import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Gets the contacts permission before the property phone numbers are written to the contacts.
 * Granted: onGranted. Denied: onDenied, and a dialog offers the settings page (request code 102,
 * on whose result the caller writes the numbers).
 */
public class PhoneSyncTask {

    public enum Type {
        LOCAL_PHONE
    }

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    /**
     * The request code the activity receives in onActivityResult on return from the settings page.
     */
    private static final int REQUEST_SETTING = 102;
    /**
     * Read and write are asked for together in one runtime request.
     */
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    private final Activity activity;
    private final Type type;
    private Callback callback;

    public PhoneSyncTask(Activity activity, Type type) {
        this.activity = activity;
        this.type = type;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        // Short path: no system prompt is shown, and onGranted runs synchronously before start
        // returns.
        if (ZGPermissionUtil.hasPermissions(activity, CONTACTS)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        AndPermission.with(activity).runtime().permission(CONTACTS)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        if (callback != null) {
                            callback.onDenied();
                        }
                        // No dialog is attached to a finishing activity; the callback has already
                        // been told of the denial.
                        if (activity.isFinishing()) {
                            return;
                        }
                        PermissionDialog dialog = new PermissionDialog(activity, PermissionDialog.Type.CONTACTS_SMS);
                        dialog.setOnDialogListener(new PermissionDialog.OnDialogListener() {
                            @Override
                            public void onConfirm() {
                                // The result comes back through onActivityResult with
                                // REQUEST_SETTING; this class does not check the permission again.
                                IntentUtils.gotoPermissionSetting(activity, REQUEST_SETTING);
                            }

                            // Cancel does nothing beyond the dismiss the dialog already did.
                            @Override
                            public void onCancel() {
                            }
                        });
                        dialog.show();
                    }
                })
                .start();
    }
}
