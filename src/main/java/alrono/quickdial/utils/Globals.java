/*
 * Holds app-wide constants and mutable static state shared across components. The constants name
 * the SQLite database, its version, and the tables and columns it uses, plus flag codes and limits
 * for font sizes and contacts per row. The static lists carry loaded contacts and groups between
 * components with no synchronization, so whichever caller writes one changes it for every other
 * reader.
 */
package alrono.quickdial.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactLoaderAfterChangeDB;
import alrono.quickdial.models.ContactsGroup;

public class Globals {

    public static Bitmap BITMAP_CLASS;

    /**
     * The database file, its tables and its columns are looked up by these exact strings, so
     * changing one stops existing data from being found under the new name.
     */
    public static final String DB_NAME = "QuickOneTouchDial.sqlite";
    public static final int DATABASE_VERSION = 3;

    public static final String TABLE_SETTINGS = "settings";
    public static final String KEY_ID = "_id";
    public static final String KEY_SETTINGS_USERNAME = "settings_username";
    public static final String KEY_SETTINGS_COLOR_VALUE = "settings_color_value";
    public static final String KEY_SETTINGS_COLOR_NAME = "settings_color_name";

    public static final String TABLE_CONTACTS = "contacts";
    public static final String KEY_CONTACTS_GROUP_ID = "contacts_group_id";
    public static final String KEY_CONTACT_COLOR = "contact_color";
    public static final String KEY_CONTACT_EMAIL = "contact_email";
    public static final String KEY_CONTACT_PHOTO = "contact_photo";
    public static final String KEY_CONTACT_PHONE = "contact_phone";
    public static final String KEY_CONTACT_NAME = "contact_name";
    public static final String KEY_CONTACT_ID = "contact_id";
    public static final String KEY_CONTACTS_GROUP = "contacts_group";

    public static final String TABLE_CONTACT_GROUPS = "contact_groups";
    public static final String KEY_CONTACTS_GROUP_NAME = "contacts_group_name";
    public static final String KEY_CONTACT_LIST_ID = "contact_list_id";
    public static final String KEY_CONTACTS_GROUP_ISDEFAULT = "contacts_group_default";
    public static final String KEY_CONTACTS_GROUP_PHOTO = "contacts_group_photo";

    public static final String DEF_GROUP = "default";
    public static final String NOTDEF_GROUP = "notdef";

    public static int ABC;
    public static final int AZ = 50;
    public static final int ZA = 51;

    public static final int TIME_OUT_SEC_3 = 3;
    public static final int TIME_OUT_SEC_0 = 0;


    /**
     * Accepted image extensions; the same three values as TYPE_JPG, TYPE_JPEG and TYPE_PNG below.
     */
    public static final String[] TYPE_AVAILABLE = {"jpg", "jpeg", "png"};

    public static final String TYPE_JPG = "jpg";
    public static final String TYPE_JPEG = "jpeg";
    public static final String TYPE_PNG = "png";
    public static final String TYPE_MPEG = "mpeg";
    public static final String TYPE_MP3 = "mp3";
    public static final String TYPE_MP4 = "mp4";
    public static final String TYPE_PDF = "pdf";

    public static int GRAVITY_CENTER = 0;
    public static int GRAVITY_BOTTOM = 1;
    public static int INSERT_VIEW_GONE = 0;
    public static int INSERT_VIEW_VISIBLE = 1;

    /**
     * Name of the group on SlideMainActivity's selected page.
     */
    public static String SLIDED_CURRENT_GROUP;

