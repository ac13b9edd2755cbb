/*
 * Shows the contacts of the current group, whose name is kept in preferences, as a grid of tiles,
 * and handles adding, editing, moving, deleting, calling, texting and mailing them. onCreate first
 * asks for runtime permissions one at a time; only when at least one permission flag is already
 * set does it wire up the add button, the sort toggle, the group strip and swipe-to-call, and then
 * load the list through setUpOnCreate. Every reload takes the same path: read the current group
 * name, fetch its contacts through MainAdapter, sort them by name and give a fresh
 * MainFragmentAdapter to the RecyclerView. Deleting a contact restarts this activity and deleting
 * a group reloads it; both keep backups in Globals and in copies of the pictures, and a bottom bar
 * offers undo until a delay removes those copies. Picked images pass through
 * loadImageFromStorageOperations, which sets isValid, uri and realPath for the add and edit
 * dialogs to read when they save.
 */
package alrono.quickdial.activities_app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import alrono.quickdial.R;
import alrono.quickdial.adapters.GroupsAdapter;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.adapters.MainFragmentAdapter;
import alrono.quickdial.adapters.MainListAdapter;
import alrono.quickdial.fragments.dialogs.ContactMoveGroup;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

/**
 * An activity representing the list of contacts of the current group.
 */
public class GroupListActivity extends AppCompatActivity
        implements
        MainFragmentAdapter.OnListFragmentInteractionListener,
        MainListAdapter.OnListFragmentInteractionListener,
        GroupsAdapter.OnContactGroupsListFragmentInteractionListener
{
    /**
     * Refers to this same activity, so lambdas and anonymous classes can pass it wherever an
     * Activity is needed.
     */
    private final Activity mActivity = this;
    private FrameLayout mFabFrame;
    private TextView mTVfab;
    private LinearLayout mLLEmpty;
    private TextView mTvEmpty;
    private BottomNavigationView mNavigation;
    private Button mBtnABC;
    /**
     * Set by onListFragmentInteraction before it dispatches, and read by goToSmsActivity(),
     * goToCallActivity() and the e-mail branch, so those must only run after it is set.
     */
    private Contact mSelectedContact;
    /**
     * Extras of the launching intent, read once by backupIntents; null when the activity was
     * started without extras.
     */
    private Bundle mBundle;
    public LinearLayout mLinearLayout;
    public LinearLayout mLinearLayoutHead;
    public RecyclerView mRecyclerView;
    /**
     * Read from preferences in onCreate; false on the first run, which makes initDefaultGroup
     * create the default group.
     */
    boolean mIsPreviouslyStarted;
    private Context mContext;
    /**
     * Created by initMainAdapter in the permitted branch of onCreate and replaced by editContact;
     * list loads, undos and edits all go through it.
     */
    private MainAdapter mMainAdapter;


    /**
     * Column count, taken from preferences, for every GridLayoutManager built here.
     */
    private int mContactsInRow;
    public GridSpacingItemDecoration mGridSpacingItemDecoration;


    /**
     * The activity itself as the tile callback; every MainFragmentAdapter built here reports taps
     * back to onListFragmentInteraction through it.
     */
    private final MainFragmentAdapter.OnListFragmentInteractionListener mOnListFragmentInteraction = this;
    private final MainListAdapter.OnListFragmentInteractionListener mOnLisInteraction = this;

    /**
     * Contacts of the current group as last loaded. Each setUp variant replaces it, sortListByABC
     * sorts it in place, and the swipe handler, the menu and the banner checks index it or read
     * its size.
     */
    public ArrayList<Contact> mContactsGroupList = new ArrayList<>();
    ContactsGroup mContactsGroupBU = null;
    Bundle bundleGroupBackup;
    /**
     * Contact rebuilt from the restart extras by backupIntents; the contact undo button puts it
     * back into its group.
     */
    private Contact mContactBU;
    public AdView mAdView;
    public static ContentResolver mContentResolver;
    /**
     * Static, so it is shared by every instance and survives a restart in the same process. The
     * parameterized constructor, the delete bundle and each tile interaction set it, and each list
     * rebuild scrolls to it; the starting -1 equals RecyclerView.NO_POSITION, so no particular
     * tile is targeted.
     */
    public static int mPosition = -1;
    public ContactsGroup mSelectedContactGroup;
    /**
     * Seconds the FAB tip stays up; stays 0 unless a permission flag is set in onCreate.
     */
    int seconds = 0;

    private static final int PERMISSION_REQUEST_CODE = 103;
    /**
     * Each HAVE_PERMISSION_CODE_* flag is 1 once its permission is known to be granted and 0
     * otherwise. Because they are static they outlive this instance, and onCreate reads them right
     * after checkPermissions to decide whether to build the screen.
     */
    private static int HAVE_PERMISSION_CODE_READ_CONTACTS;
    /**
     * Request codes 1001 to 1006 tie each runtime request to its flag in
     * onRequestPermissionsResult. They must stay distinct, because the queue also removes its
     * entries by code.
     */
    private static final int PERMISSION_CODE_READ_CONTACTS = 1001;
    private static int HAVE_PERMISSION_CODE_CAMERA;
    private static final int PERMISSION_CODE_CAMERA = 1002;
    private static int HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE;
    private static final int PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1003;
    private static int HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE;
    private static final int PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 1004;
    private static int HAVE_PERMISSION_CODE_CALL_PHONE;
    private static final int PERMISSION_CODE_CALL_PHONE = 1005;
    private static int HAVE_PERMISSION_CODE_INTERNET;
    private static final int PERMISSION_CODE_INTERNET = 1006;
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * Permissions waiting to be asked, with their request codes. A request made while another is
     * open comes back empty, so they are asked one at a time.
     */
    private final LinkedHashMap<String, Integer> mPermissionsToAsk = new LinkedHashMap<>();
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Only onPostResume reads this array, and only its first entry.
     */
    String [] permissionsRequired = new String[] {Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.INTERNET
    };
    private boolean mIsPermissions = false;




    //Default constructor with no parameters
    public GroupListActivity() {

    }

    //Constructor with parameter
    public GroupListActivity(String groupName) {

    }

    //Constructor with parameter
    public GroupListActivity(String groupName, int groupPosition) {
        // Sets the static mPosition, so building an instance this way moves the scroll target of
        // the running screen, while the system itself creates activities through the no-argument
        // constructor.
        mPosition = groupPosition;
    }

    //Create the activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);

        // The application context, rather than the activity, is kept for the adapters, the
        // resources and the views made here.
        mContext = getApplicationContext();

        // Get content resolver
        mContentResolver = this.getContentResolver();

        // FAB frame initialization
        mFabFrame = findViewById(R.id.fabFrame);

        // FAB text tip initialization
        mTVfab = findViewById(R.id.tVfabAddContacts);
        mTVfab.setText(getResources().getString(R.string.add_contacts));


        // LinearLayout we need to manage the view.
        mLinearLayoutHead = findViewById(R.id.head);
        mLinearLayout = findViewById(R.id.container);
        mRecyclerView = findViewById(R.id.list);

        // Create initial list
        mLLEmpty = findViewById(R.id.llEmptyList);
        mTvEmpty = findViewById(R.id.tvEmptyList1);

        // prefs must be set here, before initDefaultGroup writes the first-run flag through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mIsPreviouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);

        //number of contacts into the row
        mContactsInRow = getPreferences().getContactsInRowNum();

        //Get current display width
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // Posted to the main looper, so it runs after onCreate returns and the window
                // exists; the measured width is saved in preferences, and any exception is
                // dropped.
                int displayWidth = Utils.getDisplayWidth(mActivity);
                //Save display width in preferences
                getPreferences().setDisplayWidth(displayWidth);
            } catch (Exception e) {
                e.getStackTrace();
            }
        },0);

        // Set custom background
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // Also posted, so the backgrounds are applied after the layout views found above
                // are in place.
                setCustomBackground();
            } catch (Exception e) {
                e.getStackTrace();
            }
        },0);

        boolean isPermission = false;

        // FAB create
        FloatingActionButton fab = findViewById(R.id.fabAddContacts);
        fab.setVisibility(View.GONE);
        // Requests complete asynchronously, so a grant made in the dialog this call opens sets its
        // flag only later. The check below sees only flags that are already set, including those
        // left by an earlier instance.
        checkPermissions();
        // Any one flag is enough to build the screen; for example, CALL_PHONE alone shows the FAB,
        // while the add-from-contacts button stays hidden.
        if (HAVE_PERMISSION_CODE_READ_CONTACTS == 1 ||
                HAVE_PERMISSION_CODE_CAMERA == 1 ||
                HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE == 1 ||
                HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE == 1 ||
                HAVE_PERMISSION_CODE_CALL_PHONE == 1 ||
                HAVE_PERMISSION_CODE_INTERNET == 1) {
            isPermission = true;
        }

        if (isPermission) {
            // The tip timer gets a duration only in this branch; otherwise seconds stays 0 and the
            // tip closes at once.
            seconds = Globals.TIME_OUT_SEC_3;
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(v -> {
                // Custom "Alert Dialog" for adding a new contact
                View promptsView = getLayoutInflater().inflate(R.layout.dialog_fragment_add_new_contact, null);

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GroupListActivity.this);
                alertDialogBuilder.setView(promptsView);
                final AlertDialog alert = alertDialogBuilder.create();
                alert.show();

                Button btnAddContactList = promptsView.findViewById(R.id.btnAddFromListContacts);
                Button btnAddContactManually = promptsView.findViewById(R.id.btnAddContactManually);

                // Adding from the phone's contact list needs READ_CONTACTS, so without that flag
                // only manual entry is offered.
                if (HAVE_PERMISSION_CODE_READ_CONTACTS == 1) {
                    btnAddContactList.setVisibility(View.VISIBLE);
                } else {
                    btnAddContactList.setVisibility(View.GONE);
                }

                btnAddContactList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before leaving, because ContactActivity is
                        // started with the task cleared, which also ends this activity.
                        alert.dismiss();
                        goToContactActivity();
                    }
                });

                btnAddContactManually.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        addContact();
                    }
                });
            });

            mRecyclerView.setScrollbarFadingEnabled(true);

            mGridSpacingItemDecoration = new GridSpacingItemDecoration(
                    2,
                    2,
                    true);

            // Looked up only in this branch; the navigation helpers test it for null for that
            // reason.
            mNavigation = findViewById(R.id.navigation_start);
            mBtnABC = findViewById(R.id.btnABC);
            // Each new instance starts sorted A to Z whatever order the previous one showed,
            // because Globals.ABC is reset here.
            Globals.ABC = Globals.AZ;
            // The button shows the order a tap switches to: the ic_za icon while the list is
            // sorted A to Z.
            mBtnABC.setBackgroundResource(R.mipmap.ic_za_100);

            mBtnABC.setOnClickListener(v -> {
                // Toggles between the two orders and reloads through setUp(int), which re-reads
                // the group from storage before sorting.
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

            // The order matters: initDefaultGroup inserts through mMainAdapter, and backupIntents
            // may change the current group before setUpOnCreate loads it.
            initMainAdapter();
            initDefaultGroup();
            // Starts with the bottom bar collapsed; backupIntents may then show it for an undo.
            navigationViewGone(0);
            backupIntents();

            setUpOnCreate();
            // A swipe either way on a tile calls the contact.
            initSwipe();

            hsv = findViewById(R.id.horizontalScrollView);
            // Builds one button per group and stores the fresh group list in Globals.GROUPS_LIST,
            // which the loop below reads.
            setHorizontalGroupListView();

            // Estimates the scroll offset of the current group's button by adding the minimum
            // width of a fresh button once for each group before it; if the current group is
            // third, x becomes two minimum widths. Setting i to the size ends the loop at the
            // match.
            for (int i = 0; i < Globals.GROUPS_LIST.size(); i++) {
                Button button = new Button(mContext);
                if (!Globals.GROUPS_LIST.get(i).getGroupName().equalsIgnoreCase(getCurrentGroup())){
                    x += button.getMinimumWidth();
                    y += button.getTop();
                } else {
                    i = Globals.GROUPS_LIST.size();
                }
            }

            // Posted so that the scroll runs after the strip has been laid out; x and y are
            // fields, so the lambda can read them.
            hsv.post(() -> hsv.smoothScrollTo(x, y+20 )
            );

        } else {
            // Without any flag set, the FAB stays hidden and the list is never loaded. Calling
            // checkPermissions again re-queues permissions that are still denied, and since they
            // are already in the queue its size does not change, so no second request starts.
            checkPermissions();
        }


        // close the FAB text tip after the given seconds.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                closeFabTextTip(seconds);
            } catch (Exception e) {
                e.getStackTrace();
            }
        },0);

        // Banner
        mAdView = findViewById(R.id.adViewGroupListBanner);

        // The banner loads only with a network connection, and the size check below hides it again
        // when the group has no contacts.
        AdRequest adRequest = new AdRequest.Builder().build();

        if (Utils.isNetworkAvailable(mContext)) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        if (mContactsGroupList.size() == 0) {
            mAdView.setVisibility(View.GONE);
        }

    }


    /**
     * Builds a new wrapper on each call, so nothing is cached between reads.
     */
    private GetPreferences getPreferences() {
        return new GetPreferences(this, this.getResources());
    }



    /**
     * Shows the manual-entry dialog and, when its add button is pressed, saves a new contact into
     * the current group. Watchers copy the typed text into fields, a picked image arrives later
     * through openGallery and loadImageFromStorageOperations, and the save step reads both.
     */
    private void addContact() {

        final View promptsView = getLayoutInflater().inflate(R.layout.add_contact, null);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                GroupListActivity.this);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        ivAddContactDialog = promptsView.findViewById(R.id.ivContactDialog);
        Button btnAddContact = promptsView.findViewById(R.id.btnAddContact);
        Button btnAddContactCancel = promptsView.findViewById(R.id.btnAddContactCancel);
        final EditText etContactName = promptsView.findViewById(R.id.etContactName);
        final EditText etContactPhone = promptsView.findViewById(R.id.etContactPhone);
        final EditText etContactMail = promptsView.findViewById(R.id.etContactMail);

        // A pick or text from an earlier, cancelled dialog must not carry over to this one.
        isValid = false;
        addContactName = addContactPhone = addContactEmail = "";

        //get unique ID
        long guestID = Utils.getUniqueGuestID();

        // The contact and its id exist before any input, so the picture copy on save can be stored
        // under that id.
        newContact = new Contact();
        newContact.setContactId(guestID);

        // A pick fills ivAddContactDialog later through the result launcher, and sets isValid to
        // true when its type passes the check.
        ivAddContactDialog.setOnClickListener(v -> {
            openGallery();

        });

        etContactName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Stored on every keystroke, so the save button reads the latest text without
                // querying the field.
                addContactName = etContactName.getText().toString();

            }

            public void afterTextChanged(Editable s) {

                // Only changes the keyboard's action label; IME_ACTION_NEXT is the action id
                // reported when that key is pressed.
                etContactName.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });
        etContactPhone.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                addContactPhone = etContactPhone.getText().toString();

            }

            public void afterTextChanged(Editable s) {

                etContactPhone.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        etContactMail.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                addContactEmail = etContactMail.getText().toString();

            }

            public void afterTextChanged(Editable s) {

                etContactMail.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        btnAddContactCancel.setOnClickListener(v -> {
            alert.dismiss();
        });

        btnAddContact.setOnClickListener(v -> {
            // A MainAdapter with no list is built just for this save; only
            // addContactToContactsGroupList is called on it.
            MainAdapter mainAdapter = new MainAdapter(null, mContext);
            // Empty fields fall back to resource strings, so a contact saved with nothing typed
            // still gets the default name, phone and e-mail.
            if (addContactName == null || addContactName.length() == 0) {
                addContactName = getResources().getString(R.string.default_name);
            }
            if (addContactPhone == null || addContactPhone.length() == 0) {
                addContactPhone = getResources().getString(R.string.default_phone);
            }
            if (addContactEmail == null || addContactEmail.length() == 0) {
                addContactEmail = getResources().getString(R.string.default_mail);
            }

            newContact.setContactName(addContactName);
            newContact.setContactPhoneNumber(addContactPhone);
            newContact.setContactEmail(addContactEmail);
            newContact.setContactsGroup(getCurrentGroup());

            // isValid comes from the last image pick since this dialog opened. Without a valid
            // pick the placeholder image is put back and no photo URL is set.
            if (isValid) {

                if (ivAddContactDialog != null) {
                    ivAddContactDialog.setImageBitmap(null);


                    // realPathArr is what getRealPathFromURI returned, split on slashes. A MIME
                    // type such as image/jpeg splits into two parts and is copied through the URI,
                    // while a path such as /storage/pic.jpg splits into "", storage and pic.jpg,
                    // three parts, and is copied from that path.
                    if (realPathArr.length == 2) {
                        Utils.addContactPictureToRootFolderByUri(mContext, uri, newContact.getContactId());
                    } else if (realPathArr.length > 2) {
                        Utils.addContactPictureToRootFolderByRealSourcePath(mContext, realPath, newContact.getContactId());
                    }

                    // A provisional URL, replaced by the copied file's absolute path when Utils
                    // finds the copy for this id.
                    newContact.setContactPhotoURL(realPath);

                    File file = Utils.getContactPictureRootFolderFileById(mContext, newContact.getContactId());

                    if (file != null) {

                        newContact.setContactPhotoURL(file.getAbsolutePath());
                        setContactPicturePath(file.getAbsolutePath());
                    }

                }
            } else {
                if (ivAddContactDialog != null) {
                    ivAddContactDialog.setImageBitmap(null);
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                    ivAddContactDialog.setImageBitmap(bitmap);

                }
            }

            // The contact is saved before the fields are cleared, and setUp then reloads the group
            // from storage, which is how the new tile appears.
            mainAdapter.addContactToContactsGroupList(newContact, getCurrentGroup());

            etContactName.setText("");
            etContactPhone.setText("");
            etContactMail.setText("");

            alert.dismiss();
            setUp();

        });
    }

    //Call Contact List activity
    private void goToContactActivity() {
        // Clearing the task ends this screen too, so ContactActivity is left as the only activity.
        Intent intent = new Intent(this, ContactActivity.class);
        new ContactActivity(getCurrentGroup());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Turns the bottom bar into a two-item undo bar: a label naming the deleted contact and an
     * undo button, whose id is the only one the listener acts on. Clearing the menu first drops
     * any earlier items.
     */
    public void setNavigationUndoContactMenu(String contactName, Bitmap bitmap) {
        mNavigation.getMenu().clear();
        mNavigation.setOnItemSelectedListener(mNavigationUndoContactMenuListener);

        // getColor with a theme exists from API 23; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent, getTheme())));
        } else {
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }
        mNavigation.getMenu().add(0, R.id.navigation_undo_txt, 0, contactName + " " + getResources().getString(R.string.deleted))
                .setIcon(R.mipmap.ic_contacts_filled_100);
        mNavigation.getMenu().add(0, R.id.navigation_undo_btn, 1, getResources().getString(R.string.undo))
                .setIcon(R.mipmap.ic_undo_100);
        invalidateOptionsMenu();
    }


    /**
     * The same undo bar for a whole group, labelled with the group name and the deleted-contacts
     * text and routed to the group undo listener.
     */
    public void setNavigationUndoContactsGroupMenu(String contactsGroupName, Bitmap bitmap) {
        mNavigation.getMenu().clear();
        mNavigation.setOnItemSelectedListener(mNavigationUndoContactsGroupMenuListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNavigation.setItemTextColor(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorAccent)));
        } else {
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }
        mNavigation.getMenu().add(0, R.id.navigation_undo_txt, 0, contactsGroupName + " " + getResources().getString(R.string.contacts) + " " + getResources().getString(R.string.deleted))
                .setIcon(R.mipmap.ic_contact_groups_filled_100);
        mNavigation.getMenu().add(0, R.id.navigation_undo_btn, 1, getResources().getString(R.string.undo))
                .setIcon(R.mipmap.ic_undo_100);
        invalidateOptionsMenu();
    }

    /**
     * Counts down sec seconds, rewriting the tip text every 5 seconds, then removes the frame
     * background and hides the tip; with 0 seconds it finishes at once.
     */
    private void closeFabTextTip(int sec) {
        new CountDownTimer((long) sec * 1000, 5 * 1000) {
            public void onTick(long millisUntilFinished) {
                mTVfab.setText(getResources().getString(R.string.add_contacts));
            }

            public void onFinish() {
                mFabFrame.setBackground(null);
                mTVfab.setVisibility(View.GONE);
            }
        }.start();

    }

    /**
     * Reads the extras carried by a restart of this activity. A contact_backup equal to
     * Globals.CONTACT_BACK_UP means the edit dialog has just deleted a contact: the contact is
     * rebuilt for undo, its group becomes current and the undo bar shows. A
     * group_list_activity_back equal to Globals.GROUPS_CONTACTS_LIST_BACK_UP only sets the current
     * group. This must run before setUpOnCreate, which loads whatever group is current.
     */
    private void backupIntents() {

        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // A missing key yields the given default, which is then compared with the Globals
            // constants, so only an intent that carries the key with that constant enters a
            // branch.
            int canbackup = mBundle.getInt("contact_backup", 999);
            int groupBackup = mBundle.getInt("group_backup", 979);
            int groupBack = mBundle.getInt("group_list_activity_back", 989);
            if (canbackup == Globals.CONTACT_BACK_UP) {
                // get all data to the layout recycler view
                String mContactsGroup = mBundle.getString("contactgroup");
                setCurrentGroup(mContactsGroup);
                String mContactPhotoURL = mBundle.getString("contactphoto", null);
                long mContactId = mBundle.getLong("contactid");
                long mContactListId = mBundle.getLong("contactlistid");
                String mContactName = mBundle.getString("contactname", "-985");
                String mContactPhoneNumber = mBundle.getString("contactphone", "-983");
                String mContactEmail = mBundle.getString("contactemail", "-982");

                // Built from the same fields the delete button put into the bundle, so the undo
                // recreates the contact with its old ids and group.
                mContactBU = new Contact(mContactId, mContactListId, mContactPhotoURL, mContactName, mContactPhoneNumber, mContactEmail, mContactsGroup);
                
                // The deleted tile's position becomes the scroll target of the rebuilt list.
                mPosition = mBundle.getInt("position");
                
                navigationViewVisible();

                setNavigationUndoContactMenu(mContactName, null);


                // After Globals.SPLASH_TIME_2 milliseconds this contact's backup picture and the
                // backup folder are deleted, so the undo button can restore the picture only
                // before then.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        Utils.deleteContactPictureFileFromBackupRootFolderByID(mContext, mContactId);
                        Utils.deleteContactPictureBackUpRootFolder(mContext);

                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }, Globals.SPLASH_TIME_2);

                // remove your return and keep your layout visible; the intent drops it too, so a
                // recreated screen offers no second undo
                mBundle.remove("contact_backup");
                getIntent().removeExtra("contact_backup");


            }
            if (groupBack == Globals.GROUPS_CONTACTS_LIST_BACK_UP) {
                // get all data to the layout recycler view
                String mContactsGroup = mBundle.getString("contactgroup");
                setCurrentGroup(mContactsGroup);
            }

        } else {
            invalidateOptionsMenu();
        }

    }


    private HorizontalScrollView hsv;
    /**
     * One entry per group, in GROUPS_LIST order; each tap resets all of them to the plain colour
     * before the tapped one is highlighted.
     */
    Button[] mHorizBtns;
    /**
     * Scroll target of the group strip, added up in onCreate and read by the posted
     * smoothScrollTo.
     */
    int x = 0;
    int y = 0;

    /**
     * Fills the horizontal strip with one button per group and highlights the current group. A tap
     * makes that group current, centres its button and reloads the list in the current sort order.
     * The window width measured here is captured by every click handler for the centring.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "NotifyDataSetChanged"})
    private void setHorizontalGroupListView() {

        //Get the container of the HorizontalScrollView
        LinearLayout ll = findViewById(R.id.horizontalCardView);
 

        // Refreshes the shared group list, which onCreate's scroll loop and moveContact read
        // afterwards.
        Globals.GROUPS_LIST = mMainAdapter.getGroupsList(mContext);

        int widthTemporary = 0;

        // From API 30 the width is the window bounds minus the left and right system-bar insets;
        // for example, bounds 1080 wide with insets of 0 and 0 give 1080. Earlier versions use the
        // display's widthPixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = mActivity.getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();

            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            int insetsWidth = insets.right + insets.left;

            Rect bounds = windowMetrics.getBounds();
            widthTemporary = bounds.width() - insetsWidth;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            widthTemporary = displayMetrics.widthPixels;
        }

        //Use custom Font Size based on your Preference
        int fontSize = Integer.parseInt(getPreferences().getFontSizeGroupName());
 
        mHorizBtns = new Button[Globals.GROUPS_LIST.size()];

        for (int i = 0; i < Globals.GROUPS_LIST.size(); i++) {
            Button button = new Button(mContext);
            button.setText(Globals.GROUPS_LIST.get(i).getGroupName());
            button.setTextSize(fontSize);
            button.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.button_horiz_scroll_selector));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setTextColor(mActivity.getResources().getColor(R.color.colorIcons, mActivity.getTheme()));
            } else {
                button.setTextColor(getResources().getColor(R.color.colorIcons));
            }

            // The tag holds the group name; the click handler and the highlighting compare it,
            // ignoring case, with the current group.
            button.setTag(Globals.GROUPS_LIST.get(i).getGroupName());
            mHorizBtns[i] = button;

            if (button.getTag().toString().equalsIgnoreCase(getCurrentGroup())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    button.setTextColor(mActivity.getResources().getColor(R.color.colorAccent, mActivity.getTheme()));
                } else {
                    button.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            // Copied into an effectively final local so that the lambda can capture it.
            int finalWidthTemporary = widthTemporary;
            button.setOnClickListener(v -> {
                // Every button goes back to the plain colour, and setCurrentGroup inside the loop
                // stores the tapped button's name, so the current group has changed before the
                // title and the highlight below read it.
                for (Button btn : mHorizBtns) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        btn.setTextColor(mActivity.getResources().getColor(R.color.colorIcons, mActivity.getTheme()));
                    } else {
                        btn.setTextColor(getResources().getColor(R.color.colorIcons));
                    }
                    setCurrentGroup(button.getTag().toString());
                }

                Utils.setListTitle(mActivity, " " + getCurrentGroup());
                // The subtitle tells the default group apart from the others, matching by name and
                // ignoring case.
                if (mMainAdapter.getDefaultGroupName().equalsIgnoreCase(getCurrentGroup())) {
                    Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.the_default_group));
                } else {
                    Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.contact_group));
                }

                if (button.getTag().toString().equalsIgnoreCase(getCurrentGroup())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        button.setTextColor(getResources().getColor(R.color.colorAccent, getTheme()));
                    } else {
                        button.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                }

                // Scrolls so that the button's centre meets the window's centre; a left edge of
                // 600, a width of 1080 and a button 200 wide give 600 - 540 + 100 = 160.
                int nScroll = button.getLeft() - finalWidthTemporary / 2 + button.getWidth() / 2;
                hsv.smoothScrollTo(nScroll, 0);

                // Reloads in Globals.ABC order, so the sort chosen with the toggle survives a
                // change of group.
                setUp(Globals.ABC);

            });

            ll.addView(button);
        }
    }


    /**
     * Shows the bottom bar at wrap-content height now and schedules it to collapse after
     * Globals.SPLASH_TIME, which bounds how long undo is on screen. Does nothing while mNavigation
     * is null.
     */
    private void navigationViewVisible() {
        if (mNavigation != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    //LayoutParams: SHOW (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    LinearLayout.LayoutParams lLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    mNavigation.setLayoutParams(lLParams);
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }, 0);

            navigationViewGone(Globals.SPLASH_TIME);
        }

    }


    /**
     * Collapses the bar to height 0 after mSplash milliseconds, leaving the view in the layout
     * with no height; invalidateOptionsMenu makes onPrepareOptionsMenu run again.
     */
    private void navigationViewGone(int mSplash) {
        if (mNavigation != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    //LayoutParams: HIDE (LinearLayout.LayoutParams.MATCH_PARENT, 0) bottom Navigation view Bar
                    LinearLayout.LayoutParams lLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    mNavigation.setLayoutParams(lLParams);
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }, mSplash);
        }

    }


    /**
     * Attaches an ItemTouchHelper to the grid. A sideways swipe on a tile calls that contact's
     * number, the list is then rebuilt so the swiped tile comes back, and onChildDraw paints a
     * call icon under the tile while it moves.
     */
    private void initSwipe() {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging is not supported; returning false refuses any move.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The binding position indexes mContactsGroupList, which the adapter was built
                // from, so both must come from the same load.
                int position = viewHolder.getBindingAdapterPosition();
                Contact item = mContactsGroupList.get(position);

                // both swipe directions call the contact
                if (direction == ItemTouchHelper.LEFT) {

                    try {
                        // Without the CALL_PHONE grant, startActivity throws SecurityException,
                        // which is caught and dropped here.
                        goToCallActivity(item.getContactPhoneNumber());

                    } catch (SecurityException e) {
                        e.getStackTrace();
                    }

                } else {
                    try {
                        goToCallActivity(item.getContactPhoneNumber());

                    } catch (SecurityException e) {
                        e.getStackTrace();
                    }
                }
                // ItemTouchHelper leaves a swiped view off-screen until the adapter changes, so a
                // new layout manager and adapter redraw the grid with the tile back in place,
                // scrolled to mPosition.
                GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, mContactsInRow);
                mRecyclerView.setLayoutManager(mGridLayoutManager);

                mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);

                mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                mRecyclerView.setAdapter(
                        new MainFragmentAdapter(
                                mContactsGroupList,
                                mActivity,
                                mContext,
                                mOnListFragmentInteraction,
                                Globals.INSERT_VIEW_GONE
                        )
                );
                mRecyclerView.scrollToPosition(mPosition);

            }

            // The swipe directions depend on _flag: only Globals.INSERT_VIEW_GONE allows START and
            // END, and every other value turns swiping off; dragging is off in every case.
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                final int dragFlags = 0;
                final int swipeFlags;

                if (_flag == Globals.INSERT_VIEW_VISIBLE) {
                    swipeFlags = 0;
                } else if (_flag == Globals.INSERT_VIEW_GONE) {
                    swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                } else {
                    swipeFlags = 0;
                }

                return makeMovementFlags(dragFlags, swipeFlags);
            }

            // Returns 0 for MainFragmentAdapter tiles and the default directions for any other
            // holder.
            @SuppressLint({"ResourceAsColor", "UseCompatLoadingForDrawables"})
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof MainFragmentAdapter.ViewHolder) {
                    return 0;
                } else {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
            }

            // While a swipe is in progress, paints a coloured strip over the uncovered area and a
            // call icon beside the edge the tile is leaving, then lets the base class move the
            // tile.
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onChildDraw(Canvas canvas, RecyclerView mRecyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Set Recycler View variable
                GroupListActivity.this.mRecyclerView = mRecyclerView;
                View itemView = viewHolder.itemView;

                // Create Paint object for rendering
                Paint p = new Paint();
                // Check if the item is being swiped
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // A third of the tile's height sets the icon's size and margins; a 300 px tile
                    // gives 100, so the icon is a 100 px square, 100 px in from the edge and 100
                    // px from the top and from the bottom.
                    float height = ((float) itemView.getBottom() - (float) itemView.getTop()) / 3;
                    // Check if X direction is greater than zero
                    if (dX > 0) {
                        // Set your color for positive displacement
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            p.setColor(getResources().getColor(R.color.colorPrimaryDark3, getTheme()));
                        } else {
                            p.setColor(getResources().getColor(R.color.colorPrimaryDark3));
                        }
                        // For a right swipe, the strip runs from the tile's left edge to dX.
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        canvas.drawRect(background, p);
                        Bitmap mIconAudio = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_call_filled_100);
                        RectF icon_dest = new RectF(itemView.getLeft() + height, itemView.getTop() + height, itemView.getLeft() + 2 * height, itemView.getBottom() - height);
                        canvas.drawBitmap(mIconAudio, null, icon_dest, p);
                        canvas.drawText("Call", 0, 0, p);


                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            p.setColor(getResources().getColor(R.color.colorPrimaryDark3, getTheme()));
                        } else {
                            p.setColor(getResources().getColor(R.color.colorPrimaryDark3));
                        }
                        // Set the image icon for the left swipe
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        canvas.drawRect(background, p);
                        Bitmap mIconAudio = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_call_filled_100);
                        RectF icon_dest = new RectF(itemView.getRight() - 2 * height, itemView.getTop() + height, itemView.getRight() - height, itemView.getBottom() - height);
                        canvas.drawBitmap(mIconAudio, null, icon_dest, p);
                    }
                }

                // The base call applies the translation; without it the tile would not follow the
                // finger.
                super.onChildDraw(canvas, mRecyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

    }


    /**
     * Opens ContactMoveGroup with the contact's fields plus every group name from
     * Globals.GROUPS_LIST under group_list; the fragment carries on from there.
     */
    private void moveContact(Contact item, int position) {
        mPosition = position;
        int size = Globals.GROUPS_LIST.size();
        ArrayList<String> mGroups = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            mGroups.add(Globals.GROUPS_LIST.get(i).getGroupName());
        }

        FragmentManager manager = getSupportFragmentManager();
        ContactMoveGroup fragment;
        fragment = new ContactMoveGroup();

        Bundle bundle = putContactDataInBundle(item, position);
        bundle.putStringArrayList("group_list", mGroups);
        fragment.setArguments(bundle);
        fragment.show(manager, "");

    }


    /**
     * Opens the edit dialog for a tile. It copies the contact into _NewEditedContact, shows its
     * picture, name, phone and e-mail, and wires the cancel, delete and save buttons. Delete
     * restarts this activity with the contact in the extras, so that backupIntents can offer undo;
     * save writes through mMainAdapter and reloads with setUp().
     */
    private void editContact(Contact item, int position) {
        mPosition = position;

        try {
            final View promptsView = getLayoutInflater().inflate(R.layout.dialog_fragment_contact_edit, null);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    GroupListActivity.this);
            alertDialogBuilder.setView(promptsView);
            final AlertDialog alert = alertDialogBuilder.create();
            alert.show();

            _ivNewEditedContact = promptsView.findViewById(R.id.ivContactDialog);
            final TextView mTvNameContactDialog = promptsView.findViewById(R.id.tvNameContactDialog);
            final EditText mEtEditContactName = promptsView.findViewById(R.id.etEditContactName);
            final EditText mEtEditContactPhone = promptsView.findViewById(R.id.etEditContactPhone);
            final EditText mEtEditContactEmail = promptsView.findViewById(R.id.etEditContactMail);
            final Button mBtnDialogEditContactCancel = promptsView.findViewById(R.id.btnDialogEditContactCancel);
            final Button mBtnDialogEditContactDelete = promptsView.findViewById(R.id.btnDialogEditContactDelete);
            final Button mBtnDialogEditContactEdit = promptsView.findViewById(R.id.btnDialogEditContactEdit);

            // mMainAdapter is replaced here, and the save handler below uses this instance.
            mMainAdapter = new MainAdapter(null, mContext);
            // A pick made for an earlier contact must not carry over to this one.
            isValid = false;


            // A separate copy, so the dialog can change fields without touching the tile's contact
            // before saving.
            _NewEditedContact = new Contact();
            _NewEditedContact.setContactId(item.getContactId());
            _NewEditedContact.setContactListId(item.getContactListId());
            _NewEditedContact.setContactPhotoURL(item.getContactPhotoURL());
            _NewEditedContact.setContactName(item.getContactName());
            _NewEditedContact.setContactPhoneNumber(item.getContactPhoneNumber());
            _NewEditedContact.setContactEmail(item.getContactEmail());
            _NewEditedContact.setContactsGroup(item.getContactsGroup());


            mTvNameContactDialog.setText(item.getContactName());
            
            
                // The photo URL is first tried as a content URI. If it cannot be decoded, the copy
                // stored under the contact's id is used, and the placeholder when there is none.
                _NewEditedContactPhoto = item.getContactPhotoURL();

            if (_NewEditedContactPhoto != null) {

                ContentResolver contentResolver = getContentResolver();
                Bitmap source_bitmap = null;
                try {
                    // Source is Uri
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        source_bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(_NewEditedContactPhoto));
                    } else {
                        // Source is Uri
                        ImageDecoder.Source source = ImageDecoder.createSource(contentResolver, Uri.parse(_NewEditedContactPhoto));
                        source_bitmap = ImageDecoder.decodeBitmap(source);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (source_bitmap != null) {
                    _ivNewEditedContact.setImageBitmap(source_bitmap);
                } else {
                    File file = Utils.getContactPictureRootFolderFileById(mContext, _NewEditedContact.getContactId());

                    if (file != null) {
                        setContactPicturePath(file.getAbsolutePath());

                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                        _ivNewEditedContact.setImageBitmap(bitmap);
                    }
                }

            } else {
                File file = Utils.getContactPictureRootFolderFileById(mContext, item.getContactId());
                if (file != null) {
                    setContactPicturePath(file.getAbsolutePath());

                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                    _ivNewEditedContact.setImageBitmap(bitmap);
                }
            }
            

            mEtEditContactName.setText(item.getContactName());
            mEtEditContactPhone.setText(item.getContactPhoneNumber());
            mEtEditContactEmail.setText(item.getContactEmail());

            // A pick shows in _ivNewEditedContact through loadImageFromStorageOperations and sets
            // isValid for the save below.
            _ivNewEditedContact.setOnClickListener(v -> {
                openGallery();

            });

            // Puts the cursor after the last character of the name.
            mEtEditContactName.setSelection(mEtEditContactName.getText().length());
            //rename contact on click button -save-

            mEtEditContactName.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The save button reads all three fields again, so these watchers only keep
                    // the fields current in between.
                    _NewEditedContactName = mEtEditContactName.getText().toString();

                }

                public void afterTextChanged(Editable s) {

                    mEtEditContactName.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });
            mEtEditContactPhone.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    _NewEditedContactPhone = mEtEditContactPhone.getText().toString();

                }

                public void afterTextChanged(Editable s) {

                    mEtEditContactPhone.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });

            mEtEditContactEmail.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    _NewEditedContactEmail = mEtEditContactEmail.getText().toString();

                }

                public void afterTextChanged(Editable s) {

                    mEtEditContactEmail.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });


            mBtnDialogEditContactCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    alert.dismiss();

                }
            });


            // Before the removal, the whole group is copied into
            // Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP and the contact's picture is copied to the
            // backup folder, then deleted from the main folder.
            mBtnDialogEditContactDelete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    MainAdapter mainAdapter = new MainAdapter(null, mContext);

                    Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP = mainAdapter.getContactsByGroupName(mContext, item.getContactsGroup());

                    //Backup the single contact's picture from root folder to backup folder
                    File filePicture = Utils.getContactPictureRootFolderFileById(mContext, item.getContactId());
                    if (filePicture != null) {
                        Utils.addContactPictureToBackUpRootFolderByRealSourcePath(mContext, filePicture.getAbsolutePath(), item.getContactId());
                    }
                    Utils.deleteContactPictureFileFromRootFolderByID(mContext, item.getContactId());
                    // Removes the contact by id and group name; the bundle keys below must match
                    // the ones backupIntents reads.
                    mainAdapter.removeContactFromTheGroup(item.getContactId(), item.getContactsGroup());

                    Bundle bundle = new Bundle();
                    bundle.putInt("contact_backup", Globals.CONTACT_BACK_UP);
                    bundle.putLong("contactid", item.getContactId());
                    bundle.putLong("contactlistid", item.getContactListId());
                    bundle.putString("contactname", item.getContactName());
                    bundle.putString("contactphoto", item.getContactPhotoURL());
                    bundle.putString("contactphone", item.getContactPhoneNumber());
                    bundle.putString("contactemail", item.getContactEmail());
                    bundle.putString("contactgroup", item.getContactsGroup());
                    // mPosition was set when the dialog opened, so the restarted list scrolls back
                    // to this tile.
                    bundle.putInt("position", mPosition);

                    // The restart carries the bundle, and finish ends this instance so that back
                    // does not return to the list as it was before the delete.
                    Intent intent = new Intent(GroupListActivity.this, GroupListActivity.class);
                    intent.putExtras(bundle);
                    GroupListActivity group = new GroupListActivity(item.getContactsGroup(), mPosition);
                    startActivity(intent);
                    finish();
                }
            });

            // Reads the three fields afresh, keeps the ids and the group of the original, and
            // copies a valid picked picture under the contact's id before saving. Any exception
            // skips the remaining steps, so the dialog stays open and nothing is reloaded.
            mBtnDialogEditContactEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        _NewEditedContactName = mEtEditContactName.getText().toString();
                        _NewEditedContactPhone = mEtEditContactPhone.getText().toString();
                        _NewEditedContactEmail = mEtEditContactEmail.getText().toString();

                        _NewEditedContact.setContactId(item.getContactId());
                        _NewEditedContact.setContactListId(item.getContactListId());
                        // Starts from the URL loaded when the dialog opened; a successful copy
                        // below replaces it with the new file's path.
                        _NewEditedContact.setContactPhotoURL(_NewEditedContactPhoto);
                        _NewEditedContact.setContactName(_NewEditedContactName);
                        _NewEditedContact.setContactPhoneNumber(_NewEditedContactPhone);
                        _NewEditedContact.setContactEmail(_NewEditedContactEmail);
                        _NewEditedContact.setContactsGroup(item.getContactsGroup());

                        if (isValid) {
                            if (_ivNewEditedContact != null) {
                                _ivNewEditedContact.setImageBitmap(null);

                                // The same two-part or longer split as in the add dialog decides
                                // between copying through the URI and copying from the path.
                                if (realPathArr.length == 2) {
                                    Utils.addContactPictureToRootFolderByUri(mContext, uri, _NewEditedContact.getContactId());
                                } else if (realPathArr.length > 2) {
                                    Utils.addContactPictureToRootFolderByRealSourcePath(mContext, realPath, _NewEditedContact.getContactId());
                                }

                                File file = Utils.getContactPictureRootFolderFileById(mContext, _NewEditedContact.getContactId());

                                if (file != null) {
                                    _NewEditedContact.setContactPhotoURL(file.getAbsolutePath());
                                    setContactPicturePath(file.getAbsolutePath());
                                }
                            }
                        } else {
                            if (_ivNewEditedContact != null) {
                                _ivNewEditedContact.setImageBitmap(null);
                                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                                _ivNewEditedContact.setImageBitmap(bitmap);

                            }
                        }

                        mMainAdapter.editContact(_NewEditedContact);

                        //clear for future entries
                        _NewEditedContactName = "";
                        _NewEditedContactPhone = "";
                        _NewEditedContactEmail = "";

                        alert.dismiss();

                        setUp();

                    } catch (Exception e) {
                    }
                }
            });


            // Hides the soft keyboard for the dialog's window; HIDE_NOT_ALWAYS leaves it up if the
            // user forced it open.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(promptsView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Read only by getMovementFlags to choose the swipe directions.
     */
    int _flag;
    /**
     * _ivNewEditedContact and ivAddContactDialog keep the view of the last dialog of each kind
     * after it closes, so an image pick and setContactPicturePath update whichever of them is set.
     */
    ImageView _ivNewEditedContact;

    Contact _NewEditedContact;
    String _NewEditedContactName;
    String _NewEditedContactPhone;
    String _NewEditedContactEmail;
    /**
     * Photo URL of the contact being edited; it is saved back unchanged unless a new picture is
     * copied.
     */
    String _NewEditedContactPhoto;


