/*
 * Keeps at most one tip dialog in a static field. showDialog first closes any previous one, then
 * inflates the tip layout, sets the icon and text, and shows a new dialog. The dialog is tied to
 * the activity when one is given, otherwise to the context. A touch outside also closes it, but
 * the field then holds the dismissed dialog until the next show or close.
 */
package com.fenlanor.core.others;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlanor.core.R;

/**
 * A short result dialog: an icon (ok / failed) with a line of text. The caller closes it.
 */
public class LoadingDialogUtil {

    private static Dialog dialog;

    public static void showDialog(Context context, String text, int iconRes, Activity activity) {
        closeDialog();
        // A null activity skips this check, and the context is used instead.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.core_dialog_tip, null);
        ImageView icon = (ImageView) view.findViewById(R.id.core_tip_icon);
        // An iconRes of 0 means no icon; the image view is hidden rather than left blank.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.core_tip_text)).setText(text);
        dialog = new Dialog(activity != null ? activity : context, R.style.CoreLoadingDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void closeDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // the window of a destroyed activity is already gone
            }
            // Cleared even when dismiss threw, so no reference to a dead activity's dialog is
            // kept.
            dialog = null;
        }
    }
}
