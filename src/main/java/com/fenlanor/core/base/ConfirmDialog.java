/*
 * Builds a two-button dialog from the shared confirm layout and keeps its title, message and
 * confirm views so their text can be changed after construction. setTitleAndMessage or setup
 * replace the starting texts. Both button handlers dismiss first; only the confirm handler then
 * reports to the listener, which is read at click time and so may be set any time before.
 */
package com.fenlanor.core.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.core.R;

/**
 * A confirm / cancel dialog with a title, a message and the confirm button's text. Without
 * settings it asks to confirm a delete. Either button closes it; confirm then calls the listener.
 */
public class ConfirmDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Public, so callers can also change the message view directly.
     */
    public TextView contentText;
    private TextView titleText;
    private TextView confirmText;
    private OnConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.CoreDialog);
        setContentView(R.layout.core_dialog_confirm);
        titleText = (TextView) findViewById(R.id.core_dialog_title);
        contentText = (TextView) findViewById(R.id.core_dialog_content);
        confirmText = (TextView) findViewById(R.id.core_dialog_confirm);
        // Default text, so a dialog shown without setup asks to confirm a delete.
        contentText.setText(R.string.core_confirm_delete);
        findViewById(R.id.core_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; with no listener set, confirm
                // acts like cancel.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        // Guard so calling this on a dialog that is not showing does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    public void setConfirmText(String text) {
        confirmText.setText(text);
    }

    public void setTitleAndMessage(String title, String message) {
        titleText.setText(title);
        contentText.setText(message);
    }

    /**
     * content is a CharSequence, so a styled message with spans can pass through, unlike the
     * String in setTitleAndMessage.
     */
    public void setup(String title, CharSequence content, String confirm) {
        titleText.setText(title);
        contentText.setText(content);
        confirmText.setText(confirm);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
