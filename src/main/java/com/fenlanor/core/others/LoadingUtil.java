package com.fenlanor.core.others;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.R;

/**
 * The app's one modal spinner. Showing it again replaces the one already shown.
 * The back key closes it; a touch outside does not.
 */
public class LoadingUtil {

    private static Dialog dialog;

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(Context context, String msg) {
        dismiss();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.core_dialog_loading, null);
        TextView textView = (TextView) view.findViewById(R.id.core_loading_text);
        if (TextUtils.isEmpty(msg)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(msg);
        }
        dialog = new Dialog(context, R.style.CoreLoadingDialog);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // the window of a destroyed activity is already gone
            }
            dialog = null;
        }
    }
}
