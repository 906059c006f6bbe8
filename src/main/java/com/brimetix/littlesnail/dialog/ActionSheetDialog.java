/*
 * Wraps a plain Dialog whose window is pinned to the bottom, stretched to full width and given a
 * transparent background, so the layout draws its own frame. builder() creates every view and the
 * Dialog itself, so the setters and show() all work on the fields it fills. The click handlers
 * read confirmListener only when tapped.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brimetix.littlesnail.R;

/**
 * A sheet at the bottom of the screen with a title, a message and two buttons. Call builder()
 * first, then set the texts and show(); the confirm listener may be set after show(). Either
 * button closes the sheet.
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private TextView negativeView;
    private TextView positiveView;
    /**
     * Null means the positive button only closes the sheet.
     */
    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        void confirm();
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // Inflated with no parent, so the root's layout params are dropped; the window attributes
        // below set the width instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        titleView = (TextView) view.findViewById(R.id.action_sheet_title);
        messageView = (TextView) view.findViewById(R.id.action_sheet_message);
        negativeView = (TextView) view.findViewById(R.id.action_sheet_negative);
        positiveView = (TextView) view.findViewById(R.id.action_sheet_positive);
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without telling anyone; the cancel side has no listener.
                dialog.dismiss();
            }
        });
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the sheet is already gone when the listener runs.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.confirm();
                }
            }
        });
        dialog = new Dialog(context);
        // Must come before setContentView, because Dialog rejects window features once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The transparent window background lets the layout's own background and margins show
            // instead of the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only the width changes; the height keeps the window's existing value.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        titleView.setText(title);
        // Shown on set, and nothing here hides it again, so a title stays visible once given.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setNegativeText(String text) {
        negativeView.setText(text);
        return this;
    }

    public ActionSheetDialog setPositiveText(String text) {
        positiveView.setText(text);
        return this;
    }

    public ActionSheetDialog setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }
}
