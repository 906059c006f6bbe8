/*
 * Click listener for the update dialog: it captures the activity, title, content, download URL,
 * version name, dialog and force flag, and on click asks PermissionUtil for permissions on the
 * activity, handing over a UpDateUtil$3$1 callback that receives this listener and so can reach
 * every captured value.
 */
package com.fenlanor.community;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenlanor.openui.utils.PermissionUtil;

class UpDateUtil$3 implements View.OnClickListener {
        final UpDateUtil updateUtil;
final  FragmentActivity activity;
final  String titleText;
final  String contentText;
final  String versionName;
final  String downloadUrl;
final  AlertDialog dialog;
final  boolean isForce;

        /**
         * downloadUrl comes before versionName here, unlike the field order, so callers must pass
         * them in this order.
         */
        UpDateUtil$3(UpDateUtil util, FragmentActivity activity, String titleText, String contentText, String downloadUrl, String versionName, AlertDialog dialog, boolean isForce) {
                this.updateUtil = util;
                this.activity = activity;
                this.titleText = titleText;
                this.contentText = contentText;
                this.downloadUrl = downloadUrl;
                this.versionName = versionName;
                this.dialog = dialog;
                this.isForce = isForce;
        }

        @Override
        public void onClick(View view) {
                PermissionUtil.getInstance().requestPermission(this.activity, new UpDateUtil$3$1(this));
        }
}
