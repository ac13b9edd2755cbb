/*
 * Stores contacts and contact groups in two SQLite tables, contacts and contact_groups, and also
 * acts as the list adapter that shows contacts. Each public method except refresh builds a fresh
 * DbOpenHelper, opens a database and runs its insert, update, delete or query. Most methods that
 * write or read groups keep the open database in the shared mDatabase field, release it through
 * finalize and turn an SQLException into an Error. The list and lookup methods use a local
 * database, print any exception and return what they gathered. Contacts point to their group by
 * name in contacts_group, and a group's default status is the text 'default' or 'notdef' in
 * contacts_group_default.
 */
package alrono.quickdial.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import alrono.quickdial.R;
import alrono.quickdial.database.DbOpenHelper;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

/**
 * Backs a list view with the Contact list given to the constructor, using the
 * main_activity_list_item row layout. The database methods below never change that list; where
 * they refresh the view they only call notifyDataSetChanged.
 */
public class MainAdapter extends ArrayAdapter {

    /**
     * Used for resources, strings and the theme, and handed to every DbOpenHelper this class
     * creates.
     */
    private final Context mContext;
    /**
     * Shared by most methods: each assigns a newly opened database here and finalize closes it and
     * sets the field to null, so it only holds an open database between those two points within
     * one call.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Set by groupsInit, contactsInit and refresh and closed again by the methods that use them;
     * no method in this class reads rows from either cursor.
     */
    private Cursor mGroupsCursor;
    private Cursor mContactsCursor;

    /**
     * Kept so that refresh can run them again; the contacts query sorts by contact_name and the
     * groups query by contacts_group_name, both ascending.
     */
    String mGroupsQuery;
    String mContactsQuery;

    /**
     * The contacts query runs before the groups query, and mGroupsQuery only gets its real text
     * after contactsInit returns. Both init methods close their cursor in finally, so after
     * construction both cursor fields hold closed cursors.
     */
    public MainAdapter(List<Contact> contacts, Context context) {
        super(context, R.layout.main_activity_list_item, contacts);
        mGroupsQuery = "";
        mContext = context;
        mContactsQuery = "SELECT * FROM contacts ORDER BY contact_name ASC";
        contactsInit(mContactsQuery);
        mGroupsQuery = "SELECT * FROM contact_groups ORDER BY contacts_group_name ASC";
        groupsInit(mGroupsQuery);
    }


    /**
     * Builds a new helper on every call with the database name and version from Globals; the
     * caller closes it through finalize or its own finally block.
     */
    private DbOpenHelper getDbOpenHelper() {
        return new DbOpenHelper(mContext, Globals.DB_NAME, null, Globals.DATABASE_VERSION);
    }


    /**
     * Runs the given contacts query once. A writable database is tried first, and if opening it or
     * querying throws SQLiteException the readable database is used instead; the cursor is then
     * closed and finalize releases the helper and database.
     */
    private void contactsInit(String contactsQuery) {
        DbOpenHelper dbOpenHelper = getDbOpenHelper();

        try {
            try {
                mDatabase = dbOpenHelper.getWritableDatabase();
                mContactsCursor = mDatabase.rawQuery(contactsQuery, null);
            } catch (SQLiteException ex) {
                mDatabase = dbOpenHelper.getReadableDatabase();
                mContactsCursor = mDatabase.rawQuery(contactsQuery, null);
            }
        } catch (SQLException sqle) {
            // SQLiteException is a subclass of SQLException, so a failure in the readable fallback
            // also lands here and becomes an Error whose message is the localized error text plus
            // the method name.
            throw new Error(mContext.getResources().getString(R.string.error) + " contactsInit");
        } finally {
            mContactsCursor.close();
            finalize(dbOpenHelper);
        }
    }


