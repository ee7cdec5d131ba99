package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the device's contacts provider ("com.android.contacts"), a host app: an in-memory
 * SQLite database holding only the contacts that the start or a test inserts. Contacts go to
 * Contacts.CONTENT_URI (_id, display_name, has_phone_number, data15 as the photo), numbers to
 * Phone.CONTENT_URI (contact_id, data1).
 */
public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER, data15 BLOB)");
        mDatabase.execSQL("CREATE TABLE data (contact_id INTEGER, data1 TEXT)");
        return true;
    }

    /**
     * Answers a contact's row (contacts/ID), its photo (contacts/ID/photo) and its numbers
     * (data/phones with the caller's selection).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("data")) {
            return mDatabase.query("data", projection, selection, selectionArgs, null, null, sortOrder);
        }
        return mDatabase.query("contacts", projection, "_id = ?", new String[]{path.get(1)}, null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDatabase.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
