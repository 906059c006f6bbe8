package device;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's contacts (a device, not rebuilt; Robolectric has none): raw contacts and their data rows kept in an
 * in-memory SQLite database under the contacts authority, for the Launcher's runs. As on a phone, reading needs
 * READ_CONTACTS and writing WRITE_CONTACTS.
 */
public class PhoneContacts extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
        // Only data1 and data2 exist here; the phone's data table also has data3 to data15 and
        // more.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        return true;
    }

    private void need(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: the contacts provider requires " + permission);
        }
    }

    private static String table(Uri uri) {
        // Any other first segment falls to the data table here; the phone's provider rejects an
        // unknown URI with IllegalArgumentException.
        return uri.getPathSegments().get(0).equals("raw_contacts") ? "raw_contacts" : "data";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        need(Manifest.permission.READ_CONTACTS);
        if (uri.getPath().startsWith("/data/phones")) {
            selection = "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
                    + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        need(Manifest.permission.WRITE_CONTACTS);
        return ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        need(Manifest.permission.WRITE_CONTACTS);
        if (table(uri).equals("raw_contacts")) {
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (selection == null ? ")" : " WHERE " + selection + ")"), args);
        }
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        need(Manifest.permission.WRITE_CONTACTS);
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the phone's provider gives each contacts URI its MIME type.
        return null;
    }

    /** Each contact's name and numbers, as the phone's contacts app lists them. */
    public String list() {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT n.data1, group_concat(p.data1) FROM data n LEFT JOIN data p ON p.raw_contact_id = n.raw_contact_id"
                + " AND p.mimetype = ? WHERE n.mimetype = ? GROUP BY n.raw_contact_id",
                new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})) {
            while (c.moveToNext()) out.append(c.getString(0)).append(' ').append(c.getString(1)).append("; ");
        }
        return out.toString();
    }
}