    /**
     * Works like contactsInit for the groups query, but with no readable fallback: any
     * SQLException becomes an Error.
     */
    private void groupsInit(String groupsQuery) {
        DbOpenHelper dbOpenHelper = getDbOpenHelper();

        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            mGroupsCursor = mDatabase.rawQuery(groupsQuery, null);
        } catch (SQLException e) {
            throw new Error(mContext.getResources().getString(R.string.error) + " groupsInit");
        } finally {
            mGroupsCursor.close();
            finalize(dbOpenHelper);
        }
    }


    /**
     * Add a contact to the contacts groups list
     */
    public void addContactToContactsGroupList(Contact contactModel, String contactsGroup) {
        // Inserts one row into contacts under the given group name. A contact id below 1, for
        // example 0 or -1, is replaced by Utils.getUniqueGuestID(), while an id such as 42 is
        // kept, so the same id can appear in several groups. contact_color is stored as 0.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            contactsGroup = contactsGroup.replace("'", "'");
            mDatabase = dbOpenHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            long contactID = contactModel.getContactId() < 1 ? Utils.getUniqueGuestID() : contactModel.getContactId();
            long contactListId = contactModel.getContactListId();
            String contactPhotoURL = contactModel.getContactPhotoURL();
            String contactName = contactModel.getContactName();
            String contactPhoneNumber = contactModel.getContactPhoneNumber();
            String contactEmail = contactModel.getContactEmail();
            contentValues.put("contact_id", contactID);
            contentValues.put("contact_list_id", contactListId);
            contentValues.put("contact_photo", contactPhotoURL);
            contentValues.put("contact_name", contactName);
            contentValues.put("contact_phone", contactPhoneNumber);
            contentValues.put("contact_email", contactEmail);
            contentValues.put("contact_color", 0);
            contentValues.put("contacts_group", contactsGroup);
            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // so such a failure does not reach the catch below.
            mDatabase.insert("contacts", null, contentValues);
            // refresh needs mDatabase open, which it still is at this point; the cursor it creates
            // is stored in mGroupsCursor and closed in finally.
            refresh(mContactsQuery);
        } catch (SQLException e) {
            throw new Error(mContext.getResources().getString(R.string.error) + " addContactToContactsGroupList");
        } finally {
            // Both cursor fields are closed before finalize releases the helper and the database.
            mContactsCursor.close();
            mGroupsCursor.close();
            finalize(dbOpenHelper);
        }
    }


    /**
     * Add a contact with a new unique ID to the contacts groups list
     */
    public void noveContactToContactsGroupList(Contact contactModel, String contactsGroup) {
        // Same insert as addContactToContactsGroupList, but contact_id always comes from
        // Utils.getUniqueGuestID(), so the row gets a fresh id instead of the contact's own.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            contactsGroup = contactsGroup.replace("'", "'");
            mDatabase = dbOpenHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            long contactID = Utils.getUniqueGuestID();
            long contactListId = contactModel.getContactListId();
            String contactPhotoURL = contactModel.getContactPhotoURL();
            String contactName = contactModel.getContactName();
            String contactPhoneNumber = contactModel.getContactPhoneNumber();
            String contactEmail = contactModel.getContactEmail();
            contentValues.put("contact_id", contactID);
            contentValues.put("contact_list_id", contactListId);
            contentValues.put("contact_photo", contactPhotoURL);
            contentValues.put("contact_name", contactName);
            contentValues.put("contact_phone", contactPhoneNumber);
            contentValues.put("contact_email", contactEmail);
            contentValues.put("contact_color", 0);
            contentValues.put("contacts_group", contactsGroup);
            mDatabase.insert("contacts", null, contentValues);
            refresh(mContactsQuery);
        } catch (SQLException e) {
            throw new Error(mContext.getResources().getString(R.string.error) + " addContactToContactsGroupList");
        } finally {
            mContactsCursor.close();
            mGroupsCursor.close();
            finalize(dbOpenHelper);
        }
    }


    /**
     * Build up to two initials for a generated contact icon
     */
    private String getContactIconName(String contactName) {
        // Capitals are collected in order, up to two. If a non-capital character is met while
        // nothing has been collected yet, the first two characters, uppercased, are taken instead.
        // After that no later capital is added, because the length is already 2. Examples: "John
        // Smith" gives "JS", "Bob" gives "B", "anna" gives "AN", "ann Bell" gives "AN", "a" gives
        // "A", and "" gives "".
        String name = "";
        for (int i=0;i<contactName.length();++i) {
            if (Character.isUpperCase(contactName.charAt(i))) {
                if (name.length() < 2) {
                    name += contactName.charAt(i);
                }
            } else {
                if (name.equalsIgnoreCase("")) {
                    name = String.valueOf(contactName.charAt(0)).toUpperCase() + (contactName.length() > 1 ? String.valueOf(contactName.charAt(1)).toUpperCase() : "");
                }
            }
        }
        return name;
    }


    /**
     * Updates every contacts row whose contact_id matches, in any group, with the model's fields
     * including its contacts_group. contact_color is not among the values, so the stored color is
     * kept.
     */
    public void editContact(Contact contactModel) {
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            long contactID = contactModel.getContactId();
            long contactListId = contactModel.getContactListId();
            String contactPhotoURL = contactModel.getContactPhotoURL();
            String contactName = contactModel.getContactName();
            String contactPhoneNumber = contactModel.getContactPhoneNumber();
            String contactEmail = contactModel.getContactEmail();
            String contactsGroup = contactModel.getContactsGroup();
            contentValues.put("contact_id", contactID);
            contentValues.put("contact_list_id", contactListId);
            contentValues.put("contact_photo", contactPhotoURL);
            contentValues.put("contact_name", contactName);
            contentValues.put("contact_phone", contactPhoneNumber);
            contentValues.put("contact_email", contactEmail);
            contentValues.put("contacts_group", contactsGroup);
            // The id is joined into the where clause as a number, so only rows with exactly that
            // contact_id change.
            mDatabase.update("contacts", contentValues, "contact_id="+contactID, null);

            // The helper and database are closed inline here, the same steps finalize performs,
            // and mDatabase is cleared afterwards.
            if (dbOpenHelper != null) {
                dbOpenHelper.close();
            }
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
                mDatabase = null;
            }
        } catch (SQLException e) {
            throw new Error(mContext.getResources().getString(R.string.error) + " editContact");
        }  finally {
            // Runs in finally, so the view is told to redraw even when the Error is thrown.
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the stored contact_photo text of the first row with this id, or an empty string when
     * no row has it; the id goes in as a bound argument.
     */
    public String getContactPhoto(long contactID) {
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        String contactPhoto = "";
        try {
            String query = "SELECT contact_photo FROM contacts WHERE contact_id=?";
            Cursor cursor = dbOpenHelper.getWritableDatabase().rawQuery(query, new String[]{String.valueOf(contactID)});
            if (cursor.moveToFirst()) {
                contactPhoto = cursor.getString(cursor.getColumnIndex("contact_photo"));
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " removeContactFromTheGroup");
        }
        // Closing the helper also closes the database it opened for the query above.
        dbOpenHelper.close();
        return contactPhoto;
    }


    /**
     * Deletes every contacts row with this contact_id, whatever group it belongs to.
     */
    public void removeContactFromTheGroup(long contactID, String contactName) {
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            mDatabase.delete("contacts", "contact_id=" + contactID, null);
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " removeContactFromTheGroup");
        }
        // finalize sits after the try rather than in finally, so it runs only when the delete did
        // not throw.
        finalize(dbOpenHelper);
        notifyDataSetChanged();
    }


    /**
     * Deletes all contacts whose contacts_group equals the given name, passed as a bound argument;
     * the group row itself stays in contact_groups.
     */
    public void removeContactsFromTheGroup(long contactsGroupID, String contactsGroup) {
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            mDatabase.delete("contacts", "contacts_group=?", new String[]{contactsGroup});
            // The database is closed here, so finalize finds it no longer open and only closes the
            // helper.
            mDatabase.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " removeContactsFromTheGroup");
        }
        finalize(dbOpenHelper);
        notifyDataSetChanged();
    }


    /**
     * Insert a contacts group marked as the default one
     */
    public void insertFirstGroup(ContactsGroup contactsGroup) {
        // Inserts a group row flagged 'default'. A photo is stored as Base64 text from
        // Utils.convertToBase64; if that conversion returns null the bundled group icon is encoded
        // instead, and a group without a photo stores an empty string.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            long contactsGroupID = contactsGroup.getGroupId();
            Bitmap groupPhoto = contactsGroup.getContactGroupPhoto();
            String contactsGroupPhotoURI  = "";
            if (groupPhoto != null) {
                contactsGroupPhotoURI = Utils.convertToBase64(groupPhoto);
                if (contactsGroupPhotoURI == null)
                    contactsGroupPhotoURI = Utils.convertToBase64(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100));
            }
            String contactsGroupName = contactsGroup.getGroupName();
            String contactsGroupDefault = "default";
            contentValues.put("contacts_group_id", contactsGroupID);
            contentValues.put("contacts_group_photo", contactsGroupPhotoURI);
            contentValues.put("contacts_group_name", contactsGroupName);
            contentValues.put("contacts_group_default", contactsGroupDefault);
            mDatabase.insert("contact_groups", null, contentValues);
            // The groups cursor is re-run here and closed again in finally, so it is left closed
            // after this method.
            mGroupsCursor.requery();
        } catch (SQLException e) {
            throw new Error(mContext.getResources().getString(R.string.error) + " insertFirstGroup");
        } finally {
            mGroupsCursor.close();
            finalize(dbOpenHelper);
        }
        // Placed after the finally block, so it runs only when no Error was thrown.
        notifyDataSetChanged();
    }


    /**
     * Same insert as insertFirstGroup, but the new group is flagged 'notdef'; it becomes the
     * default only through setGroupAsTheDefaultByID or setGroupAsTheDefaultByName.
     */
    public void addGroupToGroupsList(ContactsGroup contactsGroup) {
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            long contactsGroupID = contactsGroup.getGroupId();
            Bitmap groupPhoto = contactsGroup.getContactGroupPhoto();
            String contactsGroupPhotoURI  = "";
            if (groupPhoto != null) {
                contactsGroupPhotoURI = Utils.convertToBase64(groupPhoto);
                if (contactsGroupPhotoURI == null)
                    contactsGroupPhotoURI = Utils.convertToBase64(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100));
            }
            String contactsGroupName = contactsGroup.getGroupName();
            String contactsGroupDefault = "notdef";
            contentValues.put("contacts_group_id", contactsGroupID);
            contentValues.put("contacts_group_photo", contactsGroupPhotoURI);
            contentValues.put("contacts_group_name", contactsGroupName);
            contentValues.put("contacts_group_default", contactsGroupDefault);
            mDatabase.insert("contact_groups", null, contentValues);
            // refresh needs mDatabase open, which it still is here; finalize closes it afterwards.
            refresh(mGroupsQuery);
        } catch (SQLException e) {
            throw new Error(mContext.getResources().getString(R.string.error) + " addGroupToGroupsList");
        } finally {
            mGroupsCursor.close();
            finalize(dbOpenHelper);
        }
    }


    /**
     * Reads every group row and compares names in Java, ignoring case; with several matches the
     * last one read wins, and null is returned when none matches. The returned group carries no
     * photo.
     */
    public ContactsGroup getContactsGroupByName(String contactsGroupName) {
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        ContactsGroup contactsGroup = null;
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();

            String query = String.format(Locale.getDefault(), "SELECT * FROM contact_groups");
            Cursor cursor = mDatabase.rawQuery(query, null);
            while (cursor.moveToNext()) {
                // Columns are read by position: 0 table key, 1 group id, 2 photo, 3 name and 4
                // default flag, so these reads depend on that column order in contact_groups.
                String CONTACT_GROUPS_TABLE_KEY_ID = cursor.getString(0);
                String CONTACT_GROUPS_GROUP_ID = cursor.getString(1);
                String CONTACT_GROUPS_GROUP_PHOTO = cursor.getString(2);
                String CONTACT_GROUPS_GROUP_NAME = cursor.getString(3);
                String CONTACT_GROUPS_GROUP_DEFAULT = cursor.getString(4);
                if (CONTACT_GROUPS_GROUP_NAME.equalsIgnoreCase(contactsGroupName)) {
                    // The group id is stored text parsed as a long; a non-numeric value throws
                    // NumberFormatException, which the catch for SQLException does not take.
                    contactsGroup = new ContactsGroup(Long.parseLong(CONTACT_GROUPS_GROUP_ID), CONTACT_GROUPS_GROUP_NAME, null, CONTACT_GROUPS_GROUP_DEFAULT);
                }
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " getDefaultGroup");
        }
        finalize(dbOpenHelper);
        notifyDataSetChanged();
        return contactsGroup;
    }


    /**
     * Precondition: mDatabase must already be open, so this is only called from methods that have
     * just opened it. The new cursor always goes into mGroupsCursor, whichever table the query
     * reads, and the caller closes it afterwards.
     */
    public void refresh(String groupsQuery) {
        mGroupsCursor = mDatabase.rawQuery(groupsQuery, null);
        notifyDataSetChanged();
    }


    /**
     * Get the contacts group that is currently the default one
     */
    public ContactsGroup getDefaultGroup() {
        // Scans all groups for the 'default' flag, compared ignoring case; if more than one row
        // carries it the last one read is returned, and null when none does. No photo is attached.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        ContactsGroup contactsGroup = null;
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();

            String query = String.format(Locale.getDefault(), "SELECT * FROM contact_groups");
            Cursor cursor = mDatabase.rawQuery(query, null);
            while (cursor.moveToNext()) {
                String CONTACT_GROUPS_TABLE_KEY_ID = cursor.getString(0);
                String CONTACT_GROUPS_GROUP_ID = cursor.getString(1);
                String CONTACT_GROUPS_GROUP_PHOTO = cursor.getString(2);
                String CONTACT_GROUPS_GROUP_NAME = cursor.getString(3);
                String CONTACT_GROUPS_GROUP_DEFAULT = cursor.getString(4);
                // Only the name is checked for null; rows are expected to carry 'default' or
                // 'notdef' in the flag column, as the insert methods write.
                if (CONTACT_GROUPS_GROUP_NAME != null && CONTACT_GROUPS_GROUP_DEFAULT.equalsIgnoreCase("default")) {
                    contactsGroup = new ContactsGroup(Long.parseLong(CONTACT_GROUPS_GROUP_ID), CONTACT_GROUPS_GROUP_NAME, null, CONTACT_GROUPS_GROUP_DEFAULT);
                }
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " getDefaultGroup");
        }
        finalize(dbOpenHelper);
        notifyDataSetChanged();
        return contactsGroup;
    }


    /**
     * Get the contacts group name that is currently the default one
     */
    public String getDefaultGroupName() {
        // Same scan as getDefaultGroup but returns only the name, or an empty string when no group
        // is flagged default.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        String defaultGroup = "";
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();

            String query = String.format(Locale.getDefault(), "SELECT * FROM contact_groups");
            Cursor cursor = mDatabase.rawQuery(query, null);
            while (cursor.moveToNext()) {
                String CONTACT_GROUPS_TABLE_KEY_ID = cursor.getString(0);
                String CONTACT_GROUPS_GROUP_ID = cursor.getString(1);
                String CONTACT_GROUPS_GROUP_PHOTO = cursor.getString(2);
                String CONTACT_GROUPS_GROUP_NAME = cursor.getString(3);
                String CONTACT_GROUPS_GROUP_DEFAULT = cursor.getString(4);
                if (CONTACT_GROUPS_GROUP_NAME != null && CONTACT_GROUPS_GROUP_DEFAULT.equalsIgnoreCase("default")) {
                    defaultGroup = CONTACT_GROUPS_GROUP_NAME;
                }
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " getDefaultGroupName");
        }
        finalize(dbOpenHelper);
        notifyDataSetChanged();
        return defaultGroup;
    }


    /**
     * @return ArrayList<ContactsGroup>
     */
    public ArrayList<ContactsGroup> getGroupModelList() {
        // Returns every group row with its photo decoded by Utils.convertToBitmap. The query has
        // no ORDER BY, so the order is whatever SQLite returns; unlike most methods here it does
        // not call notifyDataSetChanged.
        ArrayList<ContactsGroup> groupModels = new ArrayList<>();
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();

            String query = String.format(Locale.getDefault(), "SELECT * FROM contact_groups");
            Cursor cursor = mDatabase.rawQuery(query, null);
            while (cursor.moveToNext()) {
                String CONTACT_GROUPS_TABLE_KEY_ID = cursor.getString(0);
                String CONTACT_GROUPS_GROUP_ID = cursor.getString(1);
                String CONTACT_GROUPS_GROUP_PHOTO = cursor.getString(2);
                String CONTACT_GROUPS_GROUP_NAME = cursor.getString(3);
                String CONTACT_GROUPS_GROUP_DEFAULT = cursor.getString(4);
                Bitmap photo = Utils.convertToBitmap(CONTACT_GROUPS_GROUP_PHOTO);
                groupModels.add(new ContactsGroup(Long.parseLong(CONTACT_GROUPS_GROUP_ID), CONTACT_GROUPS_GROUP_NAME, photo, CONTACT_GROUPS_GROUP_DEFAULT));
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " getGroupModelList");
        }
        finalize(dbOpenHelper);
        return groupModels;
    }


    /**
     * @return Boolean
     */
    public boolean isGroupTheDefaultByID(long contactGroupID) {
        // True when a group with this contacts_group_id exists and its flag equals 'default'
        // ignoring case; false when no such row exists or it is flagged otherwise.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        boolean result = false;
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            String[] args = new String[]{String.valueOf(contactGroupID)};
            Cursor cursor = mDatabase.rawQuery("SELECT * FROM contact_groups WHERE contacts_group_id=?", args);
            while (cursor.moveToNext()) {
                String CONTACT_GROUPS_GROUP_DEFAULT = cursor.getString(4);
                if (CONTACT_GROUPS_GROUP_DEFAULT.equalsIgnoreCase("default")) {
                    result = true;
                }
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " isGroupTheDefaultByID");
        }
        finalize(dbOpenHelper);
        notifyDataSetChanged();
        return result;
    }


    /**
     * @return Boolean
     */
    public boolean isGroupWithTheNameExists(String constactGroupName) {
        // The SQL equality picks candidate rows by name and the Java check compares them again
        // ignoring case; the result is true only if some row passes both.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        boolean result = false;
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            Cursor cursor = mDatabase.rawQuery("SELECT * FROM contact_groups WHERE contacts_group_name=?", new String[]{constactGroupName});
            while (cursor.moveToNext()) {
                String CONTACT_GROUPS_GROUP_NAME = cursor.getString(3);
                if (CONTACT_GROUPS_GROUP_NAME.equalsIgnoreCase(constactGroupName)) {
                    result = true;
                }
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " isGroupWithTheNameExists");
        }
        finalize(dbOpenHelper);
        notifyDataSetChanged();
        return result;
    }


    /**
     * @return Boolean
     */
    public boolean resetGroupDefaultStatus() {
        // Sets every group whose flag is exactly 'default' in SQL to 'notdef', one update per row,
        // and returns true if at least one row was changed. One ContentValues object is reused,
        // since each pass overwrites both keys.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        boolean result = false;
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            String rawQuery = String.format(Locale.getDefault(), "SELECT contacts_group_id FROM contact_groups WHERE contacts_group_default = 'default'");
            Cursor cursor = mDatabase.rawQuery(rawQuery, null);
            while (cursor.moveToNext()) {
                long CONTACT_GROUPS_GROUP_ID = cursor.getLong(0);
                contentValues.put("contacts_group_id", CONTACT_GROUPS_GROUP_ID);
                contentValues.put("contacts_group_default", "notdef");
                // For example two rows flagged 'default' with ids 3 and 7 both become 'notdef' and
                // the method returns true; with no flagged row it returns false.
                mDatabase.update("contact_groups", contentValues, "contacts_group_id="+CONTACT_GROUPS_GROUP_ID, null);
                result = true;
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " resetGroupDefaultStatus");
        }
        finalize(dbOpenHelper);
        notifyDataSetChanged();
        return result;
    }


    /**
     * Set an appropriate contact group as the default one
     */
    public void setGroupAsTheDefaultByID(long groupID) {
        // Finds the group with this id, copies its name and decoded photo into a model flagged
        // 'default' and hands it to editGroup after this method's own finalize. Other groups keep
        // their flags, so running resetGroupDefaultStatus first is what leaves a single default.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        ContactsGroup contactsGroup = null;
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();

            String query = String.format(Locale.getDefault(), "SELECT * FROM contact_groups");
            Cursor cursor = mDatabase.rawQuery(query, null);
            while (cursor.moveToNext()) {
                String CONTACT_GROUPS_TABLE_KEY_ID = cursor.getString(0);
                String CONTACT_GROUPS_GROUP_ID = cursor.getString(1);
                String CONTACT_GROUPS_GROUP_PHOTO = cursor.getString(2);
                String CONTACT_GROUPS_GROUP_NAME = cursor.getString(3);
                String CONTACT_GROUPS_GROUP_DEFAULT = cursor.getString(4);
                Bitmap photo = Utils.convertToBitmap(CONTACT_GROUPS_GROUP_PHOTO);
                try {
                    if (Long.parseLong(CONTACT_GROUPS_GROUP_ID) == groupID) {
                        contactsGroup = new ContactsGroup(Long.parseLong(CONTACT_GROUPS_GROUP_ID), CONTACT_GROUPS_GROUP_NAME, photo, "default");
                    }
                } catch (Exception e) {

                }
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " setGroupAsTheDefaultByID");
        }
        finalize(dbOpenHelper);
        notifyDataSetChanged();
        // For groupID 99999, or an id that no stored group has, nothing is written.
        if (groupID != 99999 && contactsGroup != null) {
            // editGroup opens its own helper and reassigns mDatabase, which finalize above has
            // already closed and cleared.
            editGroup(contactsGroup);
        }
    }


    /**
     * Set an appropriate contact group as the default
     */
    public void setGroupAsTheDefaultByName(String groupName) {
        // Matches the name ignoring case; with duplicate names the last matching row read becomes
        // the default, and a row with a null name would throw in the comparison.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        ContactsGroup contactsGroup = null;
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();

            String query = String.format(Locale.getDefault(), "SELECT * FROM contact_groups");
            Cursor cursor = mDatabase.rawQuery(query, null);
            while (cursor.moveToNext()) {
                String CONTACT_GROUPS_TABLE_KEY_ID = cursor.getString(0);
                String CONTACT_GROUPS_GROUP_ID = cursor.getString(1);
                String CONTACT_GROUPS_GROUP_PHOTO = cursor.getString(2);
                String CONTACT_GROUPS_GROUP_NAME = cursor.getString(3);
                String CONTACT_GROUPS_GROUP_DEFAULT = cursor.getString(4);
                Bitmap photo = Utils.convertToBitmap(CONTACT_GROUPS_GROUP_PHOTO);
                if (CONTACT_GROUPS_GROUP_NAME.equalsIgnoreCase(groupName)) {
                    contactsGroup = new ContactsGroup(Long.parseLong(CONTACT_GROUPS_GROUP_ID), CONTACT_GROUPS_GROUP_NAME, photo, "default");
                }
            }
            cursor.close();
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " setGroupAsTheDefaultByName");
        }
        finalize(dbOpenHelper);
        notifyDataSetChanged();
        // A name that no stored group has writes nothing.
        if (contactsGroup != null) {
            editGroup(contactsGroup);
        }
    }


    /**
     * Edit the group of contacts
     */
    public void editGroup(ContactsGroup contactsGroup) {
        // Overwrites the row with this group id with the model's name, photo and flag. A model
        // whose photo is null writes an empty string, so passing one without a photo, such as a
        // group from getContactsGroupByName, clears the stored photo.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            long contactsGroupID = contactsGroup.getGroupId();
            String contactsGroupName = contactsGroup.getGroupName();
            Bitmap groupPhoto = contactsGroup.getContactGroupPhoto();
            String contactsGroupPhotoURI  = "";
            if (groupPhoto != null) {
                contactsGroupPhotoURI = Utils.convertToBase64(groupPhoto);
                if (contactsGroupPhotoURI == null)
                    contactsGroupPhotoURI = Utils.convertToBase64(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100));
            }
            // The flag text is written exactly as the model holds it, so a model built with
            // 'default' marks the group default.
            String contactsGroupDefault = contactsGroup.isContactGroupDefault();
            contentValues.put("contacts_group_id", contactsGroupID);
            contentValues.put("contacts_group_photo", contactsGroupPhotoURI);
            contentValues.put("contacts_group_name", contactsGroupName);
            contentValues.put("contacts_group_default", contactsGroupDefault);
            mDatabase.update("contact_groups", contentValues, "contacts_group_id="+contactsGroupID, null);
        } catch (SQLException e) {
            throw new Error(mContext.getResources().getString(R.string.error) + " editGroup");
        } finally {
            // Both steps are in finally, so they also run when the Error is thrown.
            finalize(dbOpenHelper);
            notifyDataSetChanged();
        }
    }


    /**
     * Delete a contact group from the contacts groups list
     */
    public void deleteGroupFromGroupsList(long contactsGroupID) {
        // Removes only the group row; contacts stored under its name remain until
        // removeContactsFromTheGroup deletes them.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            mDatabase.delete("contact_groups", "contacts_group_id=" + contactsGroupID, null);
        } catch (SQLException sqle) {
            throw new Error(mContext.getResources().getString(R.string.error) + " deleteGroupFromGroupsList");
        }
        finalize(dbOpenHelper);
        notifyDataSetChanged();
    }


    /**
     * Obtain an array list of all contacts in a particular contacts group
     * @return <code>ArrayList<Contact></code>
     */
    public ArrayList<Contact> getContactsList(Context context, String contactsGroup) {
        // Reads the contacts of one group, matched exactly on contacts_group, through a local
        // readable database. The contacts_group column is not selected, so each Contact gets an
        // empty group text; any exception is printed and the contacts read so far are returned.
        ArrayList<Contact> contactsList = new ArrayList<Contact>();
        SQLiteDatabase mSQLiteDatabase = null;
        Cursor mCursor = null;
        DbOpenHelper dbHelper = null;
        try {
            dbHelper = getDbOpenHelper();
            mSQLiteDatabase = dbHelper.getReadableDatabase();
            String query = "SELECT contact_id, contact_list_id, contact_photo, contact_name, contact_phone, contact_email FROM contacts" +
                    " WHERE contacts_group=?";
            mCursor = mSQLiteDatabase.rawQuery(query, new String[]{contactsGroup});
            if (mCursor.moveToFirst()) {
                do {
                    long contactID = mCursor.getLong(mCursor.getColumnIndex("contact_id"));
                    long contactListId = mCursor.getLong(mCursor.getColumnIndex("contact_list_id"));
                    String contactPhotoURL = mCursor.getString(mCursor.getColumnIndex("contact_photo"));
                    String contactName = mCursor.getString(mCursor.getColumnIndex("contact_name"));
                    String contactPhoneNumber = mCursor.getString(mCursor.getColumnIndex("contact_phone"));
                    String contactEmail = mCursor.getString(mCursor.getColumnIndex("contact_email"));
                    contactsList.add(new Contact(contactID, contactListId, contactPhotoURL, contactName, contactPhoneNumber, contactEmail, ""));
                } while (mCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup closes the helper, then the database, then the cursor, and the cursor only
            // if it is still open.
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return contactsList;
    }


    /**
     * Obtain an array list of all contacts names and phone numbers in a particular contacts group
     * @return <code>ArrayList<String></code>
     */
    public ArrayList<String> getGroupNameList(Context context, String contactsGroup) {
        // Each entry is the name and phone joined by three spaces, for example name Alex and phone
        // 100 give 'Alex   100'; a null name or phone shows as the text null.
        ArrayList<String> groupNameList = new ArrayList<String>();
        SQLiteDatabase mSQLiteDatabase = null;
        Cursor mCursor = null;
        DbOpenHelper dbHelper = null;
        try {
            dbHelper = getDbOpenHelper();
            mSQLiteDatabase = dbHelper.getReadableDatabase();
            String query = "SELECT contact_id, contact_photo, contact_name, contact_phone, contact_email FROM contacts" +
                    " WHERE contacts_group=?";
            mCursor = mSQLiteDatabase.rawQuery(query, new String[]{contactsGroup});
            if (mCursor.moveToFirst()) {
                do {
                    String contactName = mCursor.getString(mCursor.getColumnIndex("contact_name"));
                    String contactPhone = mCursor.getString(mCursor.getColumnIndex("contact_phone"));
                    groupNameList.add(contactName + "   " + contactPhone);
                } while (mCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return groupNameList;
    }


    /**
     * get Contacts by GroupName; the all contacts list name returns every contact
     * @return <code>ArrayList<Contact></code>
     */
    public ArrayList<Contact> getContactsByGroupName(Context context, String GroupName) {
        // When the name equals the localized all-contacts label, ignoring case, every contact is
        // returned with its own stored group; otherwise only rows whose contacts_group equals the
        // name exactly in SQL, each tagged with the requested name.
        ArrayList<Contact> contactsList = new ArrayList<Contact>();
        Cursor mCursor = null;
        SQLiteDatabase mSQLiteDatabase = null;
        DbOpenHelper dbHelper = null;
        try {
            dbHelper = getDbOpenHelper();
            // A writable database is tried first and the readable one is used if that throws
            // SQLiteException.
            try {
                mSQLiteDatabase = dbHelper.getWritableDatabase();
            } catch (SQLiteException ex) {
                mSQLiteDatabase = dbHelper.getReadableDatabase();
            }
            String query;
            if (GroupName.equalsIgnoreCase(mContext.getResources().getString(R.string.all_contacts_list))) {
                query = String.format(Locale.getDefault(), "SELECT * FROM contacts");
                mCursor = mSQLiteDatabase.rawQuery(query, null);
            } else {
                query = "SELECT contact_id, contact_list_id, contact_photo, contact_name, contact_phone, contact_email FROM contacts" +
                        " WHERE contacts_group=?";
                mCursor = mSQLiteDatabase.rawQuery(query, new String[]{GroupName});
            }
            if (mCursor.moveToFirst()) {
                do {
                    long contactID = mCursor.getLong(mCursor.getColumnIndex("contact_id"));
                    long contactListId = mCursor.getLong(mCursor.getColumnIndex("contact_list_id"));
                    String name = mCursor.getString(mCursor.getColumnIndex("contact_name"));
                    String photoURI = mCursor.getString(mCursor.getColumnIndex("contact_photo"));
                    String phone = mCursor.getString(mCursor.getColumnIndex("contact_phone"));
                    String email = mCursor.getString(mCursor.getColumnIndex("contact_email"));
                    // Only the all-contacts query selects contacts_group; there each contact
                    // carries its own group, elsewhere the requested name.
                    int groupColumn = mCursor.getColumnIndex("contacts_group");
                    String group = groupColumn < 0 ? GroupName : mCursor.getString(groupColumn);
                    contactsList.add(new Contact(contactID, contactListId, photoURI, name, phone, email, group));
                } while (mCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return contactsList;
    }


    /**
     * Adds the all contacts group and returns every contact
     * @return All contacts
     */
    public ArrayList<Contact> getAllContacts() {
        // Before reading, a group named after the localized all-contacts label with
        // Globals.ALL_CONTACTS_ID is inserted through addGroupToGroupsList, and this happens on
        // every call. Each returned Contact is given that label as its group instead of its stored
        // contacts_group.
        ArrayList<Contact> contactsList = new ArrayList<>();
        Cursor mCursor = null;
        SQLiteDatabase mSQLiteDatabase = null;
        DbOpenHelper dbHelper = null;

        try {
            dbHelper = getDbOpenHelper();

            try {
                mSQLiteDatabase = dbHelper.getWritableDatabase();
            } catch (SQLiteException ex) {
                mSQLiteDatabase = dbHelper.getReadableDatabase();
            }

            ContactsGroup contactsGroup = new ContactsGroup();
            contactsGroup.setGroupId(Globals.ALL_CONTACTS_ID);
            contactsGroup.setGroupName(mContext.getResources().getString(R.string.all_contacts_list));
            // addGroupToGroupsList uses its own helper and the mDatabase field, not
            // mSQLiteDatabase. An Error it throws is not an Exception, so the catch below does not
            // take it and it leaves this method after the finally block runs.
            addGroupToGroupsList(contactsGroup);

            String query = String.format(Locale.getDefault(), "SELECT * FROM contacts");
            mCursor = mSQLiteDatabase.rawQuery(query, null);

            if (mCursor.moveToFirst()) {
                do {
                    long contactID = mCursor.getLong(mCursor.getColumnIndex("contact_id"));
                    long contactListId = mCursor.getLong(mCursor.getColumnIndex("contact_list_id"));
                    String name = mCursor.getString(mCursor.getColumnIndex("contact_name"));
                    String photoURI = mCursor.getString(mCursor.getColumnIndex("contact_photo"));
                    String phone = mCursor.getString(mCursor.getColumnIndex("contact_phone"));
                    String email = mCursor.getString(mCursor.getColumnIndex("contact_email"));
                    contactsList.add(new Contact(contactID, contactListId, photoURI, name, phone, email, mContext.getResources().getString(R.string.all_contacts_list)));
                } while (mCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return contactsList;
    }


    /**
     * Get Contact from the database
     * @return Contact
     */
    public Contact getContactByIdAndContactgroup(long contactID, String contactGroupName) {
        // Returns the row with this contact_id in this exact group, or null when none exists; if
        // several rows match, the last one read is returned.
        Contact contactModel = null;
        Cursor mCursor = null;
        SQLiteDatabase mSQLiteDatabase = null;
        DbOpenHelper dbHelper = null;

        try {
            dbHelper = getDbOpenHelper();

            try {
                mSQLiteDatabase = dbHelper.getWritableDatabase();
            } catch (SQLiteException ex) {
                mSQLiteDatabase = dbHelper.getReadableDatabase();
            }

            String query = String.format(Locale.getDefault(), "SELECT * FROM contacts WHERE contact_id=? AND contacts_group=?");
            mCursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(contactID), contactGroupName});

            if (mCursor.moveToFirst()) {
                do {
                    long CONTACT_ID = mCursor.getLong(mCursor.getColumnIndex("contact_id"));
                    long CONTACT_LIST_ID = mCursor.getLong(mCursor.getColumnIndex("contact_list_id"));
                    String CONTACT_NAME = mCursor.getString(mCursor.getColumnIndex("contact_name"));
                    String CONTACT_PHOTO = mCursor.getString(mCursor.getColumnIndex("contact_photo"));
                    String CONTACT_PHONE = mCursor.getString(mCursor.getColumnIndex("contact_phone"));
                    String CONTACT_EMAIL = mCursor.getString(mCursor.getColumnIndex("contact_email"));
                    String CONTACTS_GROUP = mCursor.getString(mCursor.getColumnIndex("contacts_group"));
                    contactModel = new Contact(CONTACT_ID, CONTACT_LIST_ID, CONTACT_PHOTO, CONTACT_NAME, CONTACT_PHONE, CONTACT_EMAIL, CONTACTS_GROUP);

                } while (mCursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return contactModel;
    }


    /**
     * Get the number of contacts in a particular contacts group
     * @return count
     */
    public int getGroupListLength(Context context, String contactsGroupName) {
        // Counts rows whose contacts_group equals the name, using the cursor's row count; the
        // result is 0 on no match or on any exception.
        int groupListLength = 0;
        ArrayList<String> groupNameList = new ArrayList<String>();
        SQLiteDatabase mSQLiteDatabase = null;
        Cursor mCursor = null;
        DbOpenHelper dbHelper = null;
        try {
            dbHelper = getDbOpenHelper();
            mSQLiteDatabase = dbHelper.getReadableDatabase();
            String query = "SELECT contact_id FROM contacts WHERE contacts_group=?";
            mCursor = mSQLiteDatabase.rawQuery(query, new String[]{contactsGroupName});

            groupListLength = mCursor.getCount();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return groupListLength;
    }


    /**
     * check if a contact with a particular contact list ID is in the group
     * @return Boolean
     */
    public boolean isContactInGroupByID(Context cContext, long ContactID, String ContactsGroup) {
        // Matches on contact_list_id, not contact_id, together with the exact group name; the
        // result is true when at least one row matches and false otherwise or on any exception.
        ArrayList<String> groupNameList = new ArrayList<String>();
        boolean result = false;
        SQLiteDatabase mSQLiteDatabase = null;
        Cursor mCursor = null;
        DbOpenHelper dbHelper = null;
        try {
            dbHelper = getDbOpenHelper();
            mSQLiteDatabase = dbHelper.getReadableDatabase();
            String query = "SELECT contact_name FROM contacts" +
                    " WHERE contact_list_id=? AND " +
                    "contacts_group=?";
            mCursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(ContactID), ContactsGroup});
            if (mCursor.moveToFirst()) {
                do {
                    String name = mCursor.getString(mCursor.getColumnIndex("contact_name"));
                    groupNameList.add(name);
                    result = true;
                } while (mCursor.moveToNext());
            } else {
                result = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return result;
    }


    /**
     * check if a contact with a particular contact list ID and name is in the group
     * @return Boolean
     */
    public boolean isContactInGroupByIDAndName(Context cContext, long ContactID, String ContactName, String ContactsGroup) {
        // Like isContactInGroupByID but the contact name must also match exactly in SQL.
        ArrayList<String> groupNameList = new ArrayList<String>();
        boolean result = false;
        SQLiteDatabase mSQLiteDatabase = null;
        Cursor mCursor = null;
        DbOpenHelper dbHelper = null;
        try {
            dbHelper = getDbOpenHelper();
            mSQLiteDatabase = dbHelper.getReadableDatabase();
            String query = "SELECT contact_name FROM contacts" +
                    " WHERE contact_list_id=? AND " +
                    "contact_name=? AND " +
                    "contacts_group=?";
            mCursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(ContactID), ContactName, ContactsGroup});
            if (mCursor.moveToFirst()) {
                do {
                    String name = mCursor.getString(mCursor.getColumnIndex("contact_name"));
                    groupNameList.add(name);
                    result = true;
                } while (mCursor.moveToNext());
            } else {
                result = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return result;
    }


    /**
     * check if a contact with a particular Phone Number and Name is in the group
     * @return Boolean
     */
    public boolean isContactInGroupByPhonenumberAndName(Context cContext, String ContactPhoneNumber, String ContactName, String ContactsGroup) {
        // True when some row in this group has exactly this phone text and this name; formatting
        // differences in the phone text make the rows differ.
        ArrayList<String> groupNameList = new ArrayList<String>();
        boolean result = false;
        SQLiteDatabase mSQLiteDatabase = null;
        Cursor mCursor = null;
        DbOpenHelper dbHelper = null;
        try {
            dbHelper = getDbOpenHelper();
            mSQLiteDatabase = dbHelper.getReadableDatabase();
            String query = "SELECT * FROM contacts WHERE contact_phone=? AND " +
                                                         "contact_name=? AND " +
                                                         "contacts_group=?";
            mCursor = mSQLiteDatabase.rawQuery(query, new String[]{ContactPhoneNumber, ContactName, ContactsGroup});
            if (mCursor.moveToFirst()) {
                do {
                    String name = mCursor.getString(mCursor.getColumnIndex("contact_name"));
                    groupNameList.add(name);
                    result = true;
                } while (mCursor.moveToNext());
            } else {
                result = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return result;
    }


    /**
     * check if a contact with a particular Phone Number and Name exists in any group
     * @return Boolean
     */
    public boolean isCopyContactInGroupByPhonenumberAndName(Context cContext, String ContactPhoneNumber, String ContactName) {
        // Searches every group. The arguments go to LIKE with no added wildcards, so SQLite
        // compares them ignoring ASCII case, for example 'alex' matches 'Alex', and any % or _
        // inside them acts as a wildcard.
        ArrayList<String> groupNameList = new ArrayList<String>();
        boolean result = false;
        SQLiteDatabase mSQLiteDatabase = null;
        Cursor mCursor = null;
        DbOpenHelper dbHelper = null;
        try {
            dbHelper = getDbOpenHelper();
            mSQLiteDatabase = dbHelper.getReadableDatabase();
            String query = "SELECT * FROM contacts WHERE contact_name LIKE ? AND contact_phone  LIKE ?";
            mCursor = mSQLiteDatabase.rawQuery(query, new String[]{ContactName, ContactPhoneNumber});
            if (mCursor.moveToFirst()) {
                do {
                    String name = mCursor.getString(mCursor.getColumnIndex("contact_name"));
                    groupNameList.add(name);
                    result = true;
                } while (mCursor.moveToNext());
            } else {
                result = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return result;
    }


    /**
     * Get the contact list of the selected group
     */
    public ArrayList<Contact> getContactsListOfTheGroup(Context cContext, String contactsGroup) {
        // Reads the whole contacts table sorted by contact_name and keeps rows whose
        // contacts_group equals the argument ignoring case, so the result stays sorted by name.
        // Unlike the SQL lookups this match ignores case: 'Work' also finds rows stored as 'work'.
        ArrayList<Contact> contactsList = new ArrayList<Contact>();
        SQLiteDatabase mSQLiteDatabase = null;
        Cursor mCursor = null;
        DbOpenHelper dbHelper = null;
        try {
            dbHelper = getDbOpenHelper();
            mSQLiteDatabase = dbHelper.getReadableDatabase();
            mCursor = mSQLiteDatabase.query("contacts", null, null, null, null, null, "contact_name");
            // On an empty table moveToFirst leaves no current row, so the first read below throws;
            // the catch prints it and an empty list is returned.
            mCursor.moveToFirst();
            do {
                String _contactsGroup = mCursor.getString(mCursor.getColumnIndexOrThrow("contacts_group"));
                if (_contactsGroup.equalsIgnoreCase(contactsGroup)) {
                    Contact contactModel = new Contact();
                    long CONTACT_ID = mCursor.getLong(mCursor.getColumnIndexOrThrow("contact_id"));
                    long CONTACT_LIST_ID = mCursor.getLong(mCursor.getColumnIndexOrThrow("contact_list_id"));
                    String CONTACT_PHOTO = mCursor.getString(mCursor.getColumnIndexOrThrow("contact_photo"));
                    String CONTACT_NAME = mCursor.getString(mCursor.getColumnIndexOrThrow("contact_name"));
                    String CONTACT_PHONE = mCursor.getString(mCursor.getColumnIndexOrThrow("contact_phone"));
                    String CONTACT_EMAIL = mCursor.getString(mCursor.getColumnIndexOrThrow("contact_email"));
                    // contact_color is read as an int: 0 for rows from the plain add methods, and
                    // the random color or Color.TRANSPARENT for rows from
                    // addContactToContactsGroupListAfterChangeDB.
                    int CONTACT_COLOR = mCursor.getInt(mCursor.getColumnIndexOrThrow("contact_color"));
                    String CONTACTS_GROUP = _contactsGroup;
                    contactModel.setContactId(CONTACT_ID);
                    contactModel.setContactListId(CONTACT_LIST_ID);
                    contactModel.setContactPhotoURL(CONTACT_PHOTO);
                    contactModel.setContactName(CONTACT_NAME);
                    contactModel.setContactPhoneNumber(CONTACT_PHONE);
                    contactModel.setContactEmail(CONTACT_EMAIL);
                    contactModel.setContactColor(CONTACT_COLOR);
                    contactModel.setContactsGroup(CONTACTS_GROUP);
                    contactsList.add(contactModel);
                }
            } while (mCursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return contactsList;
    }


    /**
     * Get the List of the groups in the Groups table of the database and store it in Globals
     */
    public ArrayList<ContactsGroup> getGroupsList(Context cContext) {
        // Returns one row per group name, sorted by name ascending, with photos decoded, and
        // stores the result in Globals.GROUPS_LIST. If the distinct grouped query throws, a plain
        // sorted query over all rows is used instead.
        ArrayList<ContactsGroup> groupsList = new ArrayList<ContactsGroup>();
        SQLiteDatabase mSQLiteDatabase = null;
        Cursor mCursor = null;
        DbOpenHelper dbHelper = null;
        try {
            dbHelper = getDbOpenHelper();
            mSQLiteDatabase = dbHelper.getReadableDatabase();
            try {
                mCursor = mSQLiteDatabase.query(true, "contact_groups", null, null, null, "contacts_group_name", null, "contacts_group_name ASC", null);
            } catch (Exception e) {
               mCursor = mSQLiteDatabase.query("contact_groups", null, null, null, null, null, null, "contacts_group_name ASC");
            }

            // On an empty table the first read throws; the catch prints it and an empty list is
            // both returned and stored.
            mCursor.moveToFirst();
            do {
                ContactsGroup contactsGroup = new ContactsGroup();
                long CONTACT_GROUPS_GROUP_ID = mCursor.getLong(mCursor.getColumnIndexOrThrow("contacts_group_id"));
                String CONTACT_GROUPS_GROUP_PHOTO = mCursor.getString(mCursor.getColumnIndexOrThrow("contacts_group_photo"));
                String CONTACT_GROUPS_GROUP_NAME = mCursor.getString(mCursor.getColumnIndexOrThrow("contacts_group_name"));
                String CONTACT_GROUPS_GROUP_DEFAULT = mCursor.getString(mCursor.getColumnIndexOrThrow("contacts_group_default"));
                Bitmap _photo = Utils.convertToBitmap(CONTACT_GROUPS_GROUP_PHOTO);
                contactsGroup.setGroupId(CONTACT_GROUPS_GROUP_ID);
                contactsGroup.setContactGroupPhoto(_photo);
                contactsGroup.setGroupName(CONTACT_GROUPS_GROUP_NAME);
                contactsGroup.setContactGroupDefault(CONTACT_GROUPS_GROUP_DEFAULT);
                groupsList.add(contactsGroup);
            } while (mCursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (mSQLiteDatabase != null) {
                mSQLiteDatabase.close();
            }
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        // Assigned even when reading failed, so Globals.GROUPS_LIST then holds the rows read so
        // far, possibly none.
        Globals.GROUPS_LIST = groupsList;
        return groupsList;
    }


    /**
     * Closing database connection
     */
    protected void finalize(DbOpenHelper dbOpenHelper) {
        // An overload that takes a parameter, not an override of Object.finalize, so only the
        // explicit calls in this class run it. It closes the given helper, then mDatabase if still
        // open, and clears the field so the next method starts from a closed state.
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
        }
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }


    /**
     * Add a contact to the contacts groups list, generating an initials icon when it has no photo
     */
    public void addContactToContactsGroupListAfterChangeDB(Contact contactModel, String contactsGroup) {
        // Inserts the contact with its own contact_id. When its photo text is null, a 100 by 100
        // icon with its initials on a random background is drawn, encoded with
        // Utils.convertToBase64 and stored as the photo, and that background color goes to
        // contact_color; a contact with a photo stores Color.TRANSPARENT.
        DbOpenHelper dbOpenHelper = getDbOpenHelper();
        try {
            mDatabase = dbOpenHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            long contactID = contactModel.getContactId();
            long contactListId = contactModel.getContactListId();
            String contactName = contactModel.getContactName();
            String contactPhotoURL = contactModel.getContactPhotoURL();
            int rndColor;
            // Only null counts as no photo; an empty string keeps the transparent color and is
            // stored as it is.
            if (contactPhotoURL != null) {
                rndColor = Color.TRANSPARENT;
            } else {
                String twoLettersGotIcon = getContactIconName(contactName);
                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Random random = new Random();
                // Alpha is fixed at 125 and each of red, green and blue falls between 0 and 125,
                // since nextInt(126) excludes 126.
                rndColor = Color.argb(125, random.nextInt(126), random.nextInt(126), random.nextInt(126));
                canvas.drawColor(rndColor);
                // The theme-aware getColor is used from Android M on; older versions use the
                // single-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    paint.setColor(mContext.getResources().getColor(R.color.colorPrimaryLight, mContext.getTheme()));
                else paint.setColor(mContext.getResources().getColor(R.color.colorPrimaryLight));
                // Text size 36 on the 100-pixel canvas; only the x start changes with the number
                // of initials, while the baseline stays at y 50 + 12 = 62 in integer division.
                paint.setTextSize(36);
                if (twoLettersGotIcon.length() == 2) {
                    // Two letters start at x 50 - 25 = 25.
                    canvas.drawText(twoLettersGotIcon, (canvas.getWidth() / 2) - (canvas.getWidth() / 4), (canvas.getHeight() / 2) + (canvas.getHeight() / 8), paint);
                } else if (twoLettersGotIcon.length() == 1) {
                    // One letter starts at x 50 - 14 = 36, since 100 / 7 is 14 in integer
                    // division.
                    canvas.drawText(twoLettersGotIcon, (canvas.getWidth() / 2) - (canvas.getWidth() / 7), (canvas.getHeight() / 2) + (canvas.getHeight() / 8), paint);
                } else if (twoLettersGotIcon.length() == 3) {
                    // Three letters would start at x 50 - 33 = 17.
                    canvas.drawText(twoLettersGotIcon, (canvas.getWidth() / 2) - (canvas.getWidth() / 3), (canvas.getHeight() / 2) + (canvas.getHeight() / 8), paint);
                }
                contactPhotoURL = Utils.convertToBase64(bitmap);
            }
            String contactPhoneNumber = contactModel.getContactPhoneNumber();
            String contactEmail = contactModel.getContactEmail();

            contentValues.put("contact_id", contactID);
            contentValues.put("contact_list_id", contactListId);
            contentValues.put("contact_photo", contactPhotoURL);
            contentValues.put("contact_name", contactName);
            contentValues.put("contact_phone", contactPhoneNumber);
            contentValues.put("contact_email", contactEmail);
            contentValues.put("contact_color", rndColor);
            contentValues.put("contacts_group", contactsGroup);

            mDatabase.insert("contacts", null, contentValues);

            mContactsCursor.requery();
        } catch (SQLException e) {
            // Unlike the other methods, this Error carries a fixed message without the localized
            // error text.
            throw new Error("The end");
        } finally {
            // Closed before finalize releases the helper and the database.
            mContactsCursor.close();
            finalize(dbOpenHelper);
        }
    }

}
