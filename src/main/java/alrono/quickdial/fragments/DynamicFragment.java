/*
 * Shows one contact group as a grid page and handles adding, editing, deleting, moving, calling,
 * texting and mailing its contacts. Contacts are loaded by group name through MainAdapter, sorted
 * by name on a worker thread and drawn through a MainFragmentAdapter whose taps come back to
 * onListFragmentInteraction. The current group name lives in preferences and is shared by the
 * dialogs, the undo handlers and every reload. Deleting a contact saves a backup list in Globals,
 * moves its picture to a backup folder and restarts the hosting activity with the contact in
 * intent extras, which backupIntents reads to offer undo from the bottom bar.
 */
package alrono.quickdial.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import alrono.quickdial.DynamicActivity;
import alrono.quickdial.R;
import alrono.quickdial.activities_app.ContactActivity;
import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.SettingsActivity;
import alrono.quickdial.adapters.MainFragmentAdapter;
import alrono.quickdial.adapters.GroupsAdapter;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.adapters.MainListAdapter;
import alrono.quickdial.fragments.dialogs.ContactMoveGroup;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.PermissionCodes;
import alrono.quickdial.utils.Utils;

/**
 * Each page is its own listener for both list adapters, so grid taps reach
 * onListFragmentInteraction, while the groups callback only records the tapped group.
 */
public class DynamicFragment extends Fragment implements
        MainFragmentAdapter.OnListFragmentInteractionListener,
        MainListAdapter.OnListFragmentInteractionListener,
        GroupsAdapter.OnContactGroupsListFragmentInteractionListener {


    // Fragment structure ...
    private Activity mActivity;
    private Context mContext;
    public LinearLayout mLinearLayout;
    public LinearLayout mLinearLayoutHead;
    private FrameLayout mFabFrame;
    public RecyclerView mRecyclerView;
    private Button mBtnABC;

    private LinearLayout mLLEmpty;
    private TextView mTVfab;
    private TextView mTvEmpty;


    /**
     * Last contact tapped in the grid; the parameterless call and SMS helpers read its phone
     * number from here.
     */
    private Contact mSelectedContact;
    /**
     * Contact rebuilt from intent extras by backupIntents; the single-contact undo listener
     * re-adds it to the group stored in it.
     */
    private Contact mContactBU;
    public ContactsGroup mSelectedContactGroup;


    /**
     * The last picked image. loadImageFromStorageOperations sets this and the three fields below,
     * the add and edit dialogs read them when saved, and both dialogs reset isValid when they
     * open.
     */
    Uri uri;
    /**
     * Holds the MIME type returned by getRealPathFromURI, or the uri path when the query gives no
     * cursor, for example "image/png" or "/a/b.png".
     */
    String realPath;
    /**
     * realPath split on "/": "image/png" gives 2 parts, while "/a/b.png" gives 3 ("", "a",
     * "b.png") because of the leading slash. Two parts mean the picture is copied by uri, more
     * than two by path.
     */
    String[] realPathArr;
    /**
     * Becomes true once the second part of a pick matches an entry of Globals.TYPE_AVAILABLE.
     */
    boolean isValid = false;


    /**
     * Handed to every new MainFragmentAdapter; both point back to this page.
     */
    private final MainFragmentAdapter.OnListFragmentInteractionListener mOnListFragmentInteraction = this;
    private final MainListAdapter.OnListFragmentInteractionListener mOnLisInteraction = this;


    /**
     * Contacts shown in the grid. setUp replaces it from a worker thread, and onCreateOptionsMenu
     * and the group delete read it on the main thread.
     */
    public ArrayList<Contact> mContactsGroupList = new ArrayList<>();

    public static ContentResolver mContentResolver;

    /**
     * Recreated in several places; each MainAdapter here is built with a null first argument and
     * the context.
     */
    private MainAdapter mMainAdapter;

    private SharedPreferences prefs;

    ImageView ivAddContactDialog;
    /**
     * Column count for every GridLayoutManager built here, read once from preferences in
     * initViews.
     */
    private int mContactsInRow;
    private BottomNavigationView mNavigation;
    ContactsGroup mContactsGroupBU = null;
    Bundle bundleGroupBackup;

    /**
     * Lifetime of the add-contacts tip in seconds. It stays 0 when no permission flag is set, so
     * the tip timer finishes at once and hides the tip.
     */
    int seconds = 0;


    /**
     * False only until initDefaultGroup has run once and saved the flag.
     */
    boolean mIsPreviouslyStarted;
    private Bundle mBundle;

    /**
     * Static, so all pages share the grid position last tapped, edited or restored;
     * showContactsList scrolls to it. It starts at -1.
     */
    public static int mPosition = -1;

    /**
     * Banner shown only when the network is available and the list is not empty.
     */
    public AdView mAdView;
    /**
     * One instance, removed before it is added again in showContactsList so repeated reloads do
     * not stack spacing.
     */
    public DynamicActivity.GridSpacingItemDecoration mGridSpacingItemDecoration;




// Fragment structure end ...


    // Permissions ...
    String[] permissionsRequired = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.INTERNET
    };
    // The denied ones found by checkPermission, requested together by checkPermissions.
    private final ArrayList<String> mPermissionsToRequest = new ArrayList<>();

