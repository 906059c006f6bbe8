/*
 * Adds a phone number under a display name in the device contacts. It first looks for a raw
 * contact whose structured name equals the name exactly. If there is none, one batch inserts a
 * device-local raw contact with the name and a work number. If there is one, the number is added
 * to it, unless a number already there matches once formatting is stripped. Empty input is
 * ignored, and errors during the insert are logged, not thrown.
 */
package com.fenlanor.core.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Writes phone numbers into the phone's contacts (needs READ/WRITE_CONTACTS).
 */
public class ContactsUtil {

    /**
     * If a contact of this name exists, the number is added to it unless it already has it;
     * otherwise a new contact with the name and number is made.
     */
    public static void insertOrAddContact(Context context, String name, String phone) {
        // A null or empty name or phone returns before any query.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // This lookup runs outside the try, so an exception from the query, such as a
        // SecurityException without the contacts permission, reaches the caller.
        long rawContactId = findRawContactId(resolver, name);
        try {
            // A result of -1 from findRawContactId means no contact has this name.
            if (rawContactId < 0) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                // A null account type and name make the raw contact local to the device, not tied
                // to any sync account.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                        .build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                        .build());
                // All three inserts go in one batch, so the name row and the number row share the
                // new raw contact.
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            } else if (!hasPhone(resolver, rawContactId, phone)) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                // Only a phone row is added; the contact's name and other numbers stay as they
                // are.
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
            LogUtil.e("ContactsUtil", "write contact failed: " + e.getMessage());
        }
    }

    /**
     * Returns the raw contact id of the first row found. No sort order is given, so with several
     * contacts of that name the provider's order decides which one. It returns -1 when there is no
     * match or the cursor is null.
     */
    private static long findRawContactId(ContentResolver resolver, String name) {
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // Column 0 is the only projected column, RAW_CONTACT_ID.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static boolean hasPhone(ContentResolver resolver, long rawContactId, String phone) {
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
        if (cursor == null) {
            return false;
        }
        try {
            // Both sides keep only digits and '+', so "(555) 010-0199" matches "5550100199", but
            // "+15550100199" does not match "5550100199".
            String wanted = phone.replaceAll("[^0-9+]", "");
            // Scans every phone row of this raw contact; the first normalised match ends the scan.
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null && number.replaceAll("[^0-9+]", "").equals(wanted)) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
