package com.brimetix.littlesnail.others;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.main.beans.LocalPhoneItem;
import com.fenlanor.core.utils.ContactsUtil;
import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions. A granted request calls back at once; otherwise the system asks, and the
 * callback runs only when everything is granted. A denial shows a toast, and a denial for good
 * ("don't ask again") opens the app's settings page for a result with the request code the hosts
 * re-check in onActivityResult: 101 camera, 102 saving contacts, 103 contacts, 104 SMS.
 */
public class PermissionHelper {
    private static final String FRAGMENT_TAG = "permission_helper";
    private static PermissionHelper instance;

    public interface PermissionCallback {
        void onGranted(List<String> permissions);
    }

    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * The camera.
     */
    public void requestPermission(Activity activity, PermissionCallback callback) {
        request(activity, Permission.Group.CAMERA, 101, callback);
    }

    public void requestContacts(Activity activity, PermissionCallback callback) {
        request(activity, Permission.Group.CONTACTS, 103, callback);
    }

    /**
     * Contacts, with nothing to do afterwards (the user taps again).
     */
    public void requestContactsPermission(Activity activity) {
        request(activity, Permission.Group.CONTACTS, 103, null);
    }

    public void requestSms(Activity activity, PermissionCallback callback) {
        request(activity, new String[]{Permission.SEND_SMS}, 104, callback);
    }

    /**
     * Writes the property phone numbers into the phone's contacts, asking for the permission
     * first if needed.
     */
    public void saveContacts(final Activity activity, final List<LocalPhoneItem> phones) {
        request(activity, Permission.Group.CONTACTS, 102, new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                for (LocalPhoneItem item : new ArrayList<>(phones)) {
                    ContactsUtil.insertOrAddContact(activity, item.getName(), item.getPhone());
                }
            }
        });
    }

    private void request(Activity activity, String[] permissions, int settingCode, PermissionCallback callback) {
        if (ZGPermissionUtil.hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onGranted(Arrays.asList(permissions));
            }
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            ActivityCompat.requestPermissions(activity, permissions, settingCode);
            return;
        }
        // A fragment without a view receives the answer, so the host needs no code for it.
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.settingCode = settingCode;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, 1);
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        int settingCode;
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            Activity activity = getActivity();
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // No answer (the request was interrupted): nothing to do.
            if (activity == null || permissions == null || perms.length == 0) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < perms.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(perms[i]);
                }
            }
            if (denied.isEmpty()) {
                if (callback != null) {
                    callback.onGranted(Arrays.asList(perms));
                }
                return;
            }
            ToastUtils.show(activity.getString(R.string.permission_ondenied_cant_do_next));
            boolean askAgain = false;
            for (String permission : denied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    askAgain = true;
                }
            }
            if (!askAgain) {
                IntentUtils.gotoPermissionSetting(activity, settingCode);
            }
        }
    }
}
