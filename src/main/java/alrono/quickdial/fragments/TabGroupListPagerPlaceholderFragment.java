/*
 * Shows one contact group as a grid page of a tabbed pager, choosing the group by the tab index
 * given to newInstance. onViewCreated stores the display width, applies backgrounds and checks
 * runtime permissions. When any permission flag is set, it creates the default group on first
 * start and loads the page: contacts are read, sorted by name on a worker thread and bound to a
 * MainFragmentAdapter on the main thread. Item actions from that adapter come back to
 * onListFragmentInteraction, which calls, messages, emails, moves or opens the edit dialog. The
 * add and edit dialogs share the gallery result fields and save through MainAdapter before
 * reloading. The options menu can delete every contact of the group, keeping a backup in Globals
 * that the bottom bar's undo entry restores while the bar is shown.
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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.ContactActivity;
import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.SettingsActivity;
import alrono.quickdial.activities_app.TabGroupListActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.adapters.MainFragmentAdapter;
import alrono.quickdial.fragments.dialogs.ContactMoveGroup;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.PermissionCodes;
import alrono.quickdial.utils.Utils;

/**
 * Implements three listener interfaces, so one object answers taps on the floating button
 * (onClick), touches (onTouch) and item actions from the grid adapter (onListFragmentInteraction).
 * Most state lives in instance fields shared by the add dialog, the edit dialog and the gallery
 * result callback. That callback writes to every dialog image view still referenced, not only to
 * the dialog that opened the picker.
 */