//load image to image view
//launch system's application to select an image from device:

    private final static int SELECT_PHOTO = 1000;
    private final static int RESULT_LOAD_IMAGE = 1;

    /**
     * Launches a picker for any image type through the registered launcher; the answer arrives in
     * loadImageFromStorageOperations.
     */
    private void openGallery() {
        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickImageIntent.setType("image/*");
        loadImageFromStorageResultLauncher.launch(pickImageIntent);
    }

    /**
     * Registered as a field initializer, so it is in place before the activity starts, which
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> loadImageFromStorageResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled pick returns another result code and leaves the dialogs
                    // unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        loadImageFromStorageOperations(data);
                    }
                }
            });

    //Get Image URI
    Uri uri;
    /**
     * uri, realPath and realPathArr hold the last pick, and the add and edit save buttons read
     * them only when isValid is true.
     */
    String realPath;
    String[] realPathArr;

    /**
     * Records the picked URI, takes realPath and its slash-separated parts, and marks the pick
     * valid when the second part is in Globals.TYPE_AVAILABLE. It then shows the decoded image in
     * each dialog view that is set, or the placeholder. Any exception, such as null data or a
     * split with fewer than two parts, silently skips the rest.
     */
    private void loadImageFromStorageOperations(Intent data) {
        try {
            uri = data.getData();

            realPath = getRealPathFromURI(uri);
            // For the MIME type image/png the parts are image and png, so png is checked; for the
            // path /storage/a.png they are "", storage and a.png, so storage is checked.
            realPathArr = realPath.split("/");

            Bitmap source_bitmap = null;


            for (int i = 0; i < Globals.TYPE_AVAILABLE.length; i++) {
                // A match only ever sets isValid to true; the dialogs set it back to false when
                // they open.
                if (Globals.TYPE_AVAILABLE[i].equals(realPathArr[1])) {
                    isValid = true;
                }
            }

            if (isValid) {
                if (ivAddContactDialog != null) {

                    ivAddContactDialog.setImageBitmap(null);

                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            source_bitmap = MediaStore.Images.Media.getBitmap(
                                    this.getContentResolver(),
                                    uri
                            );
                        } else {

                            ImageDecoder.Source source =
                                    ImageDecoder.createSource(getContentResolver(), uri);
                            source_bitmap = ImageDecoder.decodeBitmap(source);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If decoding failed, the view is left empty, because source_bitmap is still
                    // null.
                    ivAddContactDialog.setImageBitmap(source_bitmap);
                }

                if (_ivNewEditedContact != null) {

                    _ivNewEditedContact.setImageBitmap(null);
                    // Reset so that a bitmap decoded for the add dialog is not reused; each view
                    // gets its own decode.
                    source_bitmap = null;
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            source_bitmap = MediaStore.Images.Media.getBitmap(
                                    this.getContentResolver(),
                                    uri
                            );
                        } else {

                            ImageDecoder.Source source =
                                    ImageDecoder.createSource(getContentResolver(), uri);
                            source_bitmap = ImageDecoder.decodeBitmap(source);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    _ivNewEditedContact.setImageBitmap(source_bitmap);
                }
            } else {
                if (ivAddContactDialog != null) {
                    ivAddContactDialog.setImageBitmap(null);
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                    ivAddContactDialog.setImageBitmap(bitmap);
                }
                if (_ivNewEditedContact != null) {

                    _ivNewEditedContact.setImageBitmap(null);
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                    _ivNewEditedContact.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Packs a contact under the same keys the delete restart uses, plus position, for
     * ContactMoveGroup to read.
     */
    private Bundle putContactDataInBundle(Contact item, int position) {
        Bundle bundle = new Bundle();
        bundle.putLong("contactid", item.getContactId());
        bundle.putLong("contactlistid", item.getContactListId());
        bundle.putString("contactname", item.getContactName());
        bundle.putString("contactphoto", item.getContactPhotoURL());
        bundle.putString("contactphone", item.getContactPhoneNumber());
        bundle.putString("contactemail", item.getContactEmail());
        bundle.putString("contactgroup", item.getContactsGroup());
        bundle.putInt("position", position);
        return bundle;
    }


    ImageView ivAddContactDialog;
    Contact newContact;

    /**
     * Text typed in the add dialog; emptied when it opens and replaced by defaults on save while
     * still empty.
     */
    String addContactName, addContactPhone, addContactEmail;

    /**
     * Set by loadImageFromStorageOperations when the picked type matches Globals.TYPE_AVAILABLE,
     * and cleared when the add or edit dialog opens. Both dialogs read it to decide whether to
     * copy the picture.
     */
    boolean isValid = false;


    // create an action bar button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }


    // action bar buttons visibility
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu. Delete is hidden for an empty list, which the
        // delete handler relies on when it reads the first contact, and the all-contacts view
        // hides both delete and show-all.
        if (mContactsGroupList.size() == 0) {
            menu.findItem(R.id.delete_group_contacts).setVisible(false);
        }
        if (getCurrentGroup().equals(mContext.getResources().getString(R.string.all_contacts_list))) {
            menu.findItem(R.id.delete_group_contacts).setVisible(false);
            menu.findItem(R.id.show_all_contacts).setVisible(false);

        }
        return super.onPrepareOptionsMenu(menu);
    }

    // action bar buttons behavior
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_contact_groups:
                Intent intent = new Intent(GroupListActivity.this, GroupActivity.class);
                // Clearing the task leaves the groups screen as the only activity, and finish ends
                // this instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
                finish();
                return true;
            case R.id.settings:
                intent = new Intent(GroupListActivity.this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            case R.id.show_all_contacts:
                mContactsGroupList = mMainAdapter.getAllContacts();
                // It loads the current group, so all contacts becomes the current group.
                setCurrentGroup(getResources().getString(R.string.all_contacts_list));
                // The restart reloads the list through setUpOnCreate for the group that was just
                // made current.
                intent = new Intent(GroupListActivity.this, GroupListActivity.class);
                new GroupListActivity();
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
                finish();
                return true;
            case R.id.delete_group_contacts:
                // The group's id and name are read from the first contact, so the list must not be
                // empty; onPrepareOptionsMenu hides this item in that case.
                long contactGroupID = mContactsGroupList.get(0).getContactListId();
                String contactGroupName = mContactsGroupList.get(0).getContactsGroup();
                MainAdapter mainAdapter = new MainAdapter(null, mContext);
                mainAdapter.getContactsGroupByName(contactGroupName);

                View view = getLayoutInflater().inflate(R.layout.dialog_fragment_groupcontacts_delete, null);
                Button btnCancel = view.findViewById(R.id.btnCancelDeleteGroupContacts);
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setView(view);
                final AlertDialog alert = builder.create();
                alert.show();

                btnCancel.setOnClickListener(v -> {
                    alert.hide();
                });

                Button btnDelete = view.findViewById(R.id.btnDeleteGroupContacts);

                // Copies the group's contacts into the shared backup list, moves each picture to
                // the backup folder, removes the contacts, then reloads the now empty group and
                // shows the group undo bar.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                                Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP = mainAdapter.getContactsList(mContext, contactGroupName);
                            int size = Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.size();
                            // Each picture is copied before it is deleted, so the undo listener
                            // can copy it back by contact id.
                            for (int i = 0; i < size; i++) {
                                File filePicture = Utils.getContactPictureRootFolderFileById(mContext,
                                        Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());
                                if (filePicture != null) {
                                    Utils.addContactPictureToBackUpRootFolderByRealSourcePath(mContext,
                                            filePicture.getAbsolutePath(),
                                            Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());
                                }

                                Utils.deleteContactPictureFileFromRootFolderByID(mContext,
                                        Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());

                            }

                        mainAdapter.removeContactsFromTheGroup(contactGroupID, contactGroupName);
 
                        alert.hide();

                        try {

                            // The deleted group is made current, because the group undo puts
                            // contacts back into getCurrentGroup.
                            setCurrentGroup(contactGroupName);
                            setUpOnCreate();

                            navigationViewVisible();
                            setNavigationUndoContactsGroupMenu(contactGroupName, null);

                            // After Globals.SPLASH_TIME_2 milliseconds the backup folder is
                            // deleted, so the backup copies last only that long.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.deleteContactPictureBackUpRootFolder(mContext);

                                }
                            }, Globals.SPLASH_TIME_2);

                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                });

                return true;
            // Every other item id also returns true, so it counts as handled.
            default:
                // Do nothing
        }
        return true;
    }

    /**
     * Scales both sides by the smaller of max/width and max/height, keeping the aspect ratio:
     * 400x200 with 100 gives a ratio of 0.25 and 100x50, while 50x50 with 100 gives a ratio of 2
     * and is enlarged to 100x100.
     */
    public Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, Math.round(realImage.getWidth() * ratio),
                Math.round(ratio * realImage.getHeight()), filter);
    }


    /**
     * Handles the contact undo bar. The undo button puts mContactBU back into its group, copies
     * its picture back from the backup folder, collapses the bar and reloads the banner, then in a
     * posted step makes the group current and reloads the list. If no contact was backed up,
     * mContactBU is null and the catch drops the resulting exception.
     */
    private final NavigationBarView.OnItemSelectedListener mNavigationUndoContactMenuListener = item -> {
        switch (item.getItemId()) {
            case R.id.navigation_undo_btn:
                try {
                    String mContactsGroup = mContactBU.getContactsGroup();
                    mMainAdapter.addContactToContactsGroupList(mContactBU, mContactsGroup);

                    Utils.addContactPictureFileToRootFolder(mContext, Utils.getContactPictureBackUpRootFolderFileById(mContext, mContactBU.getContactId()));

                    Utils.deleteContactPictureFileFromBackupRootFolderByID(mContext, mContactBU.getContactId());
 

                    // This size comes from the list as loaded before the undo; the posted setUp
                    // below reloads it and updates the empty view.
                    if (mContactsGroupList.size() > 0) {
                        emptyViewGone();
                        mTVfab.setVisibility(View.GONE);
                    }
                    navigationViewGone(0);

                    mAdView = findViewById(R.id.adViewGroupListBanner);

                    AdRequest adRequest = new AdRequest.Builder().build();

                    if (Utils.isNetworkAvailable(mContext)) {
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.loadAd(adRequest);
                    } else {
                        mAdView.setVisibility(View.GONE);
                    }
                    if (mContactsGroupList.size() == 0) {
                        mAdView.setVisibility(View.GONE);
                    }

                    // Posted so that the reload runs after the current handling of the tap
                    // finishes.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Get Group Name
                            setCurrentGroup(mContactsGroup);
                            setUp(Globals.ABC);
                        }
                    }, 0);
                    
                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;
            default:
                // Do nothing
        }

        // Returning false leaves the tapped item unselected, so neither the label nor the button
        // shows as chosen.
        return false;
    };


    /**
     * Handles the group undo bar. Each contact in Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP goes
     * back into the current group, which the delete step set to the deleted group, and its picture
     * is copied back. The backup folder is deleted now and again after a delay, the shared list is
     * cleared so a second tap restores nothing, and the list is reloaded.
     */
    private final NavigationBarView.OnItemSelectedListener mNavigationUndoContactsGroupMenuListener = item -> {
        switch (item.getItemId()) {
            case R.id.navigation_undo_btn:
                int size = Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.size();
                for (int i = 0; i < size; i++) {

                    mMainAdapter.addContactToContactsGroupList(Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i), getCurrentGroup());

                    Utils.addContactPictureFileToRootFolder(mContext, Utils.getContactPictureBackUpRootFolderFileById(mContext, Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId()));

                    Utils.deleteContactPictureFileFromBackupRootFolderByID(mContext, Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());

                }

                Utils.deleteContactPictureBackUpRootFolder(mContext);
 

                navigationViewGone(0);
                // The banner is looked up as adViewGroupsBanner and skipped when findViewById
                // returns null.
                mAdView = findViewById(R.id.adViewGroupsBanner);
                if (mAdView != null) {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    if (Utils.isNetworkAvailable(mContext)) {
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.loadAd(adRequest);
                    } else {
                        mAdView.setVisibility(View.GONE);
                    }
                }
 
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.deleteContactPictureBackUpRootFolder(mContext);
                    }
                }, Globals.SPLASH_TIME_2);
                
                Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.clear();
                setUpOnCreate();
                break;
            default:
                // Do nothing
        }
        return false;
    };


    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

        }
    }


    /**
     * The current group lives in preferences, so it survives restarts of this activity; that is
     * how the restart, the menu and the group strip hand the group to the next load.
     */
    private String getCurrentGroup() {
        return getPreferences().getCurrentGroupName();
    }

    private String getDefaultGroup() {
        return getPreferences().getDefaultGroupName();
    }

    /**
     * Also invalidates the menu, because onPrepareOptionsMenu depends on the current group.
     */
    private void setCurrentGroup(String contactGroupName) {
        getPreferences().setCurrentGroupName(contactGroupName);
        invalidateOptionsMenu();

    }

    private void setDefaultGroup(ContactsGroup contactGroup) {
        getPreferences().setAsDefaultGroupName(contactGroup.getGroupName());

    }

    /**
     * Runs only on the first start. It creates the default group with a fixed id, the stock group
     * picture and an empty image path, makes it both default and current, inserts it through
     * mMainAdapter and records the first-run flag so this never runs again. mMainAdapter and prefs
     * must be set before it is called.
     */
    private void initDefaultGroup() {
        if (!mIsPreviouslyStarted) {

            String mGroupName = this.getResources().getString(R.string.default_contacts_group);
            Bitmap mContactGroupPhoto = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100);
            String mImagePath = "";

            ContactsGroup contactsGroup = new ContactsGroup(99999L, mGroupName, mContactGroupPhoto, mImagePath);

            setDefaultGroup(contactsGroup);
            setCurrentGroup(mGroupName);
            mMainAdapter.insertFirstGroup(contactsGroup);


            // apply writes asynchronously, which is enough because the flag only matters for later
            // launches.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
            editor.apply();

        }
    }


    private void emptyViewVisible() {
        mLLEmpty.setVisibility(View.VISIBLE);
    }

    private void emptyViewGone() {
        mLLEmpty.setVisibility(View.GONE);
    }

    /**
     * A full reload for the current group: fetch its contacts, colour the action bar, set the
     * title and subtitle, sort with order 0 and show the list. It differs from setUp() only in
     * also invalidating the menu, so items hidden for an empty group are updated.
     */
    private void setUpOnCreate() {
        
        String groupName = getCurrentGroup();
        mContactsGroupList = getContactsGroupList(groupName);

        ColorDrawable color = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        } else {
            color = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(color);
        Utils.setListTitle(this, " " + groupName);

        if (getDefaultGroup().equalsIgnoreCase(groupName)) {
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.the_default_group));
        } else {
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.contact_group));
        }
        // Order 0 sorts A to Z unless it equals Globals.ZA, since the last branch of sortListByABC
        // is also ascending.
        sortListByABC(0);
        showContactsList();
        invalidateOptionsMenu();
    }

    /**
     * The same reload as setUpOnCreate without refreshing the menu; used after adding or editing a
     * contact.
     */
    private void setUp() {
        
        String groupName = getCurrentGroup();
        mContactsGroupList = getContactsGroupList(groupName);
        

        ColorDrawable color = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        } else {
            color = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(color);
        Utils.setListTitle(this, " " + groupName);

        if (getDefaultGroup().equalsIgnoreCase(groupName)) {
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.the_default_group));
        } else {
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.contact_group));
        }
        sortListByABC(0);
        showContactsList();
        
    }

    /**
     * Needs mMainAdapter, which onCreate creates only when a permission flag is set.
     */
    private ArrayList<Contact> getContactsGroupList(String contactsGroup) {
        return mMainAdapter.getContactsByGroupName(mContext, contactsGroup);
    }

    /**
     * Shows the grid with mContactsInRow columns when the group has contacts, or the empty message
     * otherwise. In both cases a new MainFragmentAdapter replaces the old one, so stale tiles
     * disappear.
     */
    private void showContactsList() {
        if (mContactsGroupList.size() > 0) {
            emptyViewGone();
            //init grid layout manager
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, mContactsInRow);
            mRecyclerView.setLayoutManager(mGridLayoutManager);

            mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            // The layout manager keeps this target until the next layout, so it takes effect once
            // the adapter below is set.
            mRecyclerView.scrollToPosition(mPosition);

        } else {
            emptyViewVisible();
            mTvEmpty.setText(getResources().getString(R.string.no_contacts_in_group));
        }


        // Create adapter instance
        mRecyclerView.setAdapter(
                new MainFragmentAdapter(
                        mContactsGroupList,
                        mActivity,
                        mContext,
                        mOnListFragmentInteraction,
                        Globals.INSERT_VIEW_GONE
                )
        );
        
    }


    /**
     * @param sortBY Sort the list
     */

    private void setUp(int sortBY) {

        //Get all Contacts in a current group
        String groupName = getCurrentGroup();

        // The same reload as setUp(), but sorted by sortBY and with the grid and the empty view
        // handled here; the sort toggle and the group strip pass Globals.ABC so the chosen order
        // is kept.
        mContactsGroupList = getContactsGroupList(groupName);
        

        ColorDrawable color = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        } else {
            color = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(color);
        Utils.setListTitle(this, " " + groupName);

        if (getDefaultGroup().equalsIgnoreCase(groupName)) {
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.the_default_group));
        } else {
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.contact_group));
        }
        sortListByABC(sortBY);
        if (mContactsGroupList.size() > 0) {
            emptyViewGone();

            //init grid layout manager
            GridLayoutManager mGridLayoutManager;
            mGridLayoutManager = new GridLayoutManager(this, mContactsInRow);
            mRecyclerView.setLayoutManager(mGridLayoutManager);

            mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.scrollToPosition(mPosition);

        } else {
            emptyViewVisible();
            mTvEmpty.setText(getResources().getString(R.string.no_contacts_in_group));
        }
        // Create adapter instance
        mRecyclerView.setAdapter(
                new MainFragmentAdapter(
                        mContactsGroupList,
                        mActivity,
                        mContext,
                        mOnListFragmentInteraction,
                        Globals.INSERT_VIEW_GONE
                )
        );

    }

    /**
     * Sorts mContactsGroupList in place by name with String.compareTo, which compares UTF-16 code
     * units and is therefore case-sensitive: "Bob" sorts before "alice". Globals.ZA reverses the
     * order, while Globals.AZ and any other value give ascending order. A null name throws
     * NullPointerException.
     */
    private void sortListByABC(int sortBY) {
        if (sortBY == Globals.AZ) {
            Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                @Override
                public int compare(Contact c1, Contact c2) {
                    return c1.getContactName().compareTo(c2.getContactName());
                }
            });
        } else if (sortBY == Globals.ZA) {
            Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                @Override
                public int compare(Contact c1, Contact c2) {
                    return c2.getContactName().compareTo(c1.getContactName());
                }
            });
        } else {
            Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                @Override
                public int compare(Contact c1, Contact c2) {
                    return c1.getContactName().compareTo(c2.getContactName());
                }
            });
        }
    }

    /**
     * Shows a list the caller already holds, sorting that same list in place with order 0; unlike
     * the other setUp variants it does not reload from storage or set the empty-list text.
     */
    private void setUp(ArrayList<Contact> contactsGroupList) {
        // updated list
        this.mContactsGroupList = contactsGroupList;

        // sort by ABC (mContactsGroupList is updated)
        sortListByABC(0);

        if (mContactsGroupList.size() > 0) {

            emptyViewGone();

            //init grid layout manager, Recycler view, and our adapter
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, mContactsInRow);
            mRecyclerView.setLayoutManager(mGridLayoutManager);

            mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            mRecyclerView.scrollToPosition(mPosition);

        } else {
            emptyViewVisible();
        }
        // Create adapter instance
        mRecyclerView.setAdapter(
                new MainFragmentAdapter(
                        mContactsGroupList,
                        mActivity,
                        mContext,
                        mOnListFragmentInteraction,
                        Globals.INSERT_VIEW_GONE
                )
        );
    }


    private void initMainAdapter() {
        mMainAdapter = new MainAdapter(null, this);
    }


    /**
     * Entry point for tile events from MainFragmentAdapter. It stores the contact and the position
     * first, because the SMS and e-mail branches read mSelectedContact and the list rebuilds
     * scroll to mPosition; the flag then picks the action.
     */
    @Override
    public void onListFragmentInteraction(Contact item, int flag, int position) {

        this.mSelectedContact = item;
        mPosition = position;

        // Flags: 30 calls, 31 opens an SMS to the number, 32 sends an e-mail, 35 calls, 36 and 37
        // edit, and 38 moves the contact to another group.
        if (flag == Globals.FLAG_PERMISSION_CALL) {

            try {

                // An empty number skips the call.
                if (!item.getContactPhoneNumber().equalsIgnoreCase("")) {
                    goToCallActivity(item.getContactPhoneNumber());
                }

            } catch (SecurityException e) {
                e.getStackTrace();
            }

        } else if (flag == Globals.FLAG_PERMISSION_SMS) {

            try {

                if (!item.getContactPhoneNumber().equalsIgnoreCase("")) {
                    goToSmsActivity();
                }

            } catch (SecurityException e) {
                e.getStackTrace();
            }

        } else if (flag == Globals.FLAG_PERMISSION_EMAIL) {

            // The message/rfc822 type marks this as an e-mail for the chooser; the recipient is
            // the contact's address, and the subject and body start empty.
            final Intent emailClient = new Intent(Intent.ACTION_SEND);

            emailClient.putExtra(Intent.EXTRA_EMAIL, new String[]{mSelectedContact.getContactEmail()});
            emailClient.putExtra(Intent.EXTRA_SUBJECT, "");
            emailClient.putExtra(Intent.EXTRA_TEXT, "");
            emailClient.setType("message/rfc822");
            startActivity(Intent.createChooser(emailClient, getResources().getString(R.string.choose_email_client)));

        } else if (flag == Globals.FLAG_MOVE) {
            moveContact(item, position);
        } else if (flag == Globals.FLAG_DELETE) {
            editContact(item, position);
        } else if (flag == Globals.FLAG_EDIT) {
            editContact(item, position);
        } else if (flag == Globals.FLAG_MAIN_ITEM_CLICK) {
            try {
                goToCallActivity(item.getContactPhoneNumber());
            } catch (SecurityException e) {
                e.getStackTrace();
            }
        }

    }

    @Override
    public void onContactGroupsListFragmentInteraction(ContactsGroup item, int flag, int position) {
        this.mSelectedContactGroup = item;
    }

    /**
     * Calls mSelectedContact's number; any exception, including SecurityException without
     * CALL_PHONE, is printed and the call is skipped.
     */
    private void goToCallActivity() {

        try {
            Intent callActivity = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mSelectedContact.getContactPhoneNumber()));
            int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);

            startActivity(callActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE; without it startActivity throws
     * SecurityException, which every caller here catches.
     */
    private void goToCallActivity(String contactPhone) {

        Intent callActivity = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactPhone));
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);

        startActivity(callActivity);
    }

    /**
     * Opens a messaging app for the selected contact's number through an sms: URI.
     */
    private void goToSmsActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + mSelectedContact.getContactPhoneNumber()));
        startActivity(intent);
    }

    /**
     * Shares empty plain text through a chooser whose title is the given number.
     */
    private void goToSmsActivity(String contactPhone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, contactPhone));
    }


    /**
     * Passing the lifecycle on to the AdView pauses and resumes its work together with the screen.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {

            mAdView.resume();
            // Keeps the banner hidden while the group has no contacts, even after resuming.
            if (mContactsGroupList.size() == 0) {
                mAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * A permission that is already granted sets its flag to 1 at once. A denied one joins
     * mPermissionsToAsk, and only the first entry starts a request: with READ_CONTACTS and
     * CALL_PHONE denied, the queue holds 1001 and then 1005, so 1001 is asked now and 1005 after
     * its answer. Queueing a permission that is already waiting keeps its place and the queue's
     * size, so no second request starts.
     */
    public void checkPermission(String permission, int requestCode) {

        int state = ContextCompat.checkSelfPermission(mActivity, permission);

        // Not yet granted: it is queued and asked when no other request is open, and the flag
        // stays as it is until onRequestPermissionsResult.
        if (state == PackageManager.PERMISSION_DENIED) {
            mPermissionsToAsk.put(permission, requestCode);
            if (mPermissionsToAsk.size() == 1) {
                ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
            }

        } else {
            if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                HAVE_PERMISSION_CODE_READ_CONTACTS = 1;
            }
            if (permission.equals(Manifest.permission.CAMERA)) {
                HAVE_PERMISSION_CODE_CAMERA = 1;
            }
            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1;
            }
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 1;
            }
            if (permission.equals(Manifest.permission.CALL_PHONE)) {
                HAVE_PERMISSION_CODE_CALL_PHONE = 1;
            }
            if (permission.equals(Manifest.permission.INTERNET)) {
                HAVE_PERMISSION_CODE_INTERNET = 1;
            }


        }

    }

    private void askForPermission(String permission, Integer requestCode) {

        int permissionStatus = ContextCompat.checkSelfPermission(this,
                permission);

        if (mActivity != null && ContextCompat.checkSelfPermission(mActivity,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    permission)) {

                ActivityCompat.requestPermissions(mActivity,
                        new String[]{permission},
                        requestCode);

            } else {

                ActivityCompat.requestPermissions(mActivity,
                        new String[]{permission},
                        requestCode);
            }
        } else {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{permission},
                    requestCode);
        }
    }

    /**
     * From API 23, each of the six permissions goes through checkPermission in this order, which
     * is also the order in which they are asked; earlier versions grant permissions at install, so
     * every flag is set to 1.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            checkPermission(Manifest.permission.READ_CONTACTS, PERMISSION_CODE_READ_CONTACTS);
            checkPermission(Manifest.permission.CAMERA, PERMISSION_CODE_CAMERA);
            checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_CODE_READ_EXTERNAL_STORAGE);
            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_CODE_WRITE_EXTERNAL_STORAGE);
            checkPermission(Manifest.permission.CALL_PHONE, PERMISSION_CODE_CALL_PHONE);
            checkPermission(Manifest.permission.INTERNET, PERMISSION_CODE_INTERNET);

        } else {

            HAVE_PERMISSION_CODE_READ_CONTACTS = 1;
            HAVE_PERMISSION_CODE_CAMERA = 1;
            HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1;
            HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 1;
            HAVE_PERMISSION_CODE_CALL_PHONE = 1;
            HAVE_PERMISSION_CODE_INTERNET = 1;
        }

    }

    /**
     * Sets the flag for the answered code to 1 on a grant, and to 0 with a toast on a denial; an
     * empty result array, as when a request is interrupted, counts as a denial. The storage codes
     * change no flag here but still move the queue on below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                HAVE_PERMISSION_CODE_READ_CONTACTS = 1;
            } else {
                HAVE_PERMISSION_CODE_READ_CONTACTS = 0;
                Toast.makeText(getBaseContext(), getResources().getString(R.string.read_contacts_need_permission), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PERMISSION_CODE_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                HAVE_PERMISSION_CODE_CAMERA = 1;
            } else {
                HAVE_PERMISSION_CODE_CAMERA = 0;
                Toast.makeText(getBaseContext(), getResources().getString(R.string.camera_need_permission), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PERMISSION_CODE_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                HAVE_PERMISSION_CODE_CALL_PHONE = 1;
            } else {
                HAVE_PERMISSION_CODE_CALL_PHONE = 0;
                Toast.makeText(getBaseContext(), getResources().getString(R.string.call_need_permission), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PERMISSION_CODE_INTERNET) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                HAVE_PERMISSION_CODE_INTERNET = 1;
            } else {
                HAVE_PERMISSION_CODE_INTERNET = 0;
                Toast.makeText(getBaseContext(), getResources().getString(R.string.internet_need_permission), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            int result = grantResults[0];
        }
        // The answered permission leaves the queue, and the next one waiting is asked.
        if (mPermissionsToAsk.values().remove(requestCode) && !mPermissionsToAsk.isEmpty()) {
            // A result for a code that is not in the queue starts nothing, since the removal above
            // fails first.
            Map.Entry<String, Integer> next = mPermissionsToAsk.entrySet().iterator().next();
            ActivityCompat.requestPermissions(mActivity, new String[]{next.getKey()}, next.getValue());
        }
    }


    /**
     * RE-TRY runs checkPermissions again, which sets the flags of permissions now granted and
     * queues the rest.
     */
    private void alertView() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Permission Denied")
                .setInverseBackgroundForced(true)
                .setMessage("Without those permission the app is unable to save your profile. App needs to save profile image in your external storage and also need to get profile image from camera or external storage." +
                        "Are you sure you want to deny this permission?")
                .setNegativeButton("I'M SURE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        checkPermissions();
                    }
                }).show();
    }


    private SharedPreferences prefs;
    /**
     * Applies the background chosen in preferences to the list container and the base background
     * to the head; both views must already have been found in onCreate.
     */
    private void setCustomBackground() {
        Resources mResources = getResources();

        Drawable drawableBG = Utils.getCustomBackground(mResources, getPreferences());
        //Get current layout
        mLinearLayout.setBackground(drawableBG);

        Drawable drawableHead = Utils.getBaseBackground(mResources, getPreferences());
        //Get current layout head
        mLinearLayoutHead.setBackground(drawableHead);

    }

    // Returns the MIME type of the content, or the URI path when it cannot be queried
    private String getRealPathFromURI(Uri contentUri) {
        String path = null;
        String[] proj = {MediaStore.MediaColumns.MIME_TYPE};
        // The finally block closes the cursor even when reading the MIME type throws; anything
        // thrown reaches loadImageFromStorageOperations, whose catch swallows it.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(proj[0]);
                path = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Loads the picture at path as a drawable for whichever dialog image views are set. An
     * intrinsic width of -1, which a Drawable reports when it has no intrinsic size, shows the
     * placeholder; otherwise the drawable becomes the view's background and the image bitmap is
     * cleared so that it shows through.
     */
    private void setContactPicturePath(String path) {

        Drawable drawable = Utils.getContactPictureDrawable(getResources(), path);


        if (ivAddContactDialog != null) {
            ivAddContactDialog.setImageBitmap(null);

            if (drawable.getIntrinsicWidth() == -1) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                ivAddContactDialog.setImageBitmap(bitmap);
            } else {
                ivAddContactDialog.setBackground(drawable);
            }

        }
        if (_ivNewEditedContact != null) {
            _ivNewEditedContact.setImageBitmap(null);
            if (drawable.getIntrinsicWidth() == -1) {

                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                _ivNewEditedContact.setImageBitmap(bitmap);
            } else {
                _ivNewEditedContact.setBackground(drawable);
            }
        }
    }


    /**
     * Stores a new background picture path, applies it to the container and reloads the list in
     * the current order.
     */
    private void setPicturePath(String picturePath) {

        getPreferences().setBackgroundPicturePath(picturePath);
    
        Drawable drawable = Utils.getCustomBackground(getResources(), getPreferences());
        mLinearLayout.setBackground(drawable);

        setUp(Globals.ABC);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();


        if (mIsPermissions) {

            ActivityCompat.checkSelfPermission(this, permissionsRequired[0]);

        }
    }


    private static final int CAMERA_REQUEST = 1001;

}