// Permissions end ...



    private final NavigationBarView.OnItemSelectedListener mNavigationUndoContactsGroupMenuListener = new BottomNavigationView.OnItemSelectedListener() {

        // Group undo re-adds each backed-up contact to the current group. That group was set to
        // the deleted one by the group delete in onOptionsItemSelected. Each picture is moved back
        // from the backup folder, then the backup folder is deleted and the global list cleared.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Only the undo item acts; the label item beside it falls through to the return below.
            if (item.getItemId() == R.id.navigation_undo_btn) {
                // The size is read once; the loop indexes the global list, which stays filled
                // until it is cleared further down.
                int size = Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.size();

                    // Each backed-up contact is re-added and its picture restored before the
                    // backup folder is deleted below. Deleting it first would leave no pictures
                    // to restore.
                    for (int i = 0; i < size; i++) {
                        // Update contacts of deleted contact ...
                        mMainAdapter.addContactToContactsGroupList(Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i), getCurrentGroup());
                        // Restore deleted contact image ..
                        Utils.addContactPictureFileToRootFolder(
                                mContext,
                                Utils.getContactPictureBackUpRootFolderFileById(
                                        mContext, Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i)
                                                .getContactId()));
                        // Delete picture from backup folder ..
                        Utils.deleteContactPictureFileFromBackupRootFolderByID(
                                mContext, Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());
                    }

                Utils.deleteContactPictureBackUpRootFolder(mContext);

                // Collapses the bottom bar to zero height with no delay.
                navigationViewGone(0);

                // The ad is reloaded only when the network is available; otherwise it is hidden.
                if (mAdView != null){
                    AdRequest adRequest = new AdRequest.Builder().build();
                    if (Utils.isNetworkAvailable(mContext)){
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.loadAd(adRequest);
                    } else {
                        mAdView.setVisibility(View.GONE);
                    }
                }

                // Runs the same folder removal again after Globals.SPLASH_TIME_2 on the main
                // thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.deleteContactPictureBackUpRootFolder(mContext);
                    }
                }, Globals.SPLASH_TIME_2);


                // Cleared only after the loop, because the loop reads every entry; setUp then
                // reloads the restored group from storage.
                Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.clear();

                // setUp loads whatever group preferences name, which the group delete set to the
                // group being restored.
                setUp();
            }

            // Returning false means the bar does not show the tapped item as selected.
            return false;
        }
    };

    /**
     * Replaces the bottom bar's items with a label naming the deleted group and an undo button,
     * and routes taps to the group undo listener. The group delete calls it after making the bar
     * visible. The text color is read through ContextCompat on API 23 and above, and through the
     * older Resources call below it.
     */
    public void setNavigationUndoContactsGroupMenu(String name, Bitmap bitmap){

        mNavigation.getMenu().clear();
        mNavigation.setOnItemSelectedListener(mNavigationUndoContactsGroupMenuListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNavigation.setItemTextColor(ColorStateList.valueOf(ContextCompat.getColor(
                    mContext, R.color.colorAccent
            )));
        } else {
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }

        // Both items share group 0; the order values 0 and 1 put the label before the undo button.
        mNavigation.getMenu().add(0, R.id.navigation_undo_txt,  0,
                        name + " " + getResources().getString(R.string.contacts) + " " + getResources().getString(R.string.deleted))
                .setIcon(R.mipmap.ic_contact_groups_filled_100);

        mNavigation.getMenu().add(0, R.id.navigation_undo_btn, 1, getResources().getString(R.string.undo)).setIcon(R.mipmap.ic_undo_100);

        // Asks the activity to rebuild the options menu, which runs onCreateOptionsMenu again.
        mActivity.invalidateOptionsMenu();
    }

    private final NavigationBarView.OnItemSelectedListener mNavigationUndoContactMenuListener = new BottomNavigationView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            if (item.getItemId() == R.id.navigation_undo_btn) {
                try {
                    // mContactBU is set only by backupIntents, in the same branch that installs
                    // this listener, so the undo item exists only after it.
                    String group = mContactBU.getContactsGroup();
                    // Update contacts of deleted contact ...
                    mMainAdapter.addContactToContactsGroupList(mContactBU, group);
                    // Restore deleted contact image ..
                    Utils.addContactPictureFileToRootFolder(
                            mContext,
                            Utils.getContactPictureBackUpRootFolderFileById(
                                    mContext, mContactBU.getContactId()));
                    // Delete picture from backup folder ..
                    Utils.deleteContactPictureFileFromBackupRootFolderByID(mContext, mContactBU.getContactId());
                    // The restored contact is not in mContactsGroupList yet, so this tests the
                    // list as it was before undo; the posted setUp below reloads it.
                    if (mContactsGroupList.size() > 0) {
                        emptyViewGone();
                        mTVfab.setVisibility(View.GONE);
                    }

                    // Collapses the bar right away, ahead of the reload posted below.
                    navigationViewGone(0);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    if (Utils.isNetworkAvailable(mContext)){
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.loadAd(adRequest);
                    } else {
                        mAdView.setVisibility(View.GONE);
                    }

                    // A list that is still empty hides the banner even if it was loaded just
                    // above.
                    if (mContactsGroupList.size() == 0){
                        mAdView.setVisibility(View.GONE);
                    }

                    // Posted to the main queue behind the bar collapse from navigationViewGone(0).
                    // The group is set back first because setUp loads the group named in
                    // preferences.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setCurrentGroup(group);
                            // Globals.ABC keeps the order chosen with the sort button.
                            setUp(Globals.ABC);
                        }
                    }, 0L);

                } catch (Exception e){
                    // Any exception ends the undo with no message; steps already done are not
                    // rolled back.
                    e.getStackTrace();
                }
            }
            return false;
        }
    };

    /**
     * Same as the group version, but the label names the deleted contact and taps go to the
     * single-contact undo listener. Only backupIntents calls it.
     */
    public void setNavigationUndoContactMenu(String name, Bitmap bitmap){

        mNavigation.getMenu().clear();
        mNavigation.setOnItemSelectedListener(mNavigationUndoContactMenuListener);
        // On API 23 and above the color is resolved against the activity theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor(
                    R.color.colorAccent,
                    mActivity.getTheme())));
        } else {
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }
        mNavigation.getMenu().add(0, R.id.navigation_undo_txt, 0, name + " " + getResources().getString(R.string.deleted))
                .setIcon(R.mipmap.ic_contacts_filled_100);

        mNavigation.getMenu().add(0, R.id.navigation_undo_btn, 1, getResources().getString(R.string.undo)).setIcon(R.mipmap.ic_undo_100);

        mActivity.invalidateOptionsMenu();
    }





    /**
     * Takes no arguments, yet initViews reads getArguments().getInt("position"); the caller must
     * set arguments that hold the group index before the view is created.
     */
    public static DynamicFragment newInstance(){

        return new DynamicFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // used.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup happens in initViews, so it runs again each time the view is recreated.
        View view = inflater.inflate(R.layout.activity_group_list, container, false);


        initViews(view);

        return view;
    }

    /**
     * Sets up the whole page in one pass. It reads preferences and checks permissions; if at least
     * one permission flag is set, it wires the add button, the sort button, the bottom bar, the
     * undo state from the intent and the grid. The banner is handled last, whatever the permission
     * state.
     */
    private void initViews(View view){

        mActivity = getActivity();
        mContext = getContext();
        mLinearLayout = view.findViewById(R.id.container);
        mLinearLayoutHead = view.findViewById(R.id.head);
        mFabFrame = view.findViewById(R.id.fabFrame);
        mTVfab = view.findViewById(R.id.tVfabAddContacts);
        mTVfab.setText(getResources().getString(R.string.add_contacts));

        mRecyclerView = view.findViewById(R.id.list);
        mLLEmpty = view.findViewById(R.id.llEmptyList);
        mTvEmpty = view.findViewById(R.id.tvEmptyList1);

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Read before initDefaultGroup, which uses it to detect the first run.
        mIsPreviouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);

        mContactsInRow = getPreferences().getContactsInRowNum();

        // Set display width ...
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // Posted with no delay, so it runs after initViews has returned, on the main
                // thread.
                int displayWidth = Utils.getDisplayWidth(mActivity);
                getPreferences().setDisplayWidth(displayWidth);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }, 0L);

        // Load Background ...
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // Needs mLinearLayout and mLinearLayoutHead, which were found above.
                setCustomBackground();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }, 0L);

        FloatingActionButton fab = view.findViewById(R.id.fabAddContacts);
        // Hidden until the check below finds at least one permission flag set.
        fab.setVisibility(View.GONE);

        // Sets the static flags for permissions already granted and asks for the rest in one
        // request.
        checkPermissions();

        final boolean isReady;
        // The flags are static and are set by checkPermission and onRequestPermissionsResult. Any
        // single flag equal to 1 is enough; for example, READ_CONTACTS denied with CAMERA granted
        // still sets up the page.
        isReady = PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS == 1 || PermissionCodes.HAVE_PERMISSION_CODE_CAMERA == 1
                || PermissionCodes.HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE == 1 || PermissionCodes.HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE == 1
                || PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE == 1 || PermissionCodes.HAVE_PERMISSION_CODE_INTERNET == 1;

        if (isReady) {
            // Keeps the add-contacts tip on screen for this many seconds.
            seconds = Globals.TIME_OUT_SEC_3;

            fab.setVisibility(View.VISIBLE);

            // Offers two ways to add a contact: pick from the phone's contacts in ContactActivity,
            // or type one in with addContact.
            fab.setOnClickListener(view1 -> {

                View alertCustomdialog = getLayoutInflater().inflate(R.layout.dialog_fragment_add_new_contact, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setView(alertCustomdialog);
                final AlertDialog alertDialog = alert.create();
                alertDialog.show();

                Button addAllContacts = alertCustomdialog.findViewById(R.id.btnAddFromListContacts);
                Button btnAdd = alertCustomdialog.findViewById(R.id.btnAddContactManually);

                // Picking from the phone's contacts needs READ_CONTACTS, so that button is shown
                // only when its flag is set.
                if (PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS == 1){
                    addAllContacts.setVisibility(View.VISIBLE);
                } else {
                    addAllContacts.setVisibility(View.GONE);
                }


                addAllContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each button closes the choice dialog before opening the next screen or
                        // dialog.
                        alertDialog.dismiss();
                        goToContactActivity();
                    }
                });
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        alertDialog.dismiss();

                        addContact();
                    }
                });
            });

            mRecyclerView.setScrollbarFadingEnabled(true);

            // The three values are passed as they are to the decoration defined in
            // DynamicActivity.
            mGridSpacingItemDecoration = new DynamicActivity.GridSpacingItemDecoration(2, 2, true);

            // Found before backupIntents and navigationViewGone, which do nothing while it is
            // null.
            mNavigation = view.findViewById(R.id.navigation_start);

            mBtnABC = view.findViewById(R.id.btnABC);
            // 50 - sort A..Z, 51 - sort Z..A
            Globals.ABC = Globals.AZ;
            // Each new page resets the order to A..Z, and the button shows the icon of the other
            // order it will switch to.
            mBtnABC.setBackgroundResource(R.mipmap.ic_za_100);

            // Toggles between the two orders and reloads; a value equal to neither AZ nor ZA is
            // left as it is and nothing reloads.
            mBtnABC.setOnClickListener((View view1) -> {
                if (Globals.ABC == Globals.AZ) {
                    Globals.ABC = Globals.ZA;
                    mBtnABC.setBackgroundResource(R.mipmap.ic_az_100);
                    setUp(Globals.ABC);

                } else if (Globals.ABC == Globals.ZA) {
                    Globals.ABC = Globals.AZ;
                    mBtnABC.setBackgroundResource(R.mipmap.ic_za_100);
                    setUp(Globals.ABC);
                }
            });

            // initDefaultGroup needs this adapter to insert the first group.
            initMainAdapter();

            initDefaultGroup();

            // The page starts with the bar collapsed; backupIntents may show it next.
            navigationViewGone(0);

            // Must run after mNavigation is found, because an undo marker in the intent shows the
            // bar.
            backupIntents();
            mMainAdapter = new MainAdapter(null, mContext);
            // The page shows the group at the index passed in the arguments; adding, undo and
            // setUp use the current group stored in preferences instead.
            ContactsGroup group = mMainAdapter.getGroupsList(mContext).get(getArguments().getInt("position"));
            String groupName = group.getGroupName();
            mContactsGroupList = mMainAdapter.getContactsByGroupName(mContext, groupName);

            // Sorting is queued on a worker thread; the adapter set below shows the unsorted list
            // until the sorted one replaces it.
            setUpOnCreate();

            // Test if contacts groups would be is empty...
            if (mContactsGroupList.size() > 0) {
                emptyViewGone();

                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, mContactsInRow);
                mRecyclerView.setLayoutManager(gridLayoutManager);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // mPosition is -1 unless an earlier tap, edit or restore set it.
                mRecyclerView.scrollToPosition(mPosition);


            } else {
                emptyViewVisible();
                mTvEmpty.setText(getResources().getString(R.string.no_contacts_in_group));
                // With an empty group the add button stays visible beside the empty message.
                fab.setVisibility(View.VISIBLE);
            }

            // Set the adapter
            mRecyclerView.setAdapter(new MainFragmentAdapter(mContactsGroupList, mActivity, mContext, mOnListFragmentInteraction, Globals.INSERT_VIEW_GONE));

        } else {
            checkPermissions();
        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // seconds is still 0 here when the page was not set up, so the timer ends at once
                // and hides the tip.
                closeFabTextTip(seconds);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }, 0L);


        // The banner is found here whatever the permission state, so the undo listeners can use
        // it.
        mAdView = view.findViewById(R.id.adViewGroupListBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (Utils.isNetworkAvailable(mContext)){
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // Checked after the load so an empty group never shows the banner.
        if (mContactsGroupList.size() == 0){
            mAdView.setVisibility(View.GONE);
        }
    }

    private void initMainAdapter(){
        mMainAdapter = new MainAdapter(null, mContext);
    }

    /**
     * Reads the extras the edit dialog's delete button put on the activity intent. A missing key
     * yields the default, and only equality with the Globals constants triggers a branch.
     */
    private void backupIntents(){
        // The extras come from the activity's intent, so every page created in the same activity
        // sees them until the marker is removed below.
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            mBundle = intent.getExtras();
        }
        if (mBundle != null) {
            int contactBU = mBundle.getInt("contact_backup", 999);
            int groupBU = mBundle.getInt("group_backup", 979);
            int groupsContactsListBack = mBundle.getInt("group_list_activity_back", 989);

            if (contactBU == Globals.CONTACT_BACK_UP) {

                // Switches the current group to the deleted contact's group, so the undo and
                // reloads work on that group.
                String contactGroup = mBundle.getString("contactgroup");
                setCurrentGroup(contactGroup);
                String photoURL = mBundle.getString("contactphoto", null);
                long contactID = mBundle.getLong("contactid");
                long contactListID = mBundle.getLong("contactlistid");
                String name = mBundle.getString("contactname", "-985");
                String phone = mBundle.getString("contactphone", "-983");
                String email = mBundle.getString("contactemail", "-982");

                // Rebuilt from the same keys the edit dialog's delete button wrote.
                mContactBU = new Contact(contactID, contactListID,
                        photoURL, name, phone, email, contactGroup);
                // Restore deleted contact position in grid ..
                mPosition = mBundle.getInt("position");

                // Shows the bar, which navigationViewVisible collapses again after
                // Globals.SPLASH_TIME.
                navigationViewVisible();

                setNavigationUndoContactMenu(name, null);

                // After Globals.SPLASH_TIME_2 the backed-up picture and then the backup folder are
                // deleted, whether or not undo was pressed.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        Utils.deleteContactPictureFileFromBackupRootFolderByID(mContext, contactID);
                        Utils.deleteContactPictureBackUpRootFolder(mContext);
                    } catch (Exception e){
                        e.getStackTrace();
                    }
                }, Globals.SPLASH_TIME_2);

                // Removes the marker from the activity's intent, so the pages created later do not
                // offer the same undo again.
                intent.removeExtra("contact_backup");

            }
            // Returning from the group list only switches the current group; no undo is offered.
            if (groupsContactsListBack == Globals.GROUPS_CONTACTS_LIST_BACK_UP){

                String contactGroup = mBundle.getString("contactgroup");
                setCurrentGroup(contactGroup);
            }
        } else {
            // With no extras the options menu is still rebuilt.
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Gives the bar its natural height on the next pass of the main loop, then schedules the
     * collapse after Globals.SPLASH_TIME, so undo is offered only for that span. Does nothing
     * while mNavigation is null.
     */
    private void navigationViewVisible(){
        if (mNavigation != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);// Width , height
                    mNavigation.setLayoutParams(params);
                    // Rebuilds the options menu along with the bar change.
                    mActivity.invalidateOptionsMenu();
                } catch (Exception e){
                    e.getStackTrace();
                }
            }, 0L);
            navigationViewGone(Globals.SPLASH_TIME);
        }
    }

    /**
     * Collapses the bar after time milliseconds by giving it a height of 0; the view stays in the
     * layout but takes no space. A time of 0 runs on the next pass of the main loop.
     */
    private void navigationViewGone(int time){
        if (mNavigation != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0);// Width , height
                    mNavigation.setLayoutParams(params);
                    mActivity.invalidateOptionsMenu();
                } catch (Exception e){
                    e.getStackTrace();
                }
            }, time);
        }
    }

    private void goToContactActivity(){
        Intent i = new Intent(mActivity, ContactActivity.class);
        ContactActivity contactActivity = new ContactActivity(getCurrentGroup());
        // Together these flags make the new activity the only one in a fresh task, so back does
        // not return to this page.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }



    /**
     * Colors the whole title with one span; any exception, such as a missing support action bar,
     * leaves the title as it was.
     */
    private void setTitleAndBaseColor(String title, int color) {
        try {
            // Задаем цвет текста
            String colorToString = String.valueOf(mContext.getResources().getColor(R.color.colorAccent));
            Spannable spannable = new SpannableString(title);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor(colorToString)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(spannable);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Both drawables come from Utils using the stored preferences; the body and the header get
     * separate ones.
     */
    private void setCustomBackground(){

        Drawable bg = Utils.getCustomBackground(getResources(), getPreferences());
        mLinearLayout.setBackground(bg);


        Drawable bgHead = Utils.getBaseBackground(getResources(), getPreferences());
        mLinearLayoutHead.setBackground(bgHead);
    }

    /**
     * Shows the add-contacts tip for the given seconds and then hides the tip and the frame behind
     * it. A value of 15 would give a 15000 ms timer that resets the text every 5000 ms; 0 makes
     * onFinish run as soon as the timer starts.
     */
    private void closeFabTextTip(int seconds){

        CountDownTimer countDownTimer = new CountDownTimer(1000L * seconds, 5000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (mTVfab != null) {
                    mTVfab.setText(mContext.getResources().getString(R.string.add_contacts));
                }
            }

            @Override
            public void onFinish() {
                // The null checks let the timer end safely after the views are gone.
                if (mFabFrame != null) {
                    mFabFrame.setBackground(null);
                }
                if (mTVfab != null) {
                    mTVfab.setVisibility(View.GONE);
                }
            }
        };

        countDownTimer.start();
    }

    private GetPreferences getPreferences() {
        // Builds a new GetPreferences on each call from the context and resources.
        return new GetPreferences(mContext, getResources());
    }

    private void emptyViewGone() {
        mLLEmpty.setVisibility(View.GONE);
    }

    private void emptyViewVisible() {
        mLLEmpty.setVisibility(View.VISIBLE);
    }



    /**
     * State of the add and edit dialogs, kept in fields so that the picker result and the text
     * watchers can reach it.
     */
    Contact newContact;
    /**
     * After an edit dialog closes, this still points at its picture, so a later pick is drawn
     * there as well.
     */
    ImageView _ivNewEditedContact;
    String _NewEditedContactName;
    String _NewEditedContactPhone;
    String _NewEditedContactEmail;
    String _NewEditedContactPhoto;
    Contact _NewEditedContact;
    // Add new contact ...
    String addContactName;
    String addContactPhone;
    String addContactEmail;

    // Add Contact dialog ...
    private void addContact() {
        // Builds and shows the add dialog. The new contact gets a unique id from Utils before any
        // field is filled, so a picked picture can be stored under that id.
        View alertCustomDialog = getLayoutInflater().inflate(R.layout.add_contact, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(alertCustomDialog);
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        ivAddContactDialog = alertCustomDialog.findViewById(R.id.ivContactDialog);
        Button btnDone = alertCustomDialog.findViewById(R.id.btnAddContact);
        Button btnCancel = alertCustomDialog.findViewById(R.id.btnAddContactCancel);
        final EditText etName = alertCustomDialog.findViewById(R.id.etContactName);
        final EditText etPhone = alertCustomDialog.findViewById(R.id.etContactPhone);
        final EditText etEmail = alertCustomDialog.findViewById(R.id.etContactMail);
        // A pick or text from an earlier, cancelled dialog must not carry over to this one.
        isValid = false;
        // Empty strings, not null, so the default-name tests on save see an untouched field as
        // empty.
        addContactName = addContactPhone = addContactEmail = "";

        newContact = new Contact();
        newContact.setContactId(Utils.getUniqueGuestID());

        // Tapping the picture opens the gallery; the result arrives later in
        // loadImageFromStorageOperations.
        ivAddContactDialog.setOnClickListener(view -> openGallery());


        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole field on each change, so the stored string always matches the
                // current text.
                addContactName = etName.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Sets the keyboard action label to Next after every edit.
                etName.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                addContactPhone = etPhone.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                etPhone.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                addContactEmail = etEmail.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                etEmail.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });


        btnCancel.setOnClickListener(view -> alertDialog.dismiss());

        // Fills blank fields with default strings from resources, for example an empty phone
        // becomes R.string.default_phone, then stores the contact in the current group and
        // reloads.
        btnDone.setOnClickListener(view -> {
            MainAdapter mainAdapter = new MainAdapter(null, mContext);
            if (addContactName == null || addContactName.length() == 0){
                addContactName = getResources().getString(R.string.default_name);
            }
            if (addContactPhone == null || addContactPhone.length() == 0){
                addContactPhone = getResources().getString(R.string.default_phone);
            }
            if (addContactEmail == null || addContactEmail.length() == 0){
                addContactEmail = getResources().getString(R.string.default_mail);
            }
            newContact.setContactName(addContactName);
            newContact.setContactPhoneNumber(addContactPhone);
            newContact.setContactEmail(addContactEmail);
            newContact.setContactsGroup(getCurrentGroup());

            // A valid pick copies the image into the root picture folder under the new id; the
            // photo value then points at that file when it exists.
            if (isValid) {
                if (ivAddContactDialog != null) {
                    ivAddContactDialog.setImageBitmap(null);
                    // Two parts mean realPath held a MIME type, so the bytes are read through the
                    // uri; more parts mean it held a file path.
                    if (realPathArr.length == 2){
                        Utils.addContactPictureToRootFolderByUri(mContext, uri, newContact.getContactId());
                    } else if (realPathArr.length > 2){
                        Utils.addContactPictureToRootFolderByRealSourcePath(mContext, realPath, newContact.getContactId());
                    }
                    newContact.setContactPhotoURL(realPath);
                    File pictureFile = Utils.getContactPictureRootFolderFileById(
                            mContext, newContact.getContactId());
                    if (pictureFile != null) {
                        newContact.setContactPhotoURL(pictureFile.getAbsolutePath());
                        setContactPicturePath(pictureFile.getAbsolutePath());
                    }
                }
            } else {
                // Without a valid pick the dialog shows the placeholder and no photo value is set
                // here.
                if (ivAddContactDialog != null) {
                    ivAddContactDialog.setImageBitmap(null);
                    ivAddContactDialog.setImageBitmap(BitmapFactory.decodeResource(
                            mContext.getResources(), R.mipmap.ic_add_contact_480));
                }
            }

            // Update Contacts groups list when new contact added ...
            mainAdapter.addContactToContactsGroupList(newContact, getCurrentGroup());

            // Clearing the fields fires the watchers, which set the stored strings back to empty.
            etName.setText("");
            etPhone.setText("");
            etEmail.setText("");


            alertDialog.dismiss();

            // Reloads the current group from storage so the new contact appears in sorted order.
            setUp();


        });


    }

    /**
     * Loading and sorting run on a new single-thread executor per call, shut down once its task
     * is queued. The grid and the options menu are then updated on the main thread.
     */
    private void setUp(){

        // Each call creates its own executor; shutdown lets the queued task finish and then ends
        // the thread.
        Executor mainExecutor = ContextCompat.getMainExecutor(mActivity);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Preferences are read on the worker thread, so a group set just before this call
                // is the one loaded.
                String group = getCurrentGroup();

                mContactsGroupList = getContactsGroupList(group);
                // With 0 the list is sorted in ascending order, whatever the sort button shows.
                sortListByABC(0);
                // Views may only be changed on the main thread, so the drawing is handed to the
                // main executor.
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                       showContactsList();

                        mActivity.invalidateOptionsMenu(); // Create option menu ...

                    }
                });
            }
        });
        executor.shutdown();
    }

    /**
     * Same as setUp, but sorts in the given order; callers pass Globals.ABC.
     */
    private void setUp(int sortBy){
        Executor mainExecutor = ContextCompat.getMainExecutor(mActivity);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String group = getCurrentGroup();

                mContactsGroupList = getContactsGroupList(group);
                sortListByABC(sortBy);
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        showContactsList();

                        mActivity.invalidateOptionsMenu(); // Create option menu ...
                    }
                });
            }
        });
        executor.shutdown();
    }

    /**
     * Unlike setUp, this does not reload from storage. It only sorts a copy of
     * mContactsGroupList as it is in memory and redraws it.
     */
    private void setUpOnCreate(){
        // Same executor pattern as setUp.
        Executor mainExecutor = ContextCompat.getMainExecutor(mActivity);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                // The adapter set in initViews still reads the list, so a copy is sorted.
                mContactsGroupList = new ArrayList<>(mContactsGroupList);
                sortListByABC(0);
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        showContactsList();

                        mActivity.invalidateOptionsMenu(); // Create option menu ...

                    }
                });
            }
        });
        executor.shutdown();
    }

    /**
     * Rebuilds the layout manager and decoration only when there are contacts; in every case a new
     * MainFragmentAdapter over the current list replaces the old one.
     */
    private void showContactsList(){
        if (mContactsGroupList.size() > 0){
            emptyViewGone();
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, mContactsInRow);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            // Removing first keeps a single spacing decoration however many times this runs.
            mRecyclerView.removeItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Jumps back to the last tapped or restored position, so the grid stays where the user
            // was after a reload.
            mRecyclerView.scrollToPosition(mPosition);
        } else {
            emptyViewVisible();
            mTvEmpty.setText(getResources().getString(R.string.no_contacts_in_group));
        }
        // Set the adapter
        mRecyclerView.setAdapter(new MainFragmentAdapter(mContactsGroupList, mActivity, mContext, mOnListFragmentInteraction, Globals.INSERT_VIEW_GONE));
    }

    // 50 - ascending, 51 - descending, anything else - ascending
    private void sortListByABC(int sortBy){
        // String.compareTo is case-sensitive: "Bob" sorts before "alice", because upper-case
        // letters come first in UTF-16 order.
        if (sortBy == Globals.AZ){
            Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                @Override
                public int compare(Contact o1, Contact o2) {
                    return o1.getContactName().compareTo(o2.getContactName());
                }
            });

        } else if (sortBy == Globals.ZA){
            Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                @Override
                public int compare(Contact o1, Contact o2) {
                    // The arguments are swapped for descending order, so "b" comes before "a".
                    return o2.getContactName().compareTo(o1.getContactName());
                }
            });
        } else {
            // Any other value, including the 0 passed by setUp and setUpOnCreate, sorts in
            // ascending order.
            Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                @Override
                public int compare(Contact o1, Contact o2) {
                    return o1.getContactName().compareTo(o2.getContactName());
                }
            });
        }
    }

    private String getCurrentGroup(){

        // Kept in preferences, so every page and activity sees the same current group.
        return getPreferences().getCurrentGroupName();
    }

    private String getDefaultGroup(){

        return getPreferences().getDefaultGroupName();
    }

    private void setCurrentGroup(String groupName){

        getPreferences().setCurrentGroupName(groupName);
        // Rebuilds the options menu, whose items depend on the current group.
        mActivity.invalidateOptionsMenu();
    }


    private void setDefaultGroup(ContactsGroup contactsGroup){

        getPreferences().setAsDefaultGroupName(contactsGroup.getGroupName());
    }


    /**
     * On the first run only, creates the default group from resources, makes it both default and
     * current, inserts it through mMainAdapter and saves the started flag with apply, which writes
     * in the background. Later runs skip all of this.
     */
    private void initDefaultGroup(){

        // At first run, when user installs app and runs it at first time...
        if (!mIsPreviouslyStarted) {

            String name = getResources().getString(R.string.default_contacts_group);
            ContactsGroup contactsGroup = new ContactsGroup(99999L, name,
                    BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100), "");
            setDefaultGroup(contactsGroup);
            setCurrentGroup(name);
            mMainAdapter.insertFirstGroup(contactsGroup);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
            edit.apply();
        }
    }

    private ArrayList<Contact> getContactsGroupList(String groupName) {

        // Uses mMainAdapter, so initMainAdapter or initViews must have set it first.
        return mMainAdapter.getContactsByGroupName(mContext, groupName);
    }

    // Returns the MIME type of the content, or the uri path when the query fails
    private String getRealPathFromURI(Uri contentUri) {
        String path = null;
        // Queries every column of the picked content; the MIME type column of the first row is
        // read below.
        Cursor cursor = mActivity.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            try {
                // On an empty cursor getString throws, and the caller's catch then ends the pick.
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                path = cursor.getString(column_index);
            } finally {
                // The finally block closes the cursor even when reading fails.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Loads the file as a drawable and sets it on whichever dialog pictures exist.
     * getIntrinsicWidth returns -1 for a drawable with no intrinsic size, and then the placeholder
     * bitmap is shown instead.
     */
    private void setContactPicturePath(String picturePath) {
        Drawable drawableIVContact = Utils.getContactPictureDrawable(getResources(), picturePath);

        if (ivAddContactDialog != null) {
            ivAddContactDialog.setImageBitmap(null);
            if (drawableIVContact.getIntrinsicWidth() == -1) {
                ivAddContactDialog.setImageBitmap(BitmapFactory.decodeResource(
                        mContext.getResources(), R.mipmap.ic_add_contact_480));
            } else {
                // The picture is set as the background, not the image; the image was cleared just
                // above.
                ivAddContactDialog.setBackground(drawableIVContact);
            }
        }
        if (_ivNewEditedContact != null) {
            _ivNewEditedContact.setImageBitmap(null);
            if (drawableIVContact.getIntrinsicWidth() == -1) {
                _ivNewEditedContact.setImageBitmap(BitmapFactory.decodeResource(
                        mContext.getResources(), R.mipmap.ic_add_contact_480));
            } else {
                _ivNewEditedContact.setBackground(drawableIVContact);
            }
        }
    }


    // Edit Contact dialog ...
    private void editContact(Contact contact, int position) {

        // Stored first so the delete and move paths and the scroll after reload use this position.
        mPosition = position;

        try {
            LayoutInflater editContactInflater = getLayoutInflater();
            View alertCustomDialogEditContact = editContactInflater.inflate(R.layout.dialog_fragment_contact_edit, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setView(alertCustomDialogEditContact);
            final AlertDialog alertDialog = alert.create();
            alertDialog.show();

            _ivNewEditedContact = alertCustomDialogEditContact.findViewById(R.id.ivContactDialog);
            TextView title = alertCustomDialogEditContact.findViewById(R.id.tvNameContactDialog);
            final EditText mEtEditContactName = alertCustomDialogEditContact.findViewById(R.id.etEditContactName);
            final EditText mEtEditContactPhone = alertCustomDialogEditContact.findViewById(R.id.etEditContactPhone);
            final EditText mEtEditContactEmail = alertCustomDialogEditContact.findViewById(R.id.etEditContactMail);
            Button btnCancel = alertCustomDialogEditContact.findViewById(R.id.btnDialogEditContactCancel);
            Button btnDelete = alertCustomDialogEditContact.findViewById(R.id.btnDialogEditContactDelete);
            Button btnEdit = alertCustomDialogEditContact.findViewById(R.id.btnDialogEditContactEdit);

            // Recreated here because the save task below calls editContact on mMainAdapter.
            mMainAdapter = new MainAdapter(null, mContext);
            // A pick made for an earlier contact must not carry over to this one.
            isValid = false;

            // A separate copy of the contact's fields, so edits made here do not change the
            // contact object passed in.
            _NewEditedContact = new Contact();
            _NewEditedContact.setContactId(contact.getContactId());
            _NewEditedContact.setContactListId(contact.getContactListId());
            _NewEditedContact.setContactPhotoURL(contact.getContactPhotoURL());
            _NewEditedContact.setContactName(contact.getContactName());
            _NewEditedContact.setContactPhoneNumber(contact.getContactPhoneNumber());
            _NewEditedContact.setContactEmail(contact.getContactEmail());
            _NewEditedContact.setContactsGroup(contact.getContactsGroup());

            title.setText(contact.getContactName()); // Contact Name


            // Kept as the photo value and written back on save unless a new pick replaces it.
            _NewEditedContactPhoto = contact.getContactPhotoURL();

            // The photo value is first decoded as a content uri; if that fails or the value is
            // null, the picture file stored under the contact id is used, and without one the
            // placeholder.
            if (_NewEditedContactPhoto != null) {

                Bitmap drawableIVContact = null;
                final ContentResolver contentResolver = mActivity.getContentResolver();
                try {
                    // ImageDecoder exists from API 28; older versions use the MediaStore call.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { // Below Android 9 (SDK 28)
                        drawableIVContact = MediaStore.Images.Media
                                .getBitmap(contentResolver,
                                        Uri.parse(_NewEditedContactPhoto));
                    } else {
                        ImageDecoder.Source source = ImageDecoder
                                .createSource(contentResolver,
                                        Uri.parse(_NewEditedContactPhoto));
                        drawableIVContact = ImageDecoder.decodeBitmap(source);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (drawableIVContact != null) {

                    _ivNewEditedContact.setImageBitmap(drawableIVContact);

                } else {
                    File pictureFile = Utils.getContactPictureRootFolderFileById(
                            mContext, _NewEditedContact.getContactId());
                    if (pictureFile != null) {
                        setContactPicturePath(pictureFile.getAbsolutePath());
                    } else {
                        _ivNewEditedContact.setImageBitmap(BitmapFactory.decodeResource(
                                mContext.getResources(), R.mipmap.ic_add_contact_480));
                    }
                }
            } else {
                File pictureFile = Utils.getContactPictureRootFolderFileById(
                        mContext, contact.getContactId());
                if (pictureFile != null) {
                    setContactPicturePath(pictureFile.getAbsolutePath());
                } else {
                    _ivNewEditedContact.setImageBitmap(BitmapFactory.decodeResource(
                            mContext.getResources(), R.mipmap.ic_add_contact_480));
                }
            }

            mEtEditContactName.setText(contact.getContactName());
            mEtEditContactPhone.setText(contact.getContactPhoneNumber());
            mEtEditContactEmail.setText(contact.getContactEmail());

            _ivNewEditedContact.setOnClickListener(view -> openGallery());

            // Puts the cursor at the end of the name.
            mEtEditContactName.setSelection(mEtEditContactName.getText().length());

            mEtEditContactName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    _NewEditedContactName = mEtEditContactName.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    mEtEditContactName.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });

            mEtEditContactPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    _NewEditedContactPhone = mEtEditContactPhone.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    mEtEditContactPhone.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });

            mEtEditContactEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    _NewEditedContactEmail = mEtEditContactEmail.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    mEtEditContactEmail.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            // Deleting works through a restart: the contact is removed now, and the new
            // DynamicActivity reads the extras in backupIntents to offer undo.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Create backup before delete...
                    MainAdapter mainAdapter = new MainAdapter(null, mContext);
                    // This global list is shared with the group delete in onOptionsItemSelected.
                    // The group undo listener restores every entry in it, so it must hold the group
                    // as it was before the removal.
                    Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP = mainAdapter.getContactsByGroupName(mContext, contact.getContactsGroup());

                    // Copy original contact image to backup folder ..
                    File srcFile = Utils.getContactPictureRootFolderFileById(mContext, contact.getContactId());
                    // The picture is copied to the backup folder only if one exists; the root copy
                    // is then deleted either way.
                    if (srcFile != null){
                        Utils.addContactPictureToBackUpRootFolderByRealSourcePath(mContext, srcFile.getAbsolutePath(), contact.getContactId());
                    }
                    // Delete picture from Root folder ..
                    Utils.deleteContactPictureFileFromRootFolderByID(mContext, contact.getContactId());

                    mainAdapter.removeContactFromTheGroup(contact.getContactId(), contact.getContactsGroup());
                    Bundle bundle = new Bundle();
                    // backup contact ...
                    bundle.putInt("contact_backup", Globals.CONTACT_BACK_UP);
                    // These keys are the ones backupIntents reads, and contact_backup equal to
                    // Globals.CONTACT_BACK_UP is the marker it tests.
                    bundle.putLong("contactid", contact.getContactId());
                    bundle.putLong("contactlistid", contact.getContactListId());
                    bundle.putString("contactname", contact.getContactName());
                    bundle.putString("contactphoto", contact.getContactPhotoURL());
                    bundle.putString("contactphone", contact.getContactPhoneNumber());
                    bundle.putString("contactemail", contact.getContactEmail());
                    bundle.putString("contactgroup", contact.getContactsGroup());
                    // Restore deleted contact position in grid ..
                    bundle.putInt("position", mPosition);

                    Intent intent = new Intent(mActivity, DynamicActivity.class);
                    intent.putExtras(bundle);

                    DynamicActivity dynamicActivity = new DynamicActivity(contact.getContactsGroup(), mPosition);

                    startActivity(intent);

                    // The current activity finishes after starting the new one, so back does not
                    // return to a list that still shows the contact.
                    mActivity.finish();
                }
            });


            // Reads the fields directly, so the saved values do not depend on the watchers having
            // fired.
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        _NewEditedContactName = mEtEditContactName.getText().toString();
                        _NewEditedContactPhone = mEtEditContactPhone.getText().toString();
                        _NewEditedContactEmail = mEtEditContactEmail.getText().toString();

                        _NewEditedContact.setContactId(contact.getContactId());
                        _NewEditedContact.setContactListId(contact.getContactListId());
                        _NewEditedContact.setContactPhotoURL(_NewEditedContactPhoto);
                        _NewEditedContact.setContactName(_NewEditedContactName);
                        _NewEditedContact.setContactPhoneNumber(_NewEditedContactPhone);
                        _NewEditedContact.setContactEmail(_NewEditedContactEmail);
                        _NewEditedContact.setContactsGroup(contact.getContactsGroup());


                        // A pick made in this dialog replaces the photo value with the path of the
                        // copied file.
                        if (isValid) {
                            if (_ivNewEditedContact != null) {
                                _ivNewEditedContact.setImageBitmap(null);
                                if (realPathArr.length == 2){
                                    Utils.addContactPictureToRootFolderByUri(mContext, uri, _NewEditedContact.getContactId());
                                } else if (realPathArr.length > 2){
                                    Utils.addContactPictureToRootFolderByRealSourcePath(mContext, realPath, _NewEditedContact.getContactId());
                                }
                                File pictureFile = Utils.getContactPictureRootFolderFileById(
                                        mContext, _NewEditedContact.getContactId());
                                if (pictureFile != null) {
                                    _NewEditedContact.setContactPhotoURL(pictureFile.getAbsolutePath());
                                    setContactPicturePath(pictureFile.getAbsolutePath());
                                }
                            }
                        } else {
                            // Without a pick the stored photo value is kept; only the dialog
                            // picture is reset.
                            if (_ivNewEditedContact != null) {
                                _ivNewEditedContact.setImageBitmap(null);
                                _ivNewEditedContact.setImageBitmap(BitmapFactory.decodeResource(
                                        mContext.getResources(), R.mipmap.ic_add_contact_480));
                            }
                        }



                        // Saving runs on a worker thread; dismissing and reloading go back to the
                        // main thread because they touch views.
                        Executor mainExecutor = ContextCompat.getMainExecutor(mActivity);
                        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {

                                mMainAdapter.editContact(_NewEditedContact);

                                // Cleared after saving so the next edit dialog does not start with
                                // these values.
                                _NewEditedContactName = "";
                                _NewEditedContactPhone = "";
                                _NewEditedContactEmail = "";
                                mainExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {

                                        alertDialog.dismiss();

                                        setUp();


                                    }
                                });
                            }
                        });
                        executor.shutdown();
                    } catch (Exception e) {
                    }
                }
            });
            // Hides the keyboard for the dialog's window as it opens; HIDE_NOT_ALWAYS leaves it up
            // if the user opened it explicitly.
            final InputMethodManager mImm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mImm.hideSoftInputFromWindow(alertCustomDialogEditContact.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the gallery to pick a contact picture.
     */

    private void openGallery() {
        Intent galleryIntent = new Intent (Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        loadImageFromStorageResultLauncher.launch(galleryIntent);


    }

    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> loadImageFromStorageResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled pick returns another result code and changes nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    loadImageFromStorageOperations(result.getData());
                }
        }
    });


    /**
     * Checks a pick by its MIME subtype and shows it in whichever dialog pictures exist. For
     * example, "image/jpeg" splits into "image" and "jpeg", and isValid becomes true if
     * TYPE_AVAILABLE holds "jpeg". Any exception, such as a result without data, ends the method
     * without a message.
     */
    private void loadImageFromStorageOperations(Intent data){
        try {
            uri = data.getData();
            realPath = getRealPathFromURI(uri);
            realPathArr = realPath.split("/");
            // The loop only ever sets isValid to true, so it stays true from an earlier match
            // until a dialog opens and resets it.
            for (int i = 0; i < Globals.TYPE_AVAILABLE.length; i++) {
                if (Globals.TYPE_AVAILABLE[i].equals(realPathArr[1])) {
                    isValid = true;
                }
            }
            if (isValid) {
                if (ivAddContactDialog != null) {
                    ivAddContactDialog.setImageBitmap(null);
                    Bitmap drawableIVContact = null;


                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { // Below Android 9 (SDK 28)
                            drawableIVContact = MediaStore.Images.Media
                                    .getBitmap(mActivity.getContentResolver(),
                                            uri);
                        } else {
                            ImageDecoder.Source source = ImageDecoder
                                    .createSource(mActivity.getContentResolver(),
                                            uri);
                            drawableIVContact = ImageDecoder.decodeBitmap(source);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // A failed decode leaves the bitmap null, which clears the picture.
                    ivAddContactDialog.setImageBitmap(drawableIVContact);
                }
                if (_ivNewEditedContact != null) {
                    _ivNewEditedContact.setImageBitmap(null);
                    Bitmap drawableIVContact = null;
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { // Below Android 9 (SDK 28)
                            drawableIVContact = MediaStore.Images.Media
                                    .getBitmap(mActivity.getContentResolver(),
                                            uri);
                        } else {
                            ImageDecoder.Source source = ImageDecoder
                                    .createSource(mActivity.getContentResolver(),
                                            uri);
                            drawableIVContact = ImageDecoder.decodeBitmap(source);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    _ivNewEditedContact.setImageBitmap(drawableIVContact);
                }
            } else {
                // A pick that does not match shows the placeholder in both pictures.
                if (ivAddContactDialog != null) {
                    ivAddContactDialog.setImageBitmap(null);
                    ivAddContactDialog.setImageBitmap(BitmapFactory.decodeResource(
                            mContext.getResources(), R.mipmap.ic_add_contact_480));
                }
                if (_ivNewEditedContact != null) {
                    _ivNewEditedContact.setImageBitmap(null);
                    _ivNewEditedContact.setImageBitmap(BitmapFactory.decodeResource(
                            mContext.getResources(), R.mipmap.ic_add_contact_480));
                }
            }
        } catch (Exception e) {

        }
    }


    // Edit Contact dialog end ...


    // Permissions ...

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch below records the answer in the static flags that initViews reads, and shows
        // a toast when the permission is denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // checkPermissions asks through the activity, so its answer goes there and not here. Only
        // grantResults[0] is read. Codes 1003 and 1004 have no branch, so the storage flags are
        // set only when checkPermission finds them already granted.
        if (requestCode == PermissionCodes.PERMISSION_CODE_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS = 1;
            } else {
                PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS = 0;
                Toast.makeText(mContext, getResources().getString(R.string.read_contacts_need_permission), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PermissionCodes.PERMISSION_CODE_CAMERA){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionCodes.HAVE_PERMISSION_CODE_CAMERA = 1;
            } else {
                PermissionCodes.HAVE_PERMISSION_CODE_CAMERA = 0;
                Toast.makeText(mContext, getResources().getString(R.string.camera_need_permission), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PermissionCodes.PERMISSION_CODE_CALL_PHONE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE = 1;
            } else {
                PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE = 0;
                Toast.makeText(mContext, getResources().getString(R.string.call_need_permission), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PermissionCodes.PERMISSION_CODE_INTERNET){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionCodes.HAVE_PERMISSION_CODE_INTERNET = 1;
            } else {
                PermissionCodes.HAVE_PERMISSION_CODE_INTERNET = 0;
                Toast.makeText(mContext, getResources().getString(R.string.internet_need_permission), Toast.LENGTH_LONG).show();
            }
        } else {
            // The general request code reads the first result but sets no flag.
            switch (requestCode) {
                case PermissionCodes.PERMISSION_REQUEST_CODE:

                    if (grantResults.length > 0) {
                        int grantResult = grantResults[0];
                    }
                    break;
            }
        }
    }

    /**
     * From API 23 on, permissions are checked at run time: granted ones set their flags now, and
     * denied ones are collected and asked for in one request under the READ_CONTACTS code. Below
     * API 23 permissions are granted at install, so every flag is set to 1.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Cleared first so a second call does not ask for the same permission twice.
            mPermissionsToRequest.clear();
            checkPermission(Manifest.permission.READ_CONTACTS, PermissionCodes.PERMISSION_CODE_READ_CONTACTS);

            checkPermission(Manifest.permission.CAMERA, PermissionCodes.PERMISSION_CODE_CAMERA);

            checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionCodes.PERMISSION_CODE_READ_EXTERNAL_STORAGE);

            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionCodes.PERMISSION_CODE_WRITE_EXTERNAL_STORAGE);

            checkPermission(Manifest.permission.CALL_PHONE, PermissionCodes.PERMISSION_CODE_CALL_PHONE);

            checkPermission(Manifest.permission.INTERNET, PermissionCodes.PERMISSION_CODE_INTERNET);

            // One request for all of them: a request made while another is pending comes back
            // empty.
            if (!mPermissionsToRequest.isEmpty()) {
                ActivityCompat.requestPermissions(mActivity, mPermissionsToRequest.toArray(new String[0]), PermissionCodes.PERMISSION_CODE_READ_CONTACTS);
            }

        } else {
            PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_CAMERA = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_INTERNET = 1;
        }

    }

    /**
     * A denied permission is added to the ones checkPermissions then requests, and the answer
     * arrives later. A granted one sets its flag at once.
     */
    public void checkPermission(String permission, int requestCode) {
        // Checking if permission is not granted
        if (ContextCompat.checkSelfPermission(mActivity, permission) ==
                PackageManager.PERMISSION_DENIED) {
            // Queued here, and checkPermissions sends the request once all six have been checked.
            mPermissionsToRequest.add(permission);
        } else {
            // Each test matches at most one of the six permissions and sets its flag; any other
            // permission sets nothing.
            if (permission.equals(Manifest.permission.READ_CONTACTS)){
                PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS = 1;
            }
            if (permission.equals(Manifest.permission.CAMERA)){
                PermissionCodes.HAVE_PERMISSION_CODE_CAMERA = 1;
            }
            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                PermissionCodes.HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1;
            }
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                PermissionCodes.HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 1;
            }
            if (permission.equals(Manifest.permission.CALL_PHONE)){
                PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE = 1;
            }
            if (permission.equals(Manifest.permission.INTERNET)){
                PermissionCodes.HAVE_PERMISSION_CODE_INTERNET = 1;
            }
        }
    }
    // Permissions end ...


    // Options menu


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the activity or an earlier pass before this page's
        // menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_start, menu);

        // Hiding delete on an empty list keeps the delete handler in onOptionsItemSelected from
        // calling get(0) on an empty list.
        if (mContactsGroupList.size() == 0){
            menu.findItem(R.id.delete_group_contacts).setVisible(false);
        }

        // In the all-contacts view, deleting the group and showing all contacts are both hidden.
        if (getCurrentGroup().equals(mContext.getResources().getString(R.string.all_contacts_list))){
            menu.findItem(R.id.delete_group_contacts).setVisible(false);
            menu.findItem(R.id.show_all_contacts).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case R.id.delete_group_contacts:

                // The list id and group name come from the first contact shown;
                // onCreateOptionsMenu hides this item when the list is empty.
                long contactListID = mContactsGroupList.get(0).getContactListId();
                String currentGroupName = mContactsGroupList.get(0).getContactsGroup();
                MainAdapter mainAdapter = new MainAdapter(null, mContext);

                ContactsGroup mContactsGroup = mainAdapter.getContactsGroupByName(currentGroupName);

                View alertCustomDialogContactsGroupDelete = getLayoutInflater().inflate(R.layout.dialog_fragment_groupcontacts_delete, null);
                Button btnCancel = alertCustomDialogContactsGroupDelete.findViewById(R.id.btnCancelDeleteGroupContacts);
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setView(alertCustomDialogContactsGroupDelete);
                final AlertDialog alertDialog = alert.create();
                alertDialog.show();
                btnCancel.setOnClickListener(view -> {
                    // Hides the dialog without dismissing it.
                    alertDialog.hide();

                });
                Button btnContactsGroupDelete = alertCustomDialogContactsGroupDelete.findViewById(R.id.btnDeleteGroupContacts);
                btnContactsGroupDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Create backup before delete...
                        Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP = mainAdapter.getContactsList(mContext, currentGroupName);
                        // The group's contacts are fetched again at click time, so the backup
                        // matches storage just before removal.
                        int listSize = Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.size();
                        // Copy original contact image to backup folder ..
                        for (int i = 0; i < listSize; i++){

                            File srcFile = Utils.getContactPictureRootFolderFileById(
                                    mContext, Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());
                            if (srcFile != null) {
                                Utils.addContactPictureToBackUpRootFolderByRealSourcePath(mContext,
                                        srcFile.getAbsolutePath(), Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());
                            }
                            // Delete picture from Root folder ..
                            Utils.deleteContactPictureFileFromRootFolderByID(mContext,
                                    Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());
                        }

                        // Removes all contacts of the group, using the list id read from the first
                        // contact.
                        mainAdapter.removeContactsFromTheGroup(contactListID, currentGroupName);

                        alertDialog.hide();

                        try {
                            // Setting the group again keeps preferences on the group whose undo is
                            // offered.
                            setCurrentGroup(currentGroupName);
                            setUp();
                            // The bar is shown for Globals.SPLASH_TIME, while the backup folder is
                            // kept for Globals.SPLASH_TIME_2.
                            navigationViewVisible();
                            setNavigationUndoContactsGroupMenu(currentGroupName, null);

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.deleteContactPictureBackUpRootFolder(mContext);
                                }
                            }, Globals.SPLASH_TIME_2);
                        } catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                });
                return true;

            case R.id.navigation_contact_groups:

                Intent intent = new Intent(mActivity, GroupActivity.class);
                // Clears the task so the groups screen becomes its only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                mActivity.finish();

                return true;

            case R.id.show_all_contacts:

                // The list is replaced with all contacts and the current group set to the
                // all-contacts name; GroupListActivity then starts on top without clearing the
                // task or finishing this one.
                mContactsGroupList = mMainAdapter.getAllContacts();
                setCurrentGroup(mContext.getResources().getString(R.string.all_contacts_list));

                Intent iMain = new Intent(mActivity, GroupListActivity.class);
                GroupListActivity groupListActivity = new GroupListActivity();
                startActivity(iMain);

                return true;

            case R.id.settings:

                Intent i = new Intent(mActivity, SettingsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                mActivity.finish();


                return true;


            default:

                break;
        }
        // Unhandled ids also return true, so every tap counts as consumed.
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Only calls the superclass; all setup happens in onCreateView.
        super.onActivityCreated(savedInstanceState);



    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onListFragmentInteraction(Contact contact, int state, int position) {

        // The tapped contact and position are kept for the call and SMS helpers and for the scroll
        // after a reload.
        mSelectedContact = contact;
        mPosition = position;

        if (state == Globals.FLAG_PERMISSION_CALL) {

            try {
                // An empty number skips the call. ACTION_CALL without CALL_PHONE throws
                // SecurityException, which is caught here.
                if (!contact.getContactPhoneNumber().equalsIgnoreCase("")) {

                    goToCallActivity(contact.getContactPhoneNumber());
                }
            } catch (SecurityException e) {
                e.getStackTrace();
            }
        } else if (state == Globals.FLAG_PERMISSION_SMS) {

            try {
                if (!contact.getContactPhoneNumber().equalsIgnoreCase("")) {
                    // The parameterless SMS helper reads the number from mSelectedContact, set
                    // above.
                    goToSmsActivity();
                }
            } catch (SecurityException e) {
                e.getStackTrace();
            }
        } else if (state == Globals.FLAG_PERMISSION_EMAIL) {

            // ACTION_SEND with type message/rfc822 offers mail apps in the chooser; subject and
            // body are left empty.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                    mSelectedContact.getContactEmail()});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");

            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.choose_email_client)));
        } else if (state == Globals.FLAG_MOVE) {

            moveContact(contact, position);

        } else if (state == Globals.FLAG_DELETE) {

            // Delete opens the same dialog as edit; the delete button there does the removal.
            editContact(contact, position);

        } else if (state == Globals.FLAG_EDIT) {

            editContact(contact, position);

        } else if (state == Globals.FLAG_MAIN_ITEM_CLICK) {

            try {
                // A plain tap on the item calls at once, without the empty-number test used for
                // the call action.
                goToCallActivity(contact.getContactPhoneNumber());
            } catch (SecurityException e) {
                e.getStackTrace();
            }
        }
    }


    // Intent operations ...



    @Override
    public void onContactGroupsListFragmentInteraction(ContactsGroup contactsGroup, int state, int position) {

        // Only stores the group; no other action follows.
        mSelectedContactGroup = contactsGroup;

    }



    private void moveContact(Contact contact, int position){

        // Saved so the position is known when the move is undone or the list reloads.
        mPosition = position; // Save the position group for backup ...

        // Group names are taken from Globals.GROUPS_LIST in order and passed, with the contact's
        // data, to the move dialog.
        int listSize = Globals.GROUPS_LIST.size();
        ArrayList<String> groupsList = new ArrayList<>();
        for (int i = 0; i < listSize; i++){
            groupsList.add(Globals.GROUPS_LIST.get(i).getGroupName());
        }
        FragmentManager fm = getParentFragmentManager();
        ContactMoveGroup moveDialog = new ContactMoveGroup();
        Bundle args = putContactDataInBundle(contact, position);
        args.putStringArrayList("group_list", groupsList);
        moveDialog.setArguments(args);
        // Shown through the parent fragment manager with an empty tag.
        moveDialog.show(fm, "");
    }


    /**
     * These keys match the ones backupIntents reads, so a bundle built here can be read back the
     * same way. The Slide and Tab pages build their move dialog's arguments with it too.
     */
    static Bundle putContactDataInBundle(Contact contact, int position){
        Bundle args = new Bundle();
        args.putLong("contactid", contact.getContactId());
        args.putLong("contactlistid", contact.getContactListId());
        args.putString("contactname", contact.getContactName());
        args.putString("contactphoto", contact.getContactPhotoURL());
        args.putString("contactphone", contact.getContactPhoneNumber());
        args.putString("contactemail", contact.getContactEmail());
        args.putString("contactgroup", contact.getContactsGroup());
        args.putInt("position", position);

        return args;
    }


    /**
     * Calls the last tapped contact; every exception, including a missing permission, is printed
     * and dropped.
     */
    private void goToCallActivity() {
        Intent callIntent = null;
        try {
            // Create intent for call ...
            callIntent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + mSelectedContact.getContactPhoneNumber()));

            ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);

            startActivity(callIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the overload above, exceptions reach the caller, which catches SecurityException.
     */
    private void goToCallActivity(String phoneNumber) {
        Intent callIntent = null;

        // Create intent for call ...
        callIntent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + phoneNumber));

        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);

        startActivity(callIntent);
    }

    private void goToSmsActivity() {

        // An sms: uri with ACTION_VIEW opens a messaging app addressed to the number.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + mSelectedContact.getContactPhoneNumber()));

        startActivity(smsIntent);
    }

    /**
     * Shares an empty text; the phone number is only used as the chooser's title.
     */
    private void goToSmsActivity(String phoneNumber) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, phoneNumber));
    }

}