public class TabGroupListPagerPlaceholderFragment extends Fragment implements
        View.OnTouchListener,
        View.OnClickListener,
        MainFragmentAdapter.OnListFragmentInteractionListener {

    /**
     * Tab position read from the "section_number" argument. setUpOnCreate uses it as an index into
     * MainAdapter.getGroupsList, so tab 0 shows the first group returned. It stays 0 when the
     * fragment has no arguments.
     */
    int mIndex;
    public AdView mAdView;

    /**
     * Values typed in the edit dialog. The text watchers and the OK button fill the name, phone
     * and email, and all three are reset to empty strings after a save. The photo field holds the
     * URL the edited contact had when the dialog opened, and that URL is written back unless a new
     * picture is saved.
     */
    String _NewEditedContactName;
    String _NewEditedContactPhone;
    String _NewEditedContactEmail;
    String _NewEditedContactPhoto;

    private LinearLayout mLLEmpty;
    private TextView mTvEmpty;
    private TextView mTVfab;
    private FloatingActionButton mFloatingActionButton;
    private FrameLayout mFabFrame;
    private BottomNavigationView mNavigation;

    private Activity mActivity;
    /**
     * Last contact handed to onListFragmentInteraction. The no-argument goToSmsActivity reads its
     * phone number from here.
     */
    private Contact mSelectedContact;
    /**
     * Passed to each MainFragmentAdapter built in showContactsList, so taps on grid items come
     * back to onListFragmentInteraction of this same instance.
     */
    private final MainFragmentAdapter.OnListFragmentInteractionListener mOnListFragmentInteraction = this;
    /**
     * Fresh copy of the contact being edited. editContact fills it from the original, and the OK
     * button overwrites its fields before MainAdapter.editContact stores it.
     */
    Contact _NewEditedContact;

    private Button mBtnABC;

    /**
     * The floating-button branch of onClick shows its dialog only while this is true.
     */
    boolean isPermissions = false;

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Duration in seconds handed to the tip timers, which multiply it by 1000 to get milliseconds.
     */
    int seconds = 0;

    /**
     * Data access helper for groups and contacts. It is built by initMainAdapter only in the
     * permission branch of onViewCreated, and editContact replaces it. It is not the
     * RecyclerView's adapter, which is a MainFragmentAdapter built on each reload.
     */
    private MainAdapter mMainAdapter;

    private SharedPreferences prefs;
    /**
     * Snapshot of the first-start flag taken in initViews. initDefaultGroup creates the default
     * group only while it is false.
     */
    boolean mIsPreviouslyStarted;

    /**
     * Contacts shown on this page. Each reload replaces it, and so does the show-all menu item.
     * Its size decides the empty view, the visibility of the delete menu item and whether the ad
     * banner is hidden.
     */
    public ArrayList<Contact> mContactsGroupList = new ArrayList<>();

    public RecyclerView mRecyclerView;

    public LinearLayout mLinearLayout;
    public LinearLayout mLinearLayoutHead;

    /**
     * Grid column count, read from preferences once in initViews and used for every
     * GridLayoutManager this page builds.
     */
    private int mContactsInRow;

    /**
     * Spacing for the grid. showContactsList removes it before adding it, so repeated reloads keep
     * a single copy on the RecyclerView.
     */
    public TabGroupListActivity.GridSpacingItemDecoration mGridSpacingItemDecoration;

    /**
     * Static, so all instances of this fragment share it. It starts at -1 and is then set to the
     * position of the last contact acted on; showContactsList scrolls there after each reload.
     */
    public static int mPosition = -1;

    /**
     * Image view of the add dialog. It stays set after the dialog closes, and the gallery callback
     * and setContactPicturePath update it whenever it is non-null.
     */
    ImageView ivAddContactDialog;

    /**
     * Image view of the edit dialog, assigned by editContact. The gallery callback and
     * setContactPicturePath also update it whenever it is non-null.
     */
    ImageView _ivNewEditedContact;

    /**
     * Set true by the gallery callback when the picked item's type matches an entry of
     * Globals.TYPE_AVAILABLE, and set false when an add or edit dialog opens. The save buttons
     * copy a picture only while it is true.
     */
    boolean isValid = false;

    /**
     * Holds what getRealPathFromURI returns: the mime_type column of the picked content, or the
     * URI path when the query gives no cursor. realPathArr is that string split on "/".
     * "image/jpeg" gives ["image", "jpeg"], length 2, while "/storage/pics/a.jpg" gives ["",
     * "storage", "pics", "a.jpg"], length 4. The save buttons choose how to copy the picture from
     * that length.
     */
    String realPath;
    String[] realPathArr;
    Uri uri;

    /**
     * Contact built by the add dialog. Its id is fixed when the dialog opens, before any field is
     * typed.
     */
    Contact newContact;

    Context mContext;

    /**
     * Keeps the tab index in the argument bundle rather than in a field, so onCreate can read it
     * back when the system re-creates the fragment from its arguments.
     */
    public static TabGroupListPagerPlaceholderFragment newInstance(int index) {
        TabGroupListPagerPlaceholderFragment fragment = new TabGroupListPagerPlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework would not call onCreateOptionsMenu and onOptionsItemSelected
        // on this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mIndex = getArguments().getInt(ARG_SECTION_NUMBER);
        }

        // Assigned again in initViews. Code that runs before the view exists uses the value set
        // here.
        mContext = getContext();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to its container itself.
        return inflater.inflate(R.layout.fragment_tab_group_list_pager_placeholder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // This must run first, because every step below reads the view fields and mActivity that
        // it assigns.
        initViews( view );

        // get display width
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            try {
                // Posted with zero delay, so it runs on the main thread after onViewCreated
                // returns. Any exception is swallowed, and the stored width then keeps its
                // previous value.
                int displayWidth=  Utils.getDisplayWidth(mActivity);
                getPreferences().setDisplayWidth(displayWidth);

            } catch (Exception ex){
                ex.getStackTrace();
            }
        }, 0L);

        // set custom background
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            try {
                // Applied in a later main-thread message, like the width above, so a failure here
                // leaves the default background without stopping the rest of setup.
                setCustomBackground();
            } catch (Exception ex){
                ex.getStackTrace();
            }
        }, 0L);

        // Granted permissions set their PermissionCodes flags before this returns. Denied ones are
        // requested through the activity, whose answer arrives later, so the flags checked below
        // reflect only what was already granted.
        checkPermissions();

            // True as soon as any single flag is 1; a device that granted only CAMERA, for
            // example, still takes the full setup path. The flags are static and this file only
            // ever sets them to 1, so a grant seen earlier in the process keeps counting.
            boolean havePermissions = PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS == 1
                    || PermissionCodes.HAVE_PERMISSION_CODE_CAMERA == 1
                    || PermissionCodes.HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE == 1
                    || PermissionCodes.HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE == 1
                    || PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE == 1
                    || PermissionCodes.HAVE_PERMISSION_CODE_INTERNET == 1;

            // Everything that needs mMainAdapter sits inside this branch. Without any flag the
            // adapter stays null, no list is loaded and the floating button keeps the onClick
            // handler from initViews.
            if(havePermissions){

                seconds= 3;

                mFloatingActionButton.setVisibility(View.VISIBLE);

                // The "add from contacts" button follows the READ_CONTACTS flag, read when the
                // dialog opens.
                // This replaces the listener set in initViews. While this branch runs, FAB taps
                // come here and not to onClick.
                mFloatingActionButton.setOnClickListener(view1 -> {

                    // Both buttons of this chooser dialog dismiss it before starting their own
                    // flow, so only one dialog is on screen at a time.
                    View mDialogView = getLayoutInflater().inflate(R.layout.dialog_fragment_add_new_contact, null);
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
                    mBuilder.setView(mDialogView);
                    final AlertDialog dialog = mBuilder.create();
                    dialog.show();

                    Button buttonDialogAddFromListContacts = mDialogView.findViewById(R.id.btnAddFromListContacts);
                    Button buttonAddContactManually = mDialogView.findViewById(R.id.btnAddContactManually);

                    if(PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS == 1){
                        buttonDialogAddFromListContacts.setVisibility(View.VISIBLE);
                    } else {
                        buttonDialogAddFromListContacts.setVisibility(View.GONE);
                    }

                    buttonDialogAddFromListContacts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            goToContactActivity();
                        }
                    });

                    buttonAddContactManually.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            addContact();
                        }
                    });
                });

                mRecyclerView.setScrollbarFadingEnabled(true);
                // Each new view starts in A to Z order, and the button shows the Z to A icon, the
                // order a tap switches to.
                Globals.ABC = Globals.AZ;
                mBtnABC.setBackgroundResource(R.mipmap.ic_za_100);

                // Toggles Globals.ABC between 50 and 51 and reloads with the new order.
                mBtnABC.setOnClickListener((View view1) -> {
                    // Only the two known values toggle. Any other value in Globals.ABC leaves the
                    // order and the icon unchanged. setUp(int) reloads the current group from
                    // storage before sorting, so the toggle also picks up changes.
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
                // The order matters here. initDefaultGroup and setUpOnCreate both call
                // mMainAdapter, so it must exist first, and the default group must be inserted
                // before setUpOnCreate looks up the group list by mIndex.
                initMainAdapter();
                initDefaultGroup();

                // Collapses the bottom bar at once. It is expanded only to offer undo after a
                // group's contacts are deleted.
                navigationViewGone(0);
                // load list
                setUpOnCreate();

            } else {
                // no permission - request again
                checkPermissions();
            }

        // FAB Text Tip Management
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            // Both tip timers start at almost the same moment. This one ends after 1 × 1000 = 1000
            // ms and shows the tip text; the one below ends after 3 × 1000 = 3000 ms and hides it.
            // The tip is therefore visible from about one to three seconds after the view is
            // created.
            try {
                seconds= 1;
                showFabTextTip(seconds);
            } catch (Exception ex){
                ex.getStackTrace();
            }
        }, 0L);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            try {
                seconds= 3;
                closeFabTextTip(seconds);
            } catch (Exception ex){
                ex.getStackTrace();
            }
        }, 0L);

        // INITIALIZE BANNER
        mAdView = (AdView) view.findViewById(R.id.adViewGroupListBanner);
        // The banner is loaded only when a network is available. With no network it is hidden and
        // no request is made.
        AdRequest adRequest = new AdRequest.Builder().build();

        if (Utils.isNetworkAvailable(mContext)){
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // setUpOnCreate assigns the list synchronously before its worker sorts it, so this size is
        // already the page's contact count. An empty page hides the banner even though a load may
        // have started. When the permission branch did not run, the list is still empty and the
        // banner is hidden as well.
        if(mContactsGroupList.size() == 0) {
            mAdView.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        // Do not forget initialize mActivity
        mActivity = getActivity();
        mContext = getContext();

        mFabFrame = (FrameLayout) view.findViewById(R.id.fabFrame);
        mTVfab = (TextView) view.findViewById(R.id.tVfabAddContacts);
        mTVfab.setText(getResources().getString(R.string.add_contacts));
        mLinearLayoutHead = (LinearLayout) view.findViewById(R.id.head);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.container);
        mRecyclerView = view.findViewById(R.id.list);
        mLLEmpty = (LinearLayout) view.findViewById(R.id.llEmptyList);

        mTvEmpty = (TextView) view.findViewById(R.id.tvEmptyList1);

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Read once per view creation. initDefaultGroup tests this snapshot, not the live
        // preference.
        mIsPreviouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);

        //set views count

        mContactsInRow =  getPreferences().getContactsInRowNum();

        mGridSpacingItemDecoration = new TabGroupListActivity.GridSpacingItemDecoration(2, 2, true);

        mNavigation = (BottomNavigationView) view.findViewById(R.id.navigation_start);
        mBtnABC =(Button)view.findViewById(R.id.btnABC);

        //FAB
        mFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.fabAddContacts);
        // Default handler for the floating button. onViewCreated replaces it with its own lambda
        // when any permission flag is set.
        mFloatingActionButton.setOnClickListener(this);

    }

    private void initMainAdapter(){
        // Every MainAdapter in this file is built with a null first argument and used only for its
        // data methods.
        mMainAdapter = new MainAdapter( null, mContext);
    }

    private void initDefaultGroup() {
        // Runs only while the stored flag is false. The flag becomes true after the insert below,
        // so later view creations skip this.
        if (!mIsPreviouslyStarted) {
            ContactsGroup contactsGroup;

            String defaultTagName = getResources().getString(R.string.default_contacts_group);
            Bitmap contactGroupBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.mipmap.ic_contact_groups_filled_100);

            // Fixed id given to the default group. No other group in this file is created with an
            // explicit id.
            long defaultTagTd = 99999L;

            contactsGroup = new ContactsGroup(defaultTagTd, defaultTagName,contactGroupBitmap, "");
            // set value to SPREF for default group
            setDefaultGroup(contactsGroup);
            // set current group
            setCurrentGroup(defaultTagName);

            // The flag is written only after the insert, so if any step above throws, the flag
            // stays false and the next start tries again. apply writes the preference
            // asynchronously.
            mMainAdapter.insertFirstGroup(contactsGroup);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
            editor.apply();
        }
    }

    private void setDefaultGroup(ContactsGroup contactsGroup) {
        // Only the group's name is stored as the default, not its id or icon.
        getPreferences().setAsDefaultGroupName(contactsGroup.getGroupName());
    }

    /**
     * Hide barNavigation
     */
    private void navigationViewGone(int delayMillis) {

        // Does nothing when the layout has no navigation bar view.
        if (mNavigation != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                try {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0);
                    // The bar is collapsed to zero height instead of GONE, so it stays in the
                    // layout and can be expanded again. delayMillis is the delay in ms: 0 here,
                    // Globals.SPLASH_TIME after an undo prompt.
                    mNavigation.setLayoutParams(params);
                    // Rebuilds the options menu so its visible items match the current list and
                    // group.
                    mActivity.invalidateOptionsMenu();
                } catch (Exception ex){
                    ex.getStackTrace();
                }
            }, delayMillis);
        }
    }

    private void emptyViewGone(){
        mLLEmpty.setVisibility(View.GONE);
    }

    private void emptyViewVisible(){
        mLLEmpty.setVisibility(View.VISIBLE);
    }

    private GetPreferences getPreferences() {
        // A new GetPreferences is built on every call with the current Context and Resources. No
        // instance is cached between calls.
        return new GetPreferences(mContext, getResources());
    }

    private void setCustomBackground() {
        // change background
        Drawable mLayoutBackgroundDrawable;
        Drawable mHeadLayoutBackgroundDrawable;

        // The page body and the header get separate drawables: the body uses the custom-background
        // setting and the header the base background, both resolved through the stored
        // preferences.
        mLayoutBackgroundDrawable = Utils.getCustomBackground(getResources(), getPreferences());
        mLinearLayout.setBackground(mLayoutBackgroundDrawable);

        mHeadLayoutBackgroundDrawable = Utils.getBaseBackground(getResources(), getPreferences());
        mLinearLayoutHead.setBackground(mHeadLayoutBackgroundDrawable);
    }


    /**
     * FAB TIP TEXT Management
     */
    private void showFabTextTip(int durationSeconds) {
        // The duration is 1000 ms times durationSeconds, so 1 gives 1000 ms and 3 gives 3000 ms.
        // The long literal keeps the product in long arithmetic.
        new CountDownTimer(1000L * durationSeconds, 5000L) {
            // The first tick comes as soon as the timer starts. With a 5000 ms interval and a 1000
            // or 3000 ms duration, no later tick arrives before onFinish, so this sets the label
            // text once.
            @Override
            public void onTick(long millisUntilFinished) {

                if (mTVfab != null)
                    mTVfab.setText(mContext.getResources().getString(R.string.add_contacts));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the frame's background is cleared and the tip text is
                // revealed.
                if (mFabFrame != null) mFabFrame.setBackground(null);
                if (mTVfab != null)
                    mTVfab.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    /**
     * FAB TIP TEXT Management
     */
    private void closeFabTextTip(int durationSeconds) {
        // Same timing as showFabTextTip: 1000 ms per unit of durationSeconds, so 3 gives 3000 ms.
        // Here onFinish hides the tip text instead of showing it.
        new CountDownTimer(1000L * durationSeconds, 5000L) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (mTVfab != null)
                    mTVfab.setText(mContext.getResources().getString(R.string.add_contacts));
            }

            @Override
            public void onFinish() {

                if (mFabFrame != null) mFabFrame.setBackground(null);

                if (mTVfab != null)
                    mTVfab.setVisibility(View.GONE);
            }

        }.start();
    }

    private ArrayList<Contact> getContactsGroupList(String groupName){
        // Reads the contacts of the named group from storage through mMainAdapter. The setUp
        // variants call it on their worker thread.
        return mMainAdapter.getContactsByGroupName(mContext, groupName);
    }

    // Show list
    private void showContactsList() {

        GridLayoutManager layoutManager;

        // Runs on the main thread, posted by the setUp variants after the list is loaded and
        // sorted. A non-empty list gets a fresh grid layout manager with mContactsInRow columns,
        // while an empty one shows the empty-group message instead. In both cases a new
        // MainFragmentAdapter wraps the current list.
        if(mContactsGroupList.size() > 0) {
            emptyViewGone();

            layoutManager = new GridLayoutManager(mActivity, mContactsInRow);

            mRecyclerView.setLayoutManager(layoutManager);
            // Removing first keeps a single decoration. Adding on every reload without the removal
            // would stack the spacing.
            mRecyclerView.removeItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Returns to the last contact acted on, so a reload after an edit does not jump to the
            // top.
            mRecyclerView.scrollToPosition(mPosition);

        } else {
            emptyViewVisible();
            mTvEmpty.setText(getResources().getString(R.string.no_contacts_in_group));
        }

        // A new adapter wraps the list as it stands now. Globals.INSERT_VIEW_GONE is the mode flag
        // passed with it.
        MainFragmentAdapter mContactsListAdapter =
                new MainFragmentAdapter(mContactsGroupList, mActivity, mContext, mOnListFragmentInteraction, Globals.INSERT_VIEW_GONE);
        mRecyclerView.setAdapter(mContactsListAdapter);
    }

    /**
     * Retrieve current  data
     */
    private void setUp() {

        // Loads the group stored as current in preferences, not the tab's group, on a
        // single-thread executor. It sorts ascending through the default case of sortListByABC,
        // then hands display to mActivity's main-thread executor. The list field is written on the
        // worker and read by showContactsList only after that hand-off. Used after adding or
        // editing a contact.
        Executor UIThread = ContextCompat.getMainExecutor(mActivity);
        ExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        String currentGroupName = getCurrentGroup();
                        mContactsGroupList = getContactsGroupList(currentGroupName); // set list of contacts for current group
                        sortListByABC(0);
                        UIThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                showContactsList();
                                mActivity.invalidateOptionsMenu();
                            }
                        });
                    }
                });
        // The queued task still runs; the worker thread then ends instead of idling forever.
        worker.shutdown();
    }

    private void setUp(int abcType){

        // Same steps as setUp(), with the sort order passed through. The A to Z button calls it
        // with Globals.AZ or Globals.ZA.
        Executor UIThread = ContextCompat.getMainExecutor(mActivity);
        ExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        String currentGroupName = getCurrentGroup();
                        mContactsGroupList = getContactsGroupList(currentGroupName); // set list of contacts for current group
                        sortListByABC(abcType);
                        UIThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                showContactsList();
                                mActivity.invalidateOptionsMenu();
                            }
                        });
                    }
                });
        // The queued task still runs; the worker thread then ends instead of idling forever.
        worker.shutdown();
    }

    /**
     * Retrieve current  data
     */
    private void setUpOnCreate() {

        // Unlike setUp, this picks the group by the tab index: with mIndex 2 it loads the third
        // group in getGroupsList order. The group list and its contacts are read on the calling
        // thread, which is the main thread in every caller here. mContactsGroupList is therefore
        // filled when this returns, and only the sort runs on the worker.
        ArrayList<ContactsGroup> mContactGroupList = mMainAdapter.getGroupsList(mContext);
        String currentGroupName = mContactGroupList.get(mIndex).getGroupName();
        mContactsGroupList = mMainAdapter.getContactsByGroupName(mContext, currentGroupName);

        Executor UIThread = ContextCompat.getMainExecutor(mActivity);
        ExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // Sort code 0 falls to the default case, which is ascending.
                        sortListByABC(0);
                        UIThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                showContactsList();
                                mActivity.invalidateOptionsMenu();
                            }
                        });
                    }
                });
        // The queued task still runs; the worker thread then ends instead of idling forever.
        worker.shutdown();
    }

    /**
     * Sort method: 50 - ascending, 51 - descending, otherwise ascending
     */
    private void sortListByABC(int abcType) {

        // Sorts mContactsGroupList in place by contact name with String.compareTo, which compares
        // UTF-16 code units and is case-sensitive. In ascending order "Zoe" therefore comes before
        // "adam". Every contact needs a non-null name, or the comparator throws.
        switch(abcType){

            case Globals.AZ:

                Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact o1, Contact o2) {
                        return o1.getContactName().compareTo(o2.getContactName());
                    }
                });

                break;

            // Descending order just swaps the operands of the ascending comparison.
            case Globals.ZA:

                Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact o1, Contact o2) {
                        return o2.getContactName().compareTo(o1.getContactName());
                    }
                });

                break;

            // Any other code, including the 0 used by setUp() and setUpOnCreate, gives ascending
            // order.
            default:

                Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact o1, Contact o2) {
                        return o1.getContactName().compareTo(o2.getContactName());
                    }
                });

                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and the view's normal handling still runs.
        v.getId();
        return false;
    }


    //     PERMISSION CODE
    //------------------------------------------------------------
    // Request for permissions
    //
    private void checkPermissions() {

        // Before API 23 permissions are granted at install time, so every flag is set to 1 without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Cleared first because onViewCreated can call this method twice. Without the clear, a
            // denied permission would be queued twice.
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
                // The whole batch goes out under the READ_CONTACTS request code. With
                // ActivityCompat the answer reaches the activity's onRequestPermissionsResult, not
                // this fragment.
                ActivityCompat.requestPermissions(mActivity, mPermissionsToRequest.toArray(new String[0]), PermissionCodes.PERMISSION_CODE_READ_CONTACTS);
            }
        } else {
            // do not need upper API
            PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_CAMERA = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_INTERNET = 1;
        }
    }

    // Permissions not yet granted, collected by checkPermission for the one request in
    // checkPermissions.
    private final ArrayList<String> mPermissionsToRequest = new ArrayList<>();

    // Permission Check for  access
    public void checkPermission(String p, int i) {

        // Only PERMISSION_DENIED queues a request. Any other result counts as granted and sets the
        // matching flag. This method never sets a flag back to 0.
        if (ContextCompat.checkSelfPermission(mActivity, p)
                == PackageManager.PERMISSION_DENIED) {

            // The permission is only noted here; checkPermissions requests all noted ones at once
            // through the activity, so the grant result is delivered to the activity.
            mPermissionsToRequest.add(p);
        } else {
            // allow permission

            if (p.equals(Manifest.permission.READ_CONTACTS)) PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS = 1;

            if (p.equals(Manifest.permission.CAMERA)) PermissionCodes.HAVE_PERMISSION_CODE_CAMERA = 1;

            if (p.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) PermissionCodes.HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1;

            if (p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) PermissionCodes.HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 1;

            if (p.equals(Manifest.permission.CALL_PHONE)) PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE = 1;

            if (p.equals(Manifest.permission.INTERNET)) PermissionCodes.HAVE_PERMISSION_CODE_INTERNET = 1;
        }
    }

    /**
     * FAB CLick method
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {

        // Only the floating button's id is handled. Any other view passed in falls through the
        // switch with no effect.
        switch (view.getId()) {

            case R.id.fabAddContacts:

                if (isPermissions) {
                    seconds = 3;

                    final View mDialogView = getLayoutInflater().inflate(R.layout.dialog_fragment_add_new_contact, null);
                    final AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
                    mBuilder.setView(mDialogView);
                    final AlertDialog dialog = mBuilder.create();
                    dialog.show();

                    final Button buttonDialogAddFromListContacts = (Button) mDialogView.findViewById(R.id.btnAddFromListContacts);
                    final Button buttonAddContactManually = mDialogView.findViewById(R.id.btnAddContactManually);

                    // Inside the outer branch isPermissions is already true, so the list button is
                    // shown.
                    if (isPermissions) {
                        buttonDialogAddFromListContacts.setVisibility(View.VISIBLE);
                    } else {
                        buttonDialogAddFromListContacts.setVisibility(View.GONE);
                    }

                    buttonDialogAddFromListContacts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            goToContactActivity();
                        }
                    });

                    buttonAddContactManually.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            addContact();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Go to Choose From List Activity
     */
    private void goToContactActivity() {

        // NEW_TASK together with CLEAR_TASK clears the current task before ContactActivity starts,
        // so Back does not return to this page.
        Intent intentToContactActivity = new Intent(mActivity,
                ContactActivity.class);
        ContactActivity mContactActivity = new ContactActivity(getCurrentGroup());
        intentToContactActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentToContactActivity);
    }

    private String getCurrentGroup(){
        // Read fresh from preferences on every call, so it reflects the latest setCurrentGroup,
        // including the all-contacts value set by the show-all menu item.
        return getPreferences().getCurrentGroupName();
    }

    /**
     * Select image from gallery
     */
    private void openGallery() {

        // open select image activity
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The picker accepts any image MIME type. loadImageFromStorageOperations then checks the
        // type against Globals.TYPE_AVAILABLE.
        intent.setType("image/*");
        loadImageFromStorageResultLauncher.launch(intent);
    }

    /**
     * Registered as a field initializer, before the fragment is created, which
     * registerForActivityResult requires. Registering later, for example inside a click handler,
     * throws an IllegalStateException.
     */
    ActivityResultLauncher<Intent> loadImageFromStorageResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // A cancelled pick changes nothing, so the dialog keeps its previous picture
                    // and isValid keeps its previous value.
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        Intent data = result.getData();
                        loadImageFromStorageOperations(data);

                    }
                }
            });

    /**
     * Runs after a successful pick. It stores the URI, resolves realPath and realPathArr, and
     * checks realPathArr[1] against Globals.TYPE_AVAILABLE; on a match it decodes the image into
     * whichever dialog image views are set. These fields stay set for the dialog's save button,
     * which copies the picture only when isValid is true.
     */
    private void loadImageFromStorageOperations(Intent data) {

        try {

            uri = data.getData();
            realPath = getRealPathFromURI(uri);

            // For a MIME string such as "image/png", element 1 is "png", the part compared below.
            // A string without "/" leaves only element 0, so the lookup throws into the outer
            // catch.
            realPathArr = realPath.split("/");

            // isValid is only ever set to true here. A non-matching pick does not clear a true
            // left by an earlier match in the same dialog.
            for (int i = 0; i < Globals.TYPE_AVAILABLE.length; i++) {

                if (Globals.TYPE_AVAILABLE[i].equals(realPathArr[1])) {

                    isValid = true;
                }
            }

            if (isValid) {
                // Right!
                if (ivAddContactDialog != null) {

                    ivAddContactDialog.setImageBitmap(null);

                    Bitmap bitmap_from_device_storage = null;

                    try {

                        // Below API 28 the older MediaStore call decodes the image. From API 28,
                        // ImageDecoder decodes it through the same content resolver.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            bitmap_from_device_storage = MediaStore.Images.Media
                                    .getBitmap(mActivity
                                            .getContentResolver(), uri);
                        } else {
                            ImageDecoder.Source source = ImageDecoder.createSource(mActivity.getContentResolver(), uri);
                            bitmap_from_device_storage = ImageDecoder.decodeBitmap(source);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When decoding fails the bitmap stays null, which leaves the image view
                    // empty.
                    ivAddContactDialog.setImageBitmap(bitmap_from_device_storage);
                }

                if (_ivNewEditedContact != null) {

                    _ivNewEditedContact.setImageBitmap(null);
                    Bitmap bitmap_from_device_storage = null;

                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            bitmap_from_device_storage = MediaStore.Images.Media
                                    .getBitmap(mActivity
                                            .getContentResolver(), uri);
                        } else {
                            ImageDecoder.Source source = ImageDecoder.createSource(mActivity.getContentResolver(), uri);
                            bitmap_from_device_storage = ImageDecoder.decodeBitmap(source);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    _ivNewEditedContact.setImageBitmap(bitmap_from_device_storage);
                }

            } else {

                // For an unsupported type, both dialog images fall back to the add-contact
                // placeholder.
                if (ivAddContactDialog != null) {
                    ivAddContactDialog.setImageBitmap(null);
                    ivAddContactDialog.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480));
                }

                if (_ivNewEditedContact != null) {

                    _ivNewEditedContact.setImageBitmap(null);
                    _ivNewEditedContact.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Queries the picked URI with all columns and returns the mime_type value of its first row,
     * for example "image/jpeg". If the query gives no cursor, it returns the URI's path instead. A
     * path such as "/a/b" splits into more than two parts, and the save buttons then copy by path.
     */
    private String getRealPathFromURI(Uri contentURI) {

        String result;
        Cursor cursor = mActivity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            // On an empty cursor, moveToFirst fails and getString throws. The caller's catch
            // absorbs this, and the cursor is closed either way.
            try {
                cursor.moveToFirst();
                // getColumnIndex returns -1 when there is no mime_type column, and getString then
                // throws. The caller's catch absorbs it.
                int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                result = cursor.getString(mimeTypeColumn);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    String addContactName = "";
    String addContactPhone = "";
    String addContactEmail = "";

    /**
     * Dialog Add Contact
     */
    private void addContact() {

        // The fields addContactName, addContactPhone and addContactEmail live on the fragment, so
        // they are reset here; a cancelled dialog's text must not carry over.
        addContactName = addContactPhone = addContactEmail = "";
        // Nor may a picture picked for an earlier contact.
        isValid = false;
        View mDialogView = getLayoutInflater().inflate(R.layout.add_contact, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(mDialogView);
        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        // Stored in the field so the gallery callback, which arrives after this method has
        // returned, can update this dialog's image.
        ivAddContactDialog = mDialogView.findViewById(R.id.ivContactDialog);
        Button button_add_contact = (Button) mDialogView.findViewById(R.id.btnAddContact);
        Button button_cancel_contact = (Button) mDialogView.findViewById(R.id.btnAddContactCancel);

        EditText etContactName = mDialogView.findViewById(R.id.etContactName);
        EditText etContactPhone = mDialogView.findViewById(R.id.etContactPhone);
        EditText etContactMail = mDialogView.findViewById(R.id.etContactMail);

        // The id is fixed before any picture is picked, because the saved picture file is later
        // looked up by this id.
        long contactID = Utils.getUniqueGuestID();

        newContact = new Contact();
        newContact.setContactId(contactID);

        // Tapping the picture starts the gallery picker. The result is handled by
        // loadImageFromStorageOperations.
        ivAddContactDialog.setOnClickListener((View v) -> {

            openGallery();
        });

        etContactName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field text rather than only the changed span, so the field
                // always holds the current text.
                addContactName = etContactName.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sets the keyboard action label to Next again.
                etContactName.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        etContactPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addContactPhone = etContactPhone.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                etContactPhone.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        etContactMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                addContactEmail = etContactMail.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                etContactMail.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        // Cancel
        button_cancel_contact.setOnClickListener((View v) -> {

            dialog.dismiss();
        });

        // ADD
        button_add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A separate MainAdapter instance is used only to store the new contact and is
                // discarded after this click.
                MainAdapter mAddContactAdapter = new MainAdapter(
                        null, mContext);

                // Empty fields fall back to resource defaults, so a contact saved with no input
                // gets the default name, phone and email.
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
                // The group is the stored current group, and setUp reloads that same group
                // afterwards, so the new contact appears once the reload finishes.
                newContact.setContactsGroup(getCurrentGroup());

                // PICTURE HANDLE
                if (isValid) {

                    // Right!
                    if (ivAddContactDialog != null) {

                        ivAddContactDialog.setImageBitmap(null);

                        // Two parts means realPath is a MIME string from the cursor, so the
                        // picture is copied from the content URI. More parts means a file path,
                        // and the picture is copied from that path. Any other length copies
                        // nothing, and the file lookup below decides the result.
                        if (realPathArr.length == 2) {

                            Utils.addContactPictureToRootFolderByUri(
                                    mContext, uri, newContact.getContactId());

                        } else if (realPathArr.length > 2) {

                            Utils.addContactPictureToRootFolderByRealSourcePath(
                                    mContext, realPath, newContact.getContactId());
                        }

                        // realPath is stored first, then replaced by the saved copy's absolute
                        // path if a file exists for this id. With no saved file, the contact keeps
                        // realPath.
                        newContact.setContactPhotoURL(realPath);

                        File _ContactPictureFile = Utils.getContactPictureRootFolderFileById(mContext, newContact.getContactId());

                        if( _ContactPictureFile != null){

                            newContact.setContactPhotoURL(_ContactPictureFile.getAbsolutePath());

                            setContactPicturePath(_ContactPictureFile.getAbsolutePath());
                        }
                    }


                } else {

                    // Wrong!
                    if (ivAddContactDialog != null) {
                        ivAddContactDialog.setImageBitmap(null);
                        ivAddContactDialog.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480));
                    }
                }

                // ADD LOGIC
                mAddContactAdapter.addContactToContactsGroupList(newContact, getCurrentGroup());

                // Clearing the fields fires the text watchers, which set addContactName,
                // addContactPhone and addContactEmail back to empty strings.
                etContactName.setText("");
                etContactPhone.setText("");
                etContactMail.setText("");

                dialog.dismiss();

                setUp(); //Update RecyclerView
            }
        });
    }


    /**
     * Loads the file at path as a Drawable and shows it on each dialog image view that is set. An
     * intrinsic width of -1 means the drawable has no size of its own, so the placeholder bitmap
     * is used instead. The picture is set as the view's background, while its image bitmap is
     * cleared.
     */
    private void setContactPicturePath(String path){
        Drawable mContactDialogPictureDrawable = Utils.getContactPictureDrawable(getResources(), path);

        if (ivAddContactDialog != null) {
            ivAddContactDialog.setImageBitmap(null);

            if (mContactDialogPictureDrawable.getIntrinsicWidth() != -1) {

                ivAddContactDialog.setBackground(mContactDialogPictureDrawable);
            } else {

                ivAddContactDialog.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480));
            }
        }

        if (_ivNewEditedContact != null) {

            _ivNewEditedContact.setImageBitmap(null);

            if (mContactDialogPictureDrawable.getIntrinsicWidth() != -1) {

                _ivNewEditedContact.setBackground(mContactDialogPictureDrawable);

            } else {

                _ivNewEditedContact.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480));
            }
        }
    }

    /**
     * Opens the edit dialog for mContact and remembers position for the list scroll and the delete
     * bundle. The contact is copied into _NewEditedContact, and its photo is shown from the first
     * source that works. The dialog's buttons cancel, delete with a backup, or save and reload.
     */
    private void editContact(Contact mContact, int position) {

        mPosition = position;

        try {

            LayoutInflater mInflater = getLayoutInflater();
            View mDialogView = mInflater.inflate(R.layout.dialog_fragment_contact_edit, null);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
            mBuilder.setView(mDialogView);
            final AlertDialog dialog = mBuilder.create();
            dialog.show();

            _ivNewEditedContact = mDialogView.findViewById(R.id.ivContactDialog);
            TextView mTvNameContactDialog = mDialogView.findViewById(R.id.tvNameContactDialog);
            EditText mEtEditContactName = (EditText) mDialogView.findViewById(R.id.etEditContactName);
            EditText mEtEditContactPhone = (EditText) mDialogView.findViewById(R.id.etEditContactPhone);
            EditText mEtEditContactEmail = (EditText) mDialogView.findViewById(R.id.etEditContactMail);
            Button buttonCancel = (Button) mDialogView.findViewById(R.id.btnDialogEditContactCancel);
            Button buttonDelete = (Button) mDialogView.findViewById(R.id.btnDialogEditContactDelete);
            Button buttonSet = (Button) mDialogView.findViewById(R.id.btnDialogEditContactEdit);

            // Replaces the shared adapter field. The save button, the move dialog's group list and
            // the undo listener all use whichever instance is current.
            mMainAdapter = new MainAdapter(
                    null, mContext);
            // A pick made for an earlier contact must not carry over to this one.
            isValid = false;

            _NewEditedContact = new Contact();
            _NewEditedContact.setContactId(mContact.getContactId());
            _NewEditedContact.setContactListId(mContact.getContactListId());
            _NewEditedContact.setContactPhotoURL(mContact.getContactPhotoURL());
            _NewEditedContact.setContactName(mContact.getContactName());
            _NewEditedContact.setContactPhoneNumber(mContact.getContactPhoneNumber());
            _NewEditedContact.setContactEmail( mContact.getContactEmail());
            _NewEditedContact.setContactsGroup(mContact.getContactsGroup());

            // dialog view
            mTvNameContactDialog.setText(mContact.getContactName());

            // Picture Handle
            _NewEditedContactPhoto = mContact.getContactPhotoURL();

            // The photo is tried in this order: the stored URL decoded through the content
            // resolver, then the root-folder file for the contact's id, then the placeholder
            // bitmap.
            if (_NewEditedContactPhoto != null) {

                ContentResolver cr = mActivity.getContentResolver();

                Bitmap bitmap_from_device_storage = null;

                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

                        bitmap_from_device_storage = MediaStore.Images.Media
                                .getBitmap(cr, Uri.parse(_NewEditedContactPhoto));
                    } else {

                        ImageDecoder.Source source = ImageDecoder.createSource(cr, Uri.parse(_NewEditedContactPhoto));
                        bitmap_from_device_storage = ImageDecoder.decodeBitmap(source);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null bitmap means the stored URL could not be decoded, so the root-folder copy
                // is tried next.
                if (bitmap_from_device_storage != null) {
                    _ivNewEditedContact.setImageBitmap(bitmap_from_device_storage);
                } else {
                    // IF LOCATED IN ROOT FOLDER

                    File _ContactPictureFile = Utils.getContactPictureRootFolderFileById(mContext, _NewEditedContact.getContactId());

                    if( _ContactPictureFile != null){

                        setContactPicturePath(_ContactPictureFile.getAbsolutePath());
                    } else {

                        _ivNewEditedContact.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480));
                    }
                }
            } else {

                // IF LOCATED IN ROOT FOLDER
                File _ContactPictureFile = Utils.getContactPictureRootFolderFileById(mContext, mContact.getContactId());

                if( _ContactPictureFile != null){

                    setContactPicturePath(_ContactPictureFile.getAbsolutePath());
                } else {

                    _ivNewEditedContact.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480));
                }

            }

            // The fields are filled before the watchers are added, so this initial text does not
            // pass through them.
            mEtEditContactName.setText(mContact.getContactName());
            mEtEditContactPhone.setText( mContact.getContactPhoneNumber());
            mEtEditContactEmail.setText(mContact.getContactEmail());

            // set select on click
            _ivNewEditedContact.setOnClickListener((View v) -> {

                openGallery();
            });

            // Puts the cursor at the end of the name so typing appends to it.
            mEtEditContactName.setSelection(mEtEditContactName.getText().length());
            mEtEditContactName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    _NewEditedContactName = mEtEditContactName.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mEtEditContactName.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });

            mEtEditContactPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    _NewEditedContactPhone = mEtEditContactPhone.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mEtEditContactPhone.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });

            mEtEditContactEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    _NewEditedContactEmail = mEtEditContactEmail.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mEtEditContactEmail.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });

            // Cancel
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog. _NewEditedContact keeps its copy, but nothing
                    // is stored.
                    dialog.dismiss();
                }
            });

            // DELETE
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Delete first saves the group's full contact list in Globals as the undo
                    // backup. It then moves the contact's picture to the backup folder, deletes
                    // the original file and removes the contact from its group.
                    MainAdapter mAddContactAdapter = new MainAdapter(
                            null, mContext);

                    Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP = mAddContactAdapter
                            .getContactsByGroupName(mContext, mContact.getContactsGroup());

                    // Move picture to backup in root folder if it exist
                    File _ContactPictureFile = Utils.getContactPictureRootFolderFileById(mContext, mContact.getContactId());

                    if( _ContactPictureFile != null){

                        Utils.addContactPictureToBackUpRootFolderByRealSourcePath(
                                mContext, _ContactPictureFile.getAbsolutePath(), mContact.getContactId());
                    }

                    Utils.deleteContactPictureFileFromRootFolderByID(
                            mContext, mContact.getContactId());

                    mAddContactAdapter.removeContactFromTheGroup(mContact.getContactId(), mContact.getContactsGroup());
                    // The extras carry every field of the deleted contact, its position and the
                    // Globals.CONTACT_BACK_UP marker, each under a string key. GroupListActivity
                    // starts with them, and this activity then finishes.
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("contact_backup", Globals.CONTACT_BACK_UP);
                    mBundle.putLong("contactid", mContact.getContactId());
                    mBundle.putLong("contactlistid", mContact.getContactListId());
                    mBundle.putString("contactname", mContact.getContactName());
                    mBundle.putString("contactphoto", mContact.getContactPhotoURL());
                    mBundle.putString("contactphone", mContact.getContactPhoneNumber());
                    mBundle.putString("contactemail", mContact.getContactEmail());
                    mBundle.putString("contactgroup", mContact.getContactsGroup());
                    mBundle.putInt("position", mPosition);

                    Intent groupListActivityIntent = new Intent(mActivity, GroupListActivity.class);
                    groupListActivityIntent.putExtras(mBundle);
                    GroupListActivity mContactsListActivity= new GroupListActivity(mContact.getContactsGroup(), mPosition);
                    startActivity(groupListActivityIntent);
                    mActivity.finish();
                }
            });

            // OK EDIT
            buttonSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                    // The values are read straight from the views, so they match the screen even
                    // if a watcher never fired.
                    _NewEditedContactName = mEtEditContactName.getText().toString();
                    _NewEditedContactPhone = mEtEditContactPhone.getText().toString();
                    _NewEditedContactEmail = mEtEditContactEmail.getText().toString();

                    _NewEditedContact.setContactId(mContact.getContactId());
                    _NewEditedContact.setContactListId(mContact.getContactListId());
                    // Starts with the photo URL the contact had when the dialog opened. A newly
                    // saved picture below replaces it.
                    _NewEditedContact.setContactPhotoURL(_NewEditedContactPhoto);
                    _NewEditedContact.setContactName(_NewEditedContactName);
                    _NewEditedContact.setContactPhoneNumber(_NewEditedContactPhone);
                    _NewEditedContact.setContactEmail(_NewEditedContactEmail);
                    _NewEditedContact.setContactsGroup(mContact.getContactsGroup());

                    // PICTURE HANDLE
                    if (isValid) {

                        // Right!
                        if (_ivNewEditedContact != null) {

                            _ivNewEditedContact.setImageBitmap(null);

                            // Same choice as in the add dialog: two parts copies from the URI,
                            // more parts copies from the file path.
                            if (realPathArr.length == 2) {

                                Utils.addContactPictureToRootFolderByUri(
                                        mContext, uri, _NewEditedContact.getContactId());

                            } else if (realPathArr.length > 2) {

                                Utils.addContactPictureToRootFolderByRealSourcePath(
                                        mContext, realPath, _NewEditedContact.getContactId());
                            }

                            File _ContactPictureFile = Utils.getContactPictureRootFolderFileById(mContext, _NewEditedContact.getContactId());

                            if( _ContactPictureFile != null){

                                _NewEditedContact.setContactPhotoURL(_ContactPictureFile.getAbsolutePath());

                                setContactPicturePath(_ContactPictureFile.getAbsolutePath());
                            }
                        }


                    } else {
                        // Wrong!
                        if (_ivNewEditedContact != null) {

                            // Without a new pick the dialog shows the placeholder, while
                            // _NewEditedContact keeps the old photo URL.
                            _ivNewEditedContact.setImageBitmap(null);

                            _ivNewEditedContact.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480));
                        }
                    }

                    // EDIT LOGIC
                    mMainAdapter.editContact(_NewEditedContact);
                    // Cleared after a save so the next edit does not start with these values.
                    _NewEditedContactName = "";
                    _NewEditedContactPhone = "";
                    _NewEditedContactEmail = "";
                    dialog.dismiss();

                    // Any exception in this handler skips the remaining steps, so the dialog stays
                    // open.
                    setUp(); //Update RecyclerView
                } catch (Exception ex){
                            // DO NOTHING
                }
                }
            });

            // Hide keyboard
            InputMethodManager in = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the dialog view's window token.
            in.hideSoftInputFromWindow(mDialogView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //  ---------------------------------------------------
    /**
     * MENU OPERATIONS
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu.clear() removes items added by earlier callbacks before menu_start is inflated, so
        // each item appears only once.
        super.onCreateOptionsMenu(menu, inflater);
        // clear menu
        menu.clear();
        //create menu using menu.xml

        inflater.inflate(R.menu.menu_start, menu);

        // The delete handler reads element 0 of the list, so the delete item is hidden on an empty
        // page.
        if(mContactsGroupList.size() == 0) {
            menu.findItem(R.id.delete_group_contacts).setVisible(false);
        }

        // For the all-contacts list, both the delete item and the show-all item are hidden.
        if(getCurrentGroup().equals(mContext.getResources().getString(R.string.all_contacts_list))) {

            menu.findItem(R.id.delete_group_contacts).setVisible(false);
            menu.findItem(R.id.show_all_contacts).setVisible(false);
        }
    }

    // check menu item choose
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch returns true, including ids not listed, so no other handler receives the
        // selection.
        int id = item.getItemId();

        switch (id) {

            case R.id.delete_group_contacts:

                // The group id and name come from the first contact, so every contact on the page
                // is taken to share them.
                long groupID = mContactsGroupList.get(0).getContactListId();
                String groupName = mContactsGroupList.get(0).getContactsGroup();

                MainAdapter mAddContactAdapter = new MainAdapter(
                        null, mContext);

                mAddContactAdapter.getContactsGroupByName(groupName);

                final View mDialogView = getLayoutInflater()
                        .inflate(
                                R.layout.dialog_fragment_groupcontacts_delete,
                                null);

                Button buttonCancel = (Button)mDialogView
                        .findViewById(R.id.btnCancelDeleteGroupContacts );

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
                mBuilder.setView(mDialogView);

                final AlertDialog dialog = mBuilder.create();
                dialog.show();

                buttonCancel.setOnClickListener(view -> dialog.hide());

                Button buttonYes = (Button)mDialogView
                        .findViewById(R.id.btnDeleteGroupContacts );

                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Backup
                        Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP =
                                mAddContactAdapter.getContactsList(mContext, groupName);

                        // move all pictures to backup root folder
                        int contactsAmount = Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.size();

                        // Moves each contact's picture to the backup folder and deletes the
                        // original file. Contacts without a picture file only go through the
                        // delete call.
                        for(int i =0; i< contactsAmount; i++){

                            File _ContactPictureFile = Utils.getContactPictureRootFolderFileById(mContext, Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());

                            if( _ContactPictureFile != null){

                                Utils.addContactPictureToBackUpRootFolderByRealSourcePath(
                                        mContext, _ContactPictureFile.getAbsolutePath(), Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());
                            }


                            Utils.deleteContactPictureFileFromRootFolderByID(mContext, Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());
                        }

                        // The contacts are removed by group id and name only after their backup is
                        // made.
                        mAddContactAdapter.removeContactsFromTheGroup(groupID, groupName);
                        dialog.hide();
                        try {
                            // Reloads the page, then shows the bar with an undo entry for
                            // Globals.SPLASH_TIME. After Globals.SPLASH_TIME_2 the backup folder
                            // is deleted, so pictures can be restored only while that folder still
                            // exists.
                            setUpOnCreate();
                            navigationViewVisible();
                            setNavigationUndoContactsGroupMenu(groupName, null);

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.deleteContactPictureBackUpRootFolder(mContext);
                                }
                            }, Globals.SPLASH_TIME_2);
                        } catch (Exception ex){
                            ex.getStackTrace();
                        }
                    }
                });

                return true;

            case R.id.navigation_contact_groups:

                // GroupActivity replaces the task, and this activity finishes.
                Intent groupActivityIntent = new Intent(mActivity, GroupActivity.class);
                groupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(groupActivityIntent);
                mActivity.finish();
                return true;

            case R.id.settings:

                // SettingsActivity replaces the task in the same way, and this activity finishes.
                Intent settingsActivityIntent = new Intent(mActivity, SettingsActivity.class);
                settingsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(settingsActivityIntent);
                mActivity.finish();
                return true;

            case R.id.show_all_contacts:

                // The list is replaced with every contact, and the all-contacts list made current
                // so GroupListActivity opens on it.
                mContactsGroupList = mMainAdapter.getAllContacts();
                setCurrentGroup(mContext.getResources().getString(R.string.all_contacts_list));
                Intent mIntent = new Intent(mActivity, GroupListActivity.class);
                GroupListActivity mContactsListActivity = new GroupListActivity();

                // Unlike the other items, this one starts GroupListActivity without flags and
                // keeps the current activity open.
                startActivity(mIntent);
                return true;
        }

        return true;
    }

    private void setCurrentGroup(String groupName){

        // Which menu items are visible depends on the current group name, so the menu is rebuilt
        // after each change.
        getPreferences().setCurrentGroupName( groupName);
        mActivity.invalidateOptionsMenu();
    }

    /**
     * show barNavigation
     */
    private void navigationViewVisible() {

        // Expands the bar to its content height at once, then schedules navigationViewGone after
        // Globals.SPLASH_TIME, so the undo entry stays on screen only that long.
        if (mNavigation != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                try {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mNavigation.setLayoutParams(params);
                    mActivity.invalidateOptionsMenu();
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }, 0L);

            // HIDE  BAR AGAIN
            navigationViewGone(Globals.SPLASH_TIME);
        }
    }

    /**
     * Replaces whatever the bar held with two entries, a label naming the group and an undo
     * button. The listener is set before the items are added. The text uses the accent colour:
     * ContextCompat.getColor from API 23, Resources.getColor before that.
     */
    public void setNavigationUndoContactsGroupMenu(String contactsGroup, Bitmap contactGroupBitmap) {

        mNavigation.getMenu().clear();

        mNavigation.setOnItemSelectedListener(mNavigationUndoContactsGroupMenuListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNavigation.setItemTextColor(ColorStateList.valueOf(ContextCompat.getColor
                    (mContext, R.color.colorAccent)));
        } else {
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor
                    (R.color.colorAccent)));
        }

        // For the group name "Family", the label reads "Family", then the contacts string, then
        // the deleted string, separated by spaces. Its order Menu.NONE (0) places it before the
        // undo item, whose order is 1.
        mNavigation.getMenu()
                .add(Menu.NONE, R.id.navigation_undo_txt, Menu.NONE, contactsGroup+" "+
                        getResources().getString(R.string.contacts)+" "+
                        getResources().getString(R.string.deleted))
                .setIcon(R.mipmap.ic_contact_groups_filled_100);

        mNavigation.getMenu()
                .add(Menu.NONE, R.id.navigation_undo_btn, 1, getResources().getString(R.string.undo))
                .setIcon(R.mipmap.ic_undo_100);

        mActivity.invalidateOptionsMenu();
    }

    private final NavigationBarView.OnItemSelectedListener mNavigationUndoContactsGroupMenuListener
            = new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            // Only the undo entry is handled. A tap on the label item falls through.
            switch (item.getItemId()) {

                case R.id.navigation_undo_btn:

                    // Undo re-adds each backed-up contact to the current group, moves its picture
                    // back from the backup folder and deletes the backup copy. The backup folder
                    // is then deleted and the bar collapses. The banner reloads if a network is
                    // available, the backup list is cleared so a second undo restores nothing, and
                    // the page reloads.
                    int contactsAmount = Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.size();
                    for(int i =0; i< contactsAmount; i++){

                        mMainAdapter.addContactToContactsGroupList(
                                Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i),
                                getCurrentGroup() );

                        // move picture from backup root folder
                        File _ContactPictureFile = Utils.getContactPictureBackUpRootFolderFileById(mContext, Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());

                        Utils.addContactPictureFileToRootFolder(
                                mContext, _ContactPictureFile);

                        Utils.deleteContactPictureFileFromBackupRootFolderByID(
                                mContext, Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());
                    }

                    Utils.deleteContactPictureBackUpRootFolder(mContext);

                    navigationViewGone(0);

                    if (mAdView != null) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        if (Utils.isNetworkAvailable(mContext)){
                            mAdView.setVisibility(View.VISIBLE);
                            mAdView.loadAd(adRequest);
                        } else {
                            mAdView.setVisibility(View.GONE);
                        }
                    }

                    // A second delayed deletion of the backup folder, as in the delete handler.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.deleteContactPictureBackUpRootFolder(mContext);
                        }
                    }, Globals.SPLASH_TIME_2);

                    Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.clear();
                    setUpOnCreate();
                    break;
            }
                // Returning false leaves no bar item shown as selected.
                return false;
            }
    };

    // implementation
    @Override
    public void onListFragmentInteraction(
            Contact mSelectedContact,
            int action,
            int position
    ) {

        // Action codes: 30 call, 31 SMS, 32 email, 35 call, 36 and 37 edit, 38 move. The
        // selected contact and position are kept on the fragment for later use.
        this.mSelectedContact = mSelectedContact;
        // Stored so the next reload scrolls back to this contact.
        mPosition = position;

        if (action == Globals.FLAG_PERMISSION_CALL) {

            // call
            try {

                // A call or SMS starts only for a non-empty number. Only SecurityException is
                // caught.
                if ( !mSelectedContact.getContactPhoneNumber().equalsIgnoreCase("")) {

                    // Starting ACTION_CALL without the CALL_PHONE grant throws a
                    // SecurityException, which is caught below.
                    goToCallActivity( mSelectedContact.getContactPhoneNumber());
                }

            } catch (SecurityException ex) {
                ex.getStackTrace();
            }
        } else if (action == Globals.FLAG_PERMISSION_SMS) {

            // sms
            try {

                if ( !mSelectedContact.getContactPhoneNumber().equalsIgnoreCase("")) {

                    goToSmsActivity();
                }

            } catch (SecurityException ex) {
                ex.getStackTrace();
            }

        } else if (action == Globals.FLAG_PERMISSION_EMAIL) {

            // EXTRA_EMAIL takes an array, here holding one address. The message/rfc822 type makes
            // the chooser list email apps; subject and body are empty.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[] {this.mSelectedContact.getContactEmail()});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, this.getResources().getString(R.string.choose_email_client)));

        } else if (action == Globals.FLAG_MOVE) {

            moveContact(mSelectedContact, position);

        }else if (action == Globals.FLAG_DELETE) {
                // The delete code opens the same edit dialog, and deletion then happens from its
                // delete button.
                editContact(mSelectedContact, position);

        }else if (action == Globals.FLAG_EDIT) {

            editContact(mSelectedContact, position);

        } else if (action == Globals.FLAG_MAIN_ITEM_CLICK) {

            // Unlike code 30, this calls without the empty check.
            try {

                goToCallActivity( mSelectedContact.getContactPhoneNumber());

            } catch (SecurityException ex) {
                ex.getStackTrace();
            }
        }
    }

    /**
     * Opens ContactMoveGroup with the contact and the names of all groups.
     */
    private void moveContact(Contact contact, int position){
        // Collects every group name in getGroupsList order, including the contact's own group. The
        // list is added under "group_list" to the contact bundle from
        // DynamicFragment.putContactDataInBundle. The dialog is shown through the parent fragment
        // manager with an empty tag.
        mPosition = position;
        ArrayList<String> groupNames = new ArrayList<>();
        for (ContactsGroup group : mMainAdapter.getGroupsList(mContext)) {
            groupNames.add(group.getGroupName());
        }
        Bundle args = DynamicFragment.putContactDataInBundle(contact, position);
        args.putStringArrayList("group_list", groupNames);
        ContactMoveGroup moveDialog = new ContactMoveGroup();
        moveDialog.setArguments(args);
        moveDialog.show(getParentFragmentManager(), "");
    }

    private void goToCallActivity(String phoneNumber) {

        // For the number "123" the URI is "tel:123". ACTION_CALL places the call without a dial
        // screen and needs CALL_PHONE.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneNumber));

        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);

        startActivity(intent);
    }

    private void goToSmsActivity() {

        // An sms: URI opens a messaging app with the recipient filled in. The number comes from
        // mSelectedContact, so onListFragmentInteraction must set it first.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:" + mSelectedContact.getContactPhoneNumber()));
        startActivity(intent);
    }

    private void goToSmsActivity(String phoneNumber) {

        // Shares empty plain text through a chooser whose title is phoneNumber.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, phoneNumber));
    }

}
