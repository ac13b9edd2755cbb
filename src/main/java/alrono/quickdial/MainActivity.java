/*
 * Launch screen that opens the group list. On create it first runs a one-time rewrite of stored
 * contact ids, gated by the "db_version" preference. It then makes sure a default contacts group
 * exists and is recorded in preferences. On a first run the group list is opened from onResume. On
 * later runs it is opened from onCreate, and the activity finishes at once. The permission
 * callbacks also reopen the group list once contacts access is granted.
 */
package alrono.quickdial;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;

public class MainActivity extends AppCompatActivity {
    static int mContactsCount;
    /**
     * Static, so it holds the resolver of the most recently created instance.
     */
    static ContentResolver mContentResolver;
    BottomNavigationView mNavigation;
    /**
     * Order matters: onRequestPermissionsResult checks indices 0 to 6 for a rationale, while
     * onActivityResult and onPostResume check only index 0 (READ_CONTACTS).
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.INTERNET};
    SharedPreferences prefs;
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Matched in onActivityResult when the user returns from a screen started with this code.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * The Grant button sends this code again, so a retry comes back to the same handler in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_READ_CONTACTS = 444;

    private final Activity mActivity = this;
    private Context mContext;

    /**
     * onPostResume reopens the group list only while this is true.
     */
    private boolean mIsPermissions = false;
    public String mDefaultGroupName = "";
    private GetPreferences mGetPreferences;
    private LinearLayout mLLEmpty;
    private TextView mTvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = getApplicationContext();
        mGetPreferences = new GetPreferences(this, getResources());
        mContentResolver = this.getContentResolver();

        mNavigation = (BottomNavigationView) findViewById(R.id.navigation_main);
        mLLEmpty = (LinearLayout) findViewById(R.id.llEmptyList);
        mTvEmpty = (TextView) findViewById(R.id.tvEmptyList1);

        // Holds both the "db_version" marker and the previously-started flag read in
        // initDefaultGroup.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Migrate contact ids to the db_version 3 scheme
        if (3 > prefs.getInt("db_version", 2)) {
            // Adapter built with a null first argument and used only for its data access methods.
            MainAdapter mainListAdapter = new MainAdapter(null, mContext);
            ArrayList<ContactsGroup> groups = mainListAdapter.getGroupsList(mContext);

            // For each contact j in group i, the new id is the sum of name hash, i, email hash (0
            // if empty), phone hash (0 if empty), old id, j and color. Example: empty email, old
            // id 10, i = 1, j = 2 gives nameHash + 1 + phoneHash + 10 + 2 + color. The first term
            // is cast to long, so every addition is done in long and cannot wrap at int range.
            int countGroups = groups.size();
            for (int i = 0; i < countGroups; i++) {


                String mGroupName = groups.get(i).getGroupName();

                ArrayList<Contact> groupContacts = mainListAdapter.getContactsByGroupName(mContext, mGroupName);
                int countContacts = groupContacts.size();
                for (int j = 0; j < countContacts; j++) {
                    //---------------------------------------------------------------
                    long newIdOfContact = (long) groupContacts.get(j).getContactName().hashCode() +
                            i +
                            (groupContacts.get(j).getContactEmail().equalsIgnoreCase("") ? 0 : groupContacts.get(j).getContactEmail().hashCode()) +
                            (groupContacts.get(j).getContactPhoneNumber().equalsIgnoreCase("") ? 0 : groupContacts.get(j).getContactPhoneNumber().hashCode()) +
                            groupContacts.get(j).getContactId() +
                            (long) j +
                            groupContacts.get(j).getContactColor();
                    // Captured before setContactId overwrites it at the next steps.
                    long oldIdOfContact = groupContacts.get(j).getContactId();

                    // The entry is removed under its old id before being re-added under the new
                    // one, so the group does not keep both.
                    mainListAdapter.removeContactFromTheGroup(oldIdOfContact, mGroupName);
                    //---------------------------------------------------------------
                    groupContacts.get(j).setContactId(newIdOfContact);
                    // The old id is kept as the list id, so the link to the earlier record
                    // survives.
                    groupContacts.get(j).setContactListId(oldIdOfContact);
                    mainListAdapter.addContactToContactsGroupListAfterChangeDB(groupContacts.get(j), groupContacts.get(j).getContactsGroup());
                }
            }

            // The version is stored only after every group is processed; if the loop throws, the
            // marker stays below 3 and the rewrite runs again on the next start.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("db_version", 3);
            edit.apply();
        }