    /**
     * The backup lists start empty while the working lists start null, so only the backups can be
     * iterated before something assigns the others.
     */
    public static ArrayList<Contact> CONTACTS_LIST_OF_THE_GROUP_BACKUP = new ArrayList<>();
    public static ArrayList<Contact> SELECT_GROUP_CONTACTS_LIST;
    public static ArrayList<Contact> DEFAULT_GROUP_CONTACT_LIST;
    /**
     * Starts null, and both contact loaders append to it, so a list must be assigned here before
     * either of them runs.
     */
    public static ArrayList<Contact> CONTACTS_LIST = null;
    /**
     * Both loaders set this to the row count of the contacts cursor, which includes contacts they
     * later skip.
     */
    public static int CONTACTS_LIST_CURCOR_LENGHT = 0;
    public static ArrayList<ContactsGroup> GROUPS_LIST = null; // Groups list
    public static ArrayList<ContactsGroup> GROUPS_LIST_BACKUP = new ArrayList<>();

    public static int SPLASH_TIME = 5000;
    public static int SPLASH_TIME_2 = 7000;

    /**
     * Codes are distinct only within their own block; CONTACT_MOVE_TO_GROUP and
     * LIST_CONTACT_GROUPS are both 1, for example, so a value must be compared only against the
     * block it came from.
     */
    public static int LIST_CLICK_NORM = 0;
    public static int LIST_CONTACT_GROUPS = 1;
    public static int LIST_CLICK_LONG = 2;
    public static int LIST_CLICK_BTN = 3;

    public static int SWIPE_QUICK_LIST = 20;
    public static int SWIPE_CONTACTS_LIST = 21;
    public static int SWIPE_GROUPS_LIST = 22;

    public static int CONTACT_BACK_UP = 40;
    public static int GROUP_BACK_UP = 41;
    public static int GROUPS_CONTACTS_LIST_BACK_UP = 42;

    public static ArrayList<ContactLoaderAfterChangeDB> LIST_AFTER_CHANGE_DB = new ArrayList<>();

    public final static long ALL_CONTACTS_ID = 1;

    public static final int CONTACT_MOVE_TO_GROUP = 1;
    public static final int CONTACT_COPY_TO_GROUP = 2;

    public static final int FLAG_PERMISSION_CALL = 30;
    public static final int FLAG_PERMISSION_SMS = 31;
    public static final int FLAG_PERMISSION_EMAIL = 32;
    public static final int FLAG_PERMISSION_READ_CONTACTS = 33;

    public static final int FLAG_MAIN_LONG_ITEM_CLICK = 34;
    public static final int FLAG_MAIN_ITEM_CLICK = 35;

    public static final int FLAG_DELETE = 36;
    public static final int FLAG_EDIT = 37;
    public static final int FLAG_MOVE = 38;

    /**
     * Each size keeps min ≤ default ≤ max, for example 12 ≤ 16 ≤ 36 for names; GetPreferences
     * returns the default when nothing is stored.
     */
    public static final int CONTACTS_NAME_TEXT_SIZE_MIN_VALUE = 12;
    public static final int CONTACTS_NAME_TEXT_SIZE_MAX_VALUE = 36;
    public static final int CONTACTS_NAME_TEXT_SIZE_DEFAULT_VALUE = 16;

    public static final int CONTACTS_NUMBER_TEXT_SIZE_MIN_VALUE = 10;
    public static final int CONTACTS_NUMBER_TEXT_SIZE_MAX_VALUE = 24;
    public static final int CONTACTS_NUMBER_TEXT_SIZE_DEFAULT_VALUE = 12;

    /**
     * Strings rather than ints because GetPreferences saves the group-name size as a String
     * preference.
     */
    public static final String GROUP_NAME_TEXT_SIZE_MIN_VALUE = "12";
    public static final String GROUP_NAME_TEXT_SIZE_MAX_VALUE = "48";
    public static final String GROUP_NAME_TEXT_SIZE_DEFAULT_VALUE = "24";

    /**
     * Contacts-per-row bounds of 1 to 5 with default 2, which getContactsInRowNum returns when the
     * key is unset.
     */
    public static final int CONTACTS_IN_ROW_MIN_VALUE = 1;
    public static final int CONTACTS_IN_ROW_MAX_VALUE = 5;
    public static final int CONTACTS_IN_ROW_DEFAULT_VALUE = 2;

}
