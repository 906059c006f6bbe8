/*
 * Checks the server for a newer build and leads the user from a prompt to installing it. check
 * sends the installed version code. Only a reply with a higher code and a non-empty download URL
 * opens the dialog. The dialog's positive button asks for storage permission, and only a grant
 * leads to download, which shows progress and hands the saved file to the installer. One instance
 * is shared, and each callback reports to the Activity passed in, so the flow keeps no state of
 * its own between steps.
 */
package com.brimetix.littlesnail.others;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.HttpFileCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.http.UrlConstants;
import com.fenlanor.core.others.ToastUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.IntentUtils;
import com.brimetix.littlesnail.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 版本更新：向服务器查询最新版本，有新版本时弹框提示；点"立即更新"先申请存储权限，再把安装包下载到
 * DownLoad/LittleSnail_v<版本名>（MainActivity.deleteOldApk 在装好后删掉它），下载完成后安装。
 */
public class UpdateChecker {

    /**
     * Fixed tag handed to OkHttpUtil.downloadTask for every update download.
     */
    private static final String DOWNLOAD_TAG = "LittleSnail_update";

    private static UpdateChecker instance;

    private UpdateChecker() {
    }

    /**
     * Creates the instance on first use; synchronized so two first callers cannot each build one.
     */
    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * showLatest 为 true（设置页手动检查）时，已是最新版本或检查失败也给出提示
     */
    public void check(final Activity activity, final boolean showLatest) {
        // GET query: the installed version code and a fixed platform value.
        Map<String, String> params = new HashMap<>();
        params.put("version_code", String.valueOf(AppUtils.getAppVersionCode()));
        params.put("platform", "android");
        OkHttpUtil.getInstance().request(activity, OkHttpUtil.GET, UrlConstants.getJNcryptor(),
                UrlConstants.getUrlCheckUpdate(), params, new HttpCallBack<VersionInfo>() {
                    @Override
                    public void onSuccess(Object tag, int code, VersionInfo info) {
                        // The reply can arrive after the user has left the page, and showing a
                        // dialog or toast on a finishing Activity fails, so the result is dropped.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // Example: installed code 12 and reply code 13 with a URL shows the
                        // dialog. Reply code 12, or 13 with an empty URL, falls through to the
                        // up-to-date toast, which only a manual check shows.
                        if (info != null && info.getVersion_code() > AppUtils.getAppVersionCode()
                                && !TextUtils.isEmpty(info.getDownload_url())) {
                            showUpdateDialog(activity, info);
                        } else if (showLatest) {
                            ToastUtil.showToast(activity, activity.getString(R.string.update_is_latest));
                        }
                    }

                    @Override
                    public void onFail(Object tag, int code, String msg) {
                        // Automatic checks fail silently; a manual check shows the failure
                        // message.
                        if (showLatest && !activity.isFinishing()) {
                            ToastUtil.showToast(activity, msg);
                        }
                    }
                });
    }

    private void showUpdateDialog(final Activity activity, final VersionInfo info) {
        // Only an is_force of exactly 1 forces the update; 0 or any other value makes it optional.
        final boolean force = info.getIs_force() == 1;
        // A forced update cannot be dismissed with back or an outside tap and gets no later
        // button, so updating is the only way out. The null positive listener is replaced once the
        // dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title) + " v" + info.getVersion_name())
                .setMessage(info.getContent())
                .setCancelable(!force)
                .setPositiveButton(R.string.update_now, null);
        if (!force) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        final AlertDialog dialog = builder.create();
        // getButton returns the button only after show(), so the dialog must be shown before the
        // listener is attached.
        dialog.show();
        // 强制更新时点"立即更新"不关闭提示框
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!force) {
                    dialog.dismiss();
                }
                // An optional update closes the prompt first. A forced one stays open, so the user
                // can tap again after a refused permission or a failed download.
                requestStorage(activity, info);
            }
        });
    }

    /**
     * 被永久拒绝时打开设置页（requestCode 106，MainActivity 回来后提示再点更新）
     */
    private void requestStorage(final Activity activity, final VersionInfo info) {
        // Asks for the storage group at runtime; a grant goes straight to download.
        AndPermission.with(activity)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        download(activity, info);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Separates "don't ask again", which now only Settings can grant, from a
                        // plain refusal, which is asked again on the next tap.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                            ToastUtil.showToast(activity, activity.getString(R.string.permission_needed_hint));
                            IntentUtils.gotoPermissionSetting(activity, 106);
                        } else {
                            ToastUtil.showToast(activity, activity.getString(R.string.permission_ondenied_cant_do_next));
                        }
                    }
                })
                .start();
    }

    private void download(final Activity activity, VersionInfo info) {
        // Saves into DownLoad/ on external storage as LittleSnail_v plus the version name. For
        // example, version 2.3.1 gives DownLoad/LittleSnail_v2.3.1, with no extension.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DownLoad/";
        String fileName = "LittleSnail_v" + info.getVersion_name();
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.update_downloading));
        progressDialog.setMax(100);
        // Not cancelable, so the dialog closes only from onSuccess or onFail.
        progressDialog.setCancelable(false);
        progressDialog.show();
        OkHttpUtil.getInstance().downloadTask(DOWNLOAD_TAG, info.getDownload_url(), path, fileName, new HttpFileCallBack() {
            @Override
            public void inProgress(float progress, long total, int method) {
                // progress is scaled to the 0–100 max as a fraction; for example, 0.375 shows 37
                // after truncation.
                progressDialog.setProgress((int) (progress * 100));
            }

            @Override
            public void onSuccess(Object tag, int code, File file) {
                progressDialog.dismiss();
                // Hands the saved file to AndPermission's install request.
                AndPermission.with(activity).install().file(file).start();
            }

            @Override
            public void onFail(Object tag, int code, String msg) {
                progressDialog.dismiss();
                ToastUtil.showToast(activity, activity.getString(R.string.update_download_fail));
            }
        });
    }

    /**
     * 服务器返回的最新版本；is_force 为 1 表示强制更新
     */
    public static class VersionInfo {

        private int version_code;
        private String version_name;
        private String download_url;
        private String content;
        private int is_force;

        public VersionInfo() {
        }

        public int getVersion_code() {
            return version_code;
        }

        public void setVersion_code(int version_code) {
            this.version_code = version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getIs_force() {
            return is_force;
        }

        public void setIs_force(int is_force) {
            this.is_force = is_force;
        }
    }
}
