/*
 * A blocking notice dialog that neither the back key nor a touch outside can close, so its single
 * button is the only way out. The button's listener runs after the dialog is dismissed.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brimetix.littlesnail.R;

/**
 * Tells the user the account was logged in elsewhere; the only button confirms.
 */
public class LogoutDialog extends Dialog {

    public interface LogoutDialogListener {
        void onConfirm();
    }

    private LogoutDialogListener listener;

    public LogoutDialog(Context context) {
        super(context, R.style.LogoutDialog);
        setContentView(R.layout.dialog_logout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(LogoutDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the title, message and button text on each call and then shows the dialog. The click
     * handler is replaced each time, so repeated calls still leave only one handler.
     */
    public void show(String title, CharSequence msg, String button) {
        ((TextView) findViewById(R.id.tv_logout_title)).setText(title);
        ((TextView) findViewById(R.id.tv_logout_msg)).setText(msg);
        TextView confirm = findViewById(R.id.tv_logout_confirm);
        confirm.setText(button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Without a listener, the button only closes the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        show();
    }
}
