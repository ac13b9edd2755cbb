// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// does not have: an in-memory SQLite store of contacts and their data rows (phone numbers, mail
// addresses, photos) that answers the ContactsContract queries the app makes by running SQL over
// those rows. Register it with Robolectric.setupContentProvider(ContactsProviderStub.class,
// ContactsContract.AUTHORITY) and fill it with the add* helpers (plain inserts through the resolver).
package alrono.quickdial.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProviderStub extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT_PHOTO = 2, DATA = 3, PHONES = 4, EMAILS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 INTEGER, data15 BLOB)");
        // photo_uri is set only for a contact that has a photo, as on a phone.
        mDb.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, CASE WHEN EXISTS"
                + " (SELECT 1 FROM data d WHERE d.contact_id = contacts._id AND d.mimetype = '"
                + Photo.CONTENT_ITEM_TYPE + "' AND d.data15 IS NOT NULL) THEN '"
                + Contacts.CONTENT_URI + "/' || _id || '/photo' END AS photo_uri FROM contacts");
        mDb.execSQL("CREATE VIEW data_view AS SELECT data._id AS _id, contact_id, display_name,"
                + " mimetype, data1, data2, data15 FROM data JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                builder.setTables("contacts_view");
                break;
            case DATA:
                builder.setTables("data_view");
                break;
            case PHONES:
            case EMAILS:
                builder.setTables("data_view");
                builder.appendWhere("mimetype = ");
                builder.appendWhereEscapeString(MATCHER.match(uri) == PHONES
                        ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return copy(builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder));
    }

    /**
     * On a phone the answer reaches the app as a copy in a cursor window, whose column lookup
     * ignores case; a MatrixCursor copy behaves the same way.
     */
    private static Cursor copy(Cursor cursor) {
        MatrixCursor copy = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER: row[i] = cursor.getLong(i); break;
                    case Cursor.FIELD_TYPE_FLOAT: row[i] = cursor.getDouble(i); break;
                    case Cursor.FIELD_TYPE_STRING: row[i] = cursor.getString(i); break;
                    case Cursor.FIELD_TYPE_BLOB: row[i] = cursor.getBlob(i); break;
                    default: row[i] = null;
                }
            }
            copy.addRow(row);
        }
        cursor.close();
        return copy;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return ContentUris.withAppendedId(uri, mDb.insert("contacts", null, values));
            case DATA:
                return ContentUris.withAppendedId(uri, mDb.insert("data", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * No types are given, so ImageDecoder reads a photo through openInputStream, the path that
     * Robolectric's image decoder can follow (its file-descriptor path gives no decoder).
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The photo stream of content://com.android.contacts/contacts/ID/photo: the contact's photo row. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CONTACT_PHOTO) {
            throw new FileNotFoundException(uri.toString());
        }
        byte[] photo = null;
        try (Cursor cursor = mDb.query("data", new String[]{"data15"}, "contact_id = ? AND mimetype = ?",
                new String[]{uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE}, null, null, null)) {
            if (cursor.moveToFirst()) {
                photo = cursor.getBlob(0);
            }
        }
        if (photo == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            File file = File.createTempFile("contact_photo", ".jpg", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(photo);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app never updates the phone's contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app never deletes the phone's contacts");
    }

    /** Adds a contact with its name and returns its id. */
    public static long addContact(ContentResolver resolver, String name) {
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        return ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, values));
    }

    /** Adds a number of a type such as Phone.TYPE_MOBILE to the contact. */
    public static void addPhone(ContentResolver resolver, long contactId, int type, String number) {
        addData(resolver, contactId, Phone.CONTENT_ITEM_TYPE, number, type, null);
    }

    public static void addEmail(ContentResolver resolver, long contactId, String address) {
        addData(resolver, contactId, Email.CONTENT_ITEM_TYPE, address, Email.TYPE_HOME, null);
    }

    /** Gives the contact a photo (the bytes of an image file). */
    public static void addPhoto(ContentResolver resolver, long contactId, byte[] image) {
        addData(resolver, contactId, Photo.CONTENT_ITEM_TYPE, null, null, image);
    }

    private static void addData(ContentResolver resolver, long contactId, String mimeType,
                                String data1, Integer data2, byte[] data15) {
        ContentValues values = new ContentValues();
        values.put(Data.CONTACT_ID, contactId);
        values.put(Data.MIMETYPE, mimeType);
        values.put(Data.DATA1, data1);
        values.put(Data.DATA2, data2);
        values.put(Data.DATA15, data15);
        resolver.insert(Data.CONTENT_URI, values);
    }
}
