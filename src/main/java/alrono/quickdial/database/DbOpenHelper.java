/*
 * Creates and migrates the app's SQLite database, which holds three tables: settings, contacts and
 * contact_groups. SQLiteOpenHelper calls onCreate when the database file does not exist yet, and
 * onUpgrade when the stored version is lower than SCHEMA. A fresh install therefore gets the
 * current schema at once, while an older install reaches it through the upgrade steps in turn.
 */
package alrono.quickdial.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "QuickOneTouchDial.sqlite";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases, so each
     * raise needs a matching step guarded by oldVersion.
     */
    private static final int SCHEMA = 3; // версия БД

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                 int version) {
        // The name and version arguments are ignored: DATABASE_NAME and SCHEMA are always passed,
        // so every caller opens the same file at the current version.
        super(context, DATABASE_NAME, factory, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "settings_username TEXT, "
                + "settings_color_value TEXT, "
                + "settings_color_name TEXT" + ");");

        db.execSQL("CREATE TABLE contacts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "contact_id INTEGER,"
                + "contact_list_id INTEGER,"
                + "contact_photo TEXT,"
                + "contact_name TEXT, "
                + "contact_phone TEXT, "
                + "contact_email TEXT, "
                + "contact_color INTEGER,"
                + "contacts_group INTEGER" + ");");

        db.execSQL("CREATE TABLE contact_groups ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "contacts_group_id INTEGER,"
                + "contacts_group_photo BLOB,"
                + "contacts_group_name TEXT, "
                + "contacts_group_default TEXT" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Steps are applied in sequence so that an upgrade can skip versions
        if (oldVersion < 2 && newVersion >= 2) {
            // Version-1 databases lack this column, and the version-3 copy below selects it, so
            // this step must run first. Example: an upgrade from 1 to 3 runs both blocks in order,
            // while one from 2 to 3 runs only the second.
            db.execSQL("ALTER TABLE contacts ADD COLUMN " + "contact_list_id INTEGER");
        }

        if (oldVersion < 3 && newVersion >= 3) {
            // The contacts table is rebuilt by rename, create, copy and drop. Copying _id keeps
            // existing row ids, and the old table is dropped only after its rows are in the new
            // one.
            db.execSQL("ALTER TABLE contacts RENAME TO contacts_old");

            db.execSQL("CREATE TABLE contacts ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "contact_id INTEGER,"
                    + "contact_list_id INTEGER,"
                    + "contact_photo TEXT,"
                    + "contact_name TEXT, "
                    + "contact_phone TEXT, "
                    + "contact_email TEXT, "
                    + "contact_color INTEGER,"
                    + "contacts_group INTEGER" + ");");

            db.execSQL("INSERT INTO contacts"
                    + "(_id, contact_id, contact_list_id, contact_photo, contact_name, contact_phone, contact_email, contact_color, contacts_group)"
                    + "SELECT _id, contact_id, contact_list_id, contact_photo, contact_name, contact_phone, contact_email, contact_color, contacts_group FROM contacts_old");

            db.execSQL("DROP TABLE contacts_old");
        }
    }
}