        // Runs after the rewrite, so default-group lookups see the updated ids.
        initDefaultGroup();
    }

    /**
     * Picks the default group from the adapter, or creates one, and records its name. Only the
     * later-run branch calls setUp; on a first run the group list is opened from onResume.
     */
    private void initDefaultGroup() {
        MainAdapter mainListAdapter = getMainListAdapter();
        //Set or get default group:
        boolean previouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);
        if (!previouslyStarted) {
            mDefaultGroupName = mainListAdapter.getDefaultGroupName();
            // An empty name means no default group is stored. The resource name is then saved as
            // the default through both contexts and as the current group, and a group with that
            // name is inserted.
            if ("".equals(mDefaultGroupName)) {
                mDefaultGroupName = getResources().getString(R.string.default_contacts_group);
                mGetPreferences.setAsDefaultGroupName(mDefaultGroupName);
                new GetPreferences(mContext, getResources()).setAsDefaultGroupName(mDefaultGroupName);
                //
                mGetPreferences.setCurrentGroupName(mDefaultGroupName);
                Bitmap mImg = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100);
                // The first group is inserted with the fixed id 99999.
                mainListAdapter.insertFirstGroup(new ContactsGroup(99999L, mDefaultGroupName, mImg, ""));
            }

            //Mark first run of the app
            SharedPreferences.Editor edit = prefs.edit();
            // Set whether or not a default group already existed, so this branch runs only once.
            edit.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
            edit.apply();
        } else {
            mDefaultGroupName = mainListAdapter.getDefaultGroupName();
            // The returned value is not kept.
            mGetPreferences.getCurrentGroupName();

            if ("".equals(mDefaultGroupName)) {
                mDefaultGroupName = getResources().getString(R.string.default_contacts_group);
                mGetPreferences.setAsDefaultGroupName(mDefaultGroupName);
                new GetPreferences(mContext, getResources()).setAsDefaultGroupName(mDefaultGroupName);
                //
                mGetPreferences.setCurrentGroupName(mDefaultGroupName);
                Bitmap mImg = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100);
                mainListAdapter.insertFirstGroup(new ContactsGroup(99999L, mDefaultGroupName, mImg, ""));
            } else {
                // Re-saves the stored default name so the preferences match the adapter.
                new GetPreferences(mContext, getResources()).setAsDefaultGroupName(mDefaultGroupName);
            }


            // setUp finishes this activity, so the following onResume sees isFinishing() and does
            // not open the list a second time.
            setUp();

        }
    }

    /**
     * Returns true when the package manager finds the given package name and false when it throws
     * NameNotFoundException.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }

        return false;
    }

    private void setUp() {
        // This local shadows the field and is read back from preferences, not from the value
        // computed in initDefaultGroup.
        String mDefaultGroupName = new GetPreferences(mContext, getResources()).getDefaultGroupName();

        Intent mIntentGoToContactsList = new Intent(MainActivity.this, GroupListActivity.class);
        // NO_HISTORY keeps the group list out of the back stack once the user leaves it.
        mIntentGoToContactsList.setFlags(mIntentGoToContactsList.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

        new GroupListActivity(mDefaultGroupName);
        startActivity(mIntentGoToContactsList);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        // The group list replaces this screen, so back from it leaves the app.
        finish();
    }

    /**
     * Each call builds a new adapter with a null first argument; no instance is cached.
     */
    private MainAdapter getMainListAdapter() {
        return new MainAdapter(null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A later start already opened the group list from onCreate and is finishing.
        if (!isFinishing()) {
            setUp();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * OK finishes the activity; Cancel only closes the dialog.
     */
    private void openExitDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }
            // The dialog appears only when something was denied and the system still allows a
            // rationale for at least one permission. If every permission is set to "don't ask
            // again", nothing is shown.
            if (!allgranted && (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[3])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[4])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[5])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[6]))) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permissions");
                builder.setMessage("This app needs Read contacts, Send SMS, Call, Storage, Camera and Internet permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Re-requests the whole array with the same code, so the answer returns to
                        // this method.
                        ActivityCompat.requestPermissions(MainActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only READ_CONTACTS decides whether the group list opens after returning from settings.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                setUp();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mIsPermissions) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                setUp();
            }
        }
    }

}
