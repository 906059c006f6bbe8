package com.brimetix.littlesnail.uiservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.brimetix.littlesnail.R;

/**
 * A dialog to enter a phone number or pick one from the contacts. Picking starts the system
 * picker for request code 0; the host hands the picked row back through handleContact. "Send"
 * gives the number to the callback; the host closes the dialog when it is done.
 */
public class ContactPicker {
    private final Activity activity;
    private final Dialog dialog;
    private final EditText phoneEdit;
    private PhoneCallback phoneCallback;

    public interface PhoneCallback {
        void onPhoneEntered(String phone);
    }

    public ContactPicker(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact_picker);
        phoneEdit = (EditText) dialog.findViewById(R.id.contact_picker_phone);
        dialog.findViewById(R.id.contact_picker_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                ContactPicker.this.activity.startActivityForResult(intent, 0);
            }
        });
        dialog.findViewById(R.id.contact_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.contact_picker_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(phone) && phoneCallback != null) {
                    phoneCallback.onPhoneEntered(phone);
                }
            }
        });
    }

    public void setPhoneCallback(PhoneCallback phoneCallback) {
        this.phoneCallback = phoneCallback;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Fills the number of the picked phone row (the cursor is on it), without spaces and dashes.
     */
    public void handleContact(Cursor cursor) {
        if (cursor == null || cursor.isAfterLast()) {
            return;
        }
        int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        if (index < 0) {
            return;
        }
        String phone = cursor.getString(index);
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone.replaceAll(" ", "").replaceAll("-", ""));
        }
    }
}
