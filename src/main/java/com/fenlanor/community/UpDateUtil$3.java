package com.fenlanor.community;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenlanor.openui.utils.PermissionUtil;

// android.view.View.OnClickListener
class UpDateUtil$3 implements View.OnClickListener {
        final UpDateUtil this$0;
final  FragmentActivity val$activity;
final  String val$titleText;
final  String val$contentText;
final  String val$versionName;
final  String val$downloadUrl;
final  AlertDialog val$dialog;
final  boolean val$isForce;

        /**
         * downloadUrl comes before versionName in the parameter list, unlike the field order, so
         * callers must pass them in this order.
         */
        UpDateUtil$3(UpDateUtil util, FragmentActivity activity, String titleText, String contentText, String downloadUrl, String versionName, AlertDialog dialog, boolean isForce) {
                this.this$0 = util;
                this.val$activity = activity;
                this.val$titleText = titleText;
                this.val$contentText = contentText;
                this.val$downloadUrl = downloadUrl;
                this.val$versionName = versionName;
                this.val$dialog = dialog;
                this.val$isForce = isForce;
        }

        @Override
        public void onClick(View view) {
                // The permission request runs first, and work continues in UpDateUtil$3$1. That
                // callback receives this instance, so the captured values stay reachable through
                // it.
                PermissionUtil.getInstance().requestPermission(this.val$activity, new UpDateUtil$3$1(this));
        }
}
