/*
 * Shows the user's contact groups as a searchable list, with a button to create a group, a menu
 * item to pick the default group and, after a deletion, a short-lived undo bar. Group data is read
 * through MainAdapter.getGroupsList into the shared Globals.GROUPS_LIST in onCreate, onResume and
 * after an undo, and each time it is wrapped in a new GroupsAdapter on the RecyclerView. Row taps
 * come back through the GroupsAdapter listener this activity implements: a main-item click opens
 * GroupListActivity and any other code opens the edit dialog. When the launch extras carry the
 * backup marker, the deleted group is rebuilt from them into mGroupBU, and the undo item restores
 * it together with the contacts in Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP. Banner and
 * interstitial ads are requested at creation, and the banner follows the pause, resume and destroy
 * callbacks.
 */
package alrono.quickdial.activities_app;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import alrono.quickdial.R;
import alrono.quickdial.adapters.GroupsAdapter;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.fragments.dialogs.GroupDialogCreateNew;
import alrono.quickdial.fragments.dialogs.GroupDialogEdit;
import alrono.quickdial.fragments.dialogs.GroupDialogSetAsDefault;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.swipe.SwipeController;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

@SuppressLint ({"InlinedApi"})
public class GroupActivity extends AppCompatActivity implements GroupsAdapter.OnContactGroupsListFragmentInteractionListener,
        SearchView.OnQueryTextListener {
    // Static and public, so it is shared by every instance; it is null until onCreate has run at
    // least once.
    public static ContentResolver mContentResolver;

    // Static row index to scroll to after a reload; -1 means no scroll. It is set by the int
    // constructor or by the "gr_position" extra, and because it is static it carries over to later
    // instances of this screen.
    public static int mPosition = -1;

    private Context mContext;

    private GetPreferences mGetPreferences;

    // Used only as a data gateway (read groups, re-add a group, re-add contacts); it is never
    // attached to the RecyclerView.
    private MainAdapter mMainListAdapter;

    private GroupsAdapter mGroupsAdapter;

    // Result of the latest search, rebuilt on every query change from the full global list.
    List<ContactsGroup> _filteredModelList = null;

    private final SwipeController swipeController = null;

    private ArrayList<ContactsGroup> mGroupsList;

    // The deleted group rebuilt from the launch extras; the undo item adds it back. It is assigned
    // only when the backup marker matches.
    private ContactsGroup mGroupBU;

    // Kept as a field so the delayed hide task can still remove the backup marker from it after
    // onCreate returns.
    private Bundle mBundle;


    public LinearLayout mLinearLayout;

    public RecyclerView mRecyclerView;

    /*Ad*/
    public AdView mAdView;
    // Set when the interstitial finishes loading and reset to null when loading fails.
    private InterstitialAd mPublisherInterstitialAd;

    // Bottom bar used only as the undo bar; every path hides it except the backup path, which
    // shows it for Globals.SPLASH_TIME.
    private BottomNavigationView mNavigation;

    private LinearLayout mLLEmpty;

    // The frame and label around the add-group button; the three-second timer in onCreate clears
    // both.
    private FrameLayout mFabFrame;

    private TextView mTVfab;


    /*Constructor*/
    public GroupActivity(String contactgroup) {
    }

    /*Constructor*/
    public GroupActivity(int position) {
        // Writes the static field, so the value is also seen by instances the system creates
        // through the no-argument constructor.
        this.mPosition = position;
    }

    /*Constructor*/
    public GroupActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group);

        //Adivisability of FAB Add Group
        mFabFrame = findViewById(R.id.fabFrame);
        mTVfab = findViewById(R.id.tVfabAddGroup);

        // The hint stays visible only until the three-second timer further down hides the label.
        mTVfab.setText(getString(R.string.no_quick_group));
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabAddGroups);
        fab.setOnClickListener(view -> addContactsGroup());
        // The application context, not the activity, is what the adapters, preferences and file
        // helpers below receive.
        mContext = getApplicationContext();

        mContentResolver = getContentResolver();

        mGetPreferences = new GetPreferences(mContext, getResources());


        // Null data is passed because this adapter is used only for its data-access methods, never
        // for display.
        mMainListAdapter = new MainAdapter(null, mContext);

        mGroupsAdapter = new GroupsAdapter(null, null, mContext);

        mLinearLayout = findViewById(R.id.container);
        mRecyclerView = findViewById(R.id.list);
        mNavigation = findViewById(R.id.navigation_groups);
        mLLEmpty = findViewById(R.id.llEmptyList);
        Drawable colorDrawable = null;
        // The Theme-taking getColor overload exists from API 23 on; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        } else {
            colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Throws at once if the theme provides no action bar, before any of the calls below
        // dereference it.
        ActionBar myActionBar = Objects.requireNonNull(getSupportActionBar());
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        // The title is prefixed with one space.
        Utils.setListTitle(GroupActivity.this, " " + getResources().getString(R.string.contact_groups));
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);

        // A missing divider drawable makes requireNonNull throw here instead of passing null to
        // the decoration.
        Drawable myDrawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.recycleview_divider);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(myDrawable));

        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.setScrollbarFadingEnabled(true);



        // setCustomBackground writes to mLinearLayout, so this lookup has to come before that
        // call.
        mLinearLayout = findViewById(R.id.container);
        setCustomBackground();

        // Fills the shared list that the search filter, the default-group dialog and the adapters
        // all read.
        Globals.GROUPS_LIST = mMainListAdapter.getGroupsList(mContext);



        // Sorts with String.compareTo, which is case-sensitive: "Work" sorts before "family"
        // because uppercase letters come first. Later reloads in onResume and after undo do not
        // sort again.
        Collections.sort(Globals.GROUPS_LIST, new Comparator<ContactsGroup>() {
            @Override
            public int compare(ContactsGroup lhs, ContactsGroup rhs) {
                return lhs.getGroupName().compareTo(rhs.getGroupName());
            }
        });

        // Both branches hide the empty-list view, so the preference does not change the result;
        // for an empty list the view keeps the visibility the layout gives it.
        if (Globals.GROUPS_LIST != null && Globals.GROUPS_LIST.size() > 0) {
            if (!PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(getString(R.string.pref_previously_group_def_started), false)) {
                mLLEmpty.setVisibility(View.GONE);
            } else {
                mLLEmpty.setVisibility(View.GONE);
            }
        }


        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(new GroupsAdapter(Globals.GROUPS_LIST, mListener, mContext));



        /*Getting the deleted group backup and the existing-name flag from the intent extras*/

        mBundle = getIntent().getExtras();

        if (mBundle != null) {

            // 999 is the fallback used when the extra is absent; only a value equal to
            // Globals.GROUP_BACK_UP starts the undo path.
            int groupBackup = mBundle.getInt("group_backup", 999);
            // An empty default means no name-conflict message was passed in.
            String newGroupNameExists = mBundle.getString("new_group_name_exists", "");

            if (groupBackup == Globals.GROUP_BACK_UP) {


                // "groupphoto" holds the string that editGroup produces with
                // Utils.convertToBase64; the fallback string is used when the key is missing.
                final Bitmap groupPicture = Utils.convertToBitmap(mBundle.getString("groupphoto", "-986"));

                final String groupName = mBundle.getString("groupname", "-987");
                final String groupPhoto = mBundle.getString("groupphoto", "-986");
                final String isGroupDefault = mBundle.getString("groupdefault", "-985");


                // getLong returns 0 when "groupid" is missing. The photo string is decoded a
                // second time here, separately from groupPicture.
                mGroupBU = new ContactsGroup(mBundle.getLong("groupid"), groupName,
                        Utils.convertToBitmap(groupPhoto), isGroupDefault);

                // getInt returns 0 when "gr_position" is missing, so the undo scroll then goes to
                // the top row.
                mPosition = mBundle.getInt("gr_position");

                navigationViewVisible();

                setNavigationUndoGroupMenu(groupName, groupPicture);
                Handler handler = new Handler(Looper.getMainLooper());
                // The branches below call navigationViewGone before onCreate returns, which hides
                // the bar shown just above; this task runs on the main looper after that, so it
                // shows the bar and its two items again.
                handler.postDelayed(() -> {
                    try {
                        navigationViewVisible();
                        setNavigationUndoGroupMenu(groupName, groupPicture);
                    }catch (Exception ex ){
                        ex.getStackTrace();
                    }
                }, 0);
                /**
                 * This handler will hide the undo view after Globals.SPLASH_TIME
                 */
                Handler handler2 = new Handler(Looper.getMainLooper());
                // After Globals.SPLASH_TIME the undo bar is hidden and the menu rebuilt; any
                // exception in this task is caught and dropped.
                handler2.postDelayed(() -> {
                    try {
                        mBundle.remove("group_backup");
                        navigationViewGone();
                        invalidateOptionsMenu();
                    }catch (Exception ex ){
                        ex.getStackTrace();
                    }
                }, Globals.SPLASH_TIME);

                // The marker is dropped at once from the bundle this activity keeps and from its
                // intent, so a recreated screen offers no second undo.
                mBundle.remove("group_backup");
                getIntent().removeExtra("group_backup");

            }

            // Both branches hide the bottom bar, and the conflict branch adds a long toast; on the
            // backup path this is why the undo bar has to be shown again by the posted task.
            if (!newGroupNameExists.equalsIgnoreCase("")) {
                /*Group with other existing is used*/
                Toast.makeText(getBaseContext(), getResources().getString(R.string.exists_in_current_group),
                        Toast.LENGTH_LONG).show();

                navigationViewGone();
            } else {
                navigationViewGone();
                invalidateOptionsMenu();
            }

            // Replaces the adapter set just above with another one over the same global list.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(new GroupsAdapter(Globals.GROUPS_LIST, mListener, mContext));


        } else {
            navigationViewGone();
            invalidateOptionsMenu();

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(new GroupsAdapter(Globals.GROUPS_LIST, mListener, mContext));
        }


        // The 5000 ms interval is longer than the 3000 ms total and onTick is empty, so only
        // onFinish matters: three seconds after creation the hint background and label go away.
        new CountDownTimer(3000, 5000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                mFabFrame.setBackground(null);
                mTVfab.setVisibility(View.GONE);
            }
        }.start();

        /*Ads Block usage*/

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Load the interstitial and banner ads.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from resources; the callback only records or clears the ad.
        InterstitialAd.load(this, getResources().getString(R.string.admob_adv_full_cntcts), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mPublisherInterstitialAd = interstitialAd;

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mPublisherInterstitialAd = null;
            }
        });

        mAdView = findViewById(R.id.adViewGroupsBanner);
        // The same request object built for the interstitial is reused for the banner.
        mAdView.loadAd(adRequest);

    }

    /*Filter method*/
    private static List<ContactsGroup> filter(List<ContactsGroup> models, String query) {
        // Case-insensitive substring match using the default locale, keeping the input order:
        // query "fa" keeps "Family" and "Breakfast" and drops "Work". An empty query keeps every
        // group.
        query = query.toLowerCase();

        final List<ContactsGroup> filteredModelList = new ArrayList<>();
        for (ContactsGroup model : models) {
            final String text = model.getGroupName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }


    /*OnClick listener*/

    private final GroupsAdapter.OnContactGroupsListFragmentInteractionListener mListener = this;

    // The dialog is shown without arguments.
    private void addContactsGroup() {
        FragmentManager fm = getSupportFragmentManager();
        GroupDialogCreateNew openDialog = new GroupDialogCreateNew();
        openDialog.show(fm, "");
    }


    // Packs the group under the same keys onCreate reads on the backup path, plus its list
    // position under "gr_position".
    private void editGroup(ContactsGroup contactsGroup, int position) {
        FragmentManager fm = getSupportFragmentManager();
        GroupDialogEdit openDialog = new GroupDialogEdit();
        Bundle args = new Bundle();
        args.putLong("groupid", contactsGroup.getGroupId());
        args.putString("groupname", contactsGroup.getGroupName());
        args.putString("groupphoto", Utils.convertToBase64(mContext, contactsGroup.getContactGroupPhoto()));
        args.putString("groupdefault", contactsGroup.isContactGroupDefault());
        args.putInt("gr_position", position);
        openDialog.setArguments(args);
        openDialog.show(fm, "");
    }

    private void setAsDefaultGroup() {
        // Names are collected in the current order of the global list, which is the order the
        // dialog receives.
        int length = Globals.GROUPS_LIST.size();
        ArrayList<String> allGroups = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            allGroups.add(Globals.GROUPS_LIST.get(i).getGroupName());
        }
        FragmentManager fm = getSupportFragmentManager();
        GroupDialogSetAsDefault openDialog = new GroupDialogSetAsDefault();
        Bundle args = new Bundle();
        args.putStringArrayList("group_list", allGroups);
        openDialog.setArguments(args);
        openDialog.show(fm, "");
    }


    /*Interface OnClick*/
    @Override
    public void onContactGroupsListFragmentInteraction(ContactsGroup contactsGroup, int act, int position) {

        // Only the value 35 opens the group's contact list; any other act code opens the edit
        // dialog for this group and position.
        if (act == Globals.FLAG_MAIN_ITEM_CLICK) {
            String cgrNameToOpen = contactsGroup.getGroupName();
            // The name is saved to preferences before the list screen starts.
            mGetPreferences.setCurrentGroupName(cgrNameToOpen); //Saving group name to default pref

            Bundle args = new Bundle();
            args.putInt("group_list_activity_back", Globals.GROUPS_CONTACTS_LIST_BACK_UP);

            args.putString("contactgroup", cgrNameToOpen);

            Intent groupListIntent = new Intent(GroupActivity.this, GroupListActivity.class);
            groupListIntent.putExtras(args);
            @SuppressWarnings("UnusedDeclaration") final GroupListActivity groupListActivity = new GroupListActivity(cgrNameToOpen);
            // With NO_HISTORY the list screen is not kept on the back stack once the user leaves
            // it.
            groupListIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(groupListIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        } else {
            editGroup(contactsGroup, position);
        }

    }


    /*Interface OnQueryTextListener*/
    private final SearchView.OnQueryTextListener mSearchViewOnQueryTextListener = GroupActivity.this;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_groups, menu);

        // Search starts hidden and is shown only when groups exist; invalidateOptionsMenu calls
        // elsewhere re-run this check.
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        searchMenu.setVisible(false);
        if (Globals.GROUPS_LIST != null && Globals.GROUPS_LIST.size() > 0) {
            searchMenu.setVisible(true);
            @SuppressLint ("RestrictedApi") final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setOnQueryTextListener(mSearchViewOnQueryTextListener);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Searchable info is looked up for this activity's own component name.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filtering always starts from the full global list, so deleting characters widens the
        // result again; each keystroke installs a new adapter.
        _filteredModelList = filter(Globals.GROUPS_LIST, query);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(new GroupsAdapter(_filteredModelList, mListener, mContext));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the set-default item has an action, yet true is returned for every item, so all
        // selections count as handled.
        switch (item.getItemId()) {
            case (R.id.set_def_group):
                setAsDefaultGroup();
                break;
            default:
                break;
        }
        return true;
    }

    /*Ad usage*/

    /**
     * Called when leaving the activity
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

        // Runs after onCreate too and on every return, so changes made in dialogs or on other
        // screens show up; it replaces the list sorted in onCreate.
        updateGroupList();

        if (mAdView != null) {
            mAdView.resume();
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

    /*******************************************************************************************************************
     * UNDO library functions
     ******************************************************************************************************************/

    private final NavigationBarView.OnItemSelectedListener
            mOnMainUndoNavigationListener = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            // The text item does nothing; only the undo item restores data.
            switch (menuItem.getItemId()) {
                case R.id.navigation_undo_txt:
                    break;
                case R.id.navigation_undo_btn:
                    // The group is re-added first so the contacts below can be attached to it by
                    // name.
                    mMainListAdapter.addGroupToGroupsList(mGroupBU);

                    int contactsInBackupListSize = Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.size();

                    // For each backed-up contact the picture is copied from the backup folder to
                    // the root folder before the backup copy is deleted; reversing these steps
                    // would lose the picture.
                    for (int i = 0; i < contactsInBackupListSize; i++) {
                        mMainListAdapter.addContactToContactsGroupList(Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i),
                                mGroupBU.getGroupName());
                        Utils.addContactPictureFileToRootFolder(mContext,
                                Utils.getContactPictureBackUpRootFolderFileById(mContext,
                                        Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId()));

                        Utils.deleteContactPictureFileFromBackupRootFolderByID(mContext,
                                Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId()
                        );
                    }

                    // Reloads so the restored group appears in the list built below.
                    Globals.GROUPS_LIST = mMainListAdapter.getGroupsList(mContext);

                    navigationViewGone();

                    mAdView = (AdView) findViewById(R.id.adViewGroupsBanner);
                    AdRequest adRequest = new AdRequest.Builder().build();

                    // The banner is shown and reloaded only when a network is available, otherwise
                    // it is hidden.
                    if (Utils.isNetworkAvailable(mContext)) {
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.loadAd(adRequest);
                    } else {
                        mAdView.setVisibility(View.GONE);
                    }

                    mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                    mRecyclerView.setAdapter(new GroupsAdapter(Globals.GROUPS_LIST, mListener, mContext));
                    // Returns to the row index taken from the launch extras.
                    mRecyclerView.scrollToPosition(mPosition);



                    break;
                default:
                    break;
            }

            // Returning false means the tapped item is not shown as selected.
            return false;
        }
    };

    /**
     * Call this method after deletion and it will be set second Bottom Navigation items where one element
     * will be like 'GroupName has been deleted'. Second: 'Undo'.
     *
     * @param groupNameText - text contact with deleted name
     */
    public void setNavigationUndoGroupMenu(String groupNameText, Bitmap pictureBitmap) {

        // Clearing first keeps repeated calls (immediate and posted in onCreate) from stacking
        // duplicate items.
        mNavigation.getMenu().clear();
        mNavigation.setOnItemSelectedListener(mOnMainUndoNavigationListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNavigation.setItemTextColor(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorAccent)));
        } else {
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }

        // The drawable is always built, but it is used only when the bitmap is not null.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), pictureBitmap);

        if (pictureBitmap != null) {
            mNavigation.getMenu().add(Menu.NONE, R.id.navigation_undo_txt, Menu.NONE, groupNameText
                    + " " + getResources().getString(R.string.deleted))
                    .setIcon(bitmapDrawable);
            mNavigation.getMenu().add(Menu.NONE, R.id.navigation_undo_btn, Menu.FLAG_APPEND_TO_GROUP,
                    getResources().getString(R.string.undo))
                    .setIcon(R.mipmap.ic_undo_100);
        } else {
            // Without a picture, the standard group icon stands in next to the "deleted" label.
            mNavigation.getMenu().add(Menu.NONE, R.id.navigation_undo_txt, Menu.NONE, groupNameText
                    + " " + getResources().getString(R.string.deleted))
                    .setIcon(R.mipmap.ic_contact_groups_filled_100);
            mNavigation.getMenu().add(Menu.NONE, R.id.navigation_undo_btn, Menu.FLAG_APPEND_TO_GROUP,
                    getResources().getString(R.string.undo))
                    .setIcon(R.mipmap.ic_undo_100);

        }

        // Rebuilds the options menu so the search item's visibility is checked again.
        invalidateOptionsMenu();
    }

    /**
     * Updates element indicating backup is set to visible.
     */
    private void navigationViewVisible() {
        mNavigation.setVisibility(View.VISIBLE);
    }

    /**
     * Sets Bottom Navigation items to the previous state.
     */
    private void navigationViewGone() {
        mNavigation.setVisibility(View.GONE);
    }

    private void updateGroupList() {

        Globals.GROUPS_LIST = mMainListAdapter.getGroupsList(mContext);

        // -1 means no position was given, so the list is shown without scrolling.
        if (mPosition != -1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(new GroupsAdapter(Globals.GROUPS_LIST, mListener, mContext));
            mRecyclerView.scrollToPosition(mPosition);
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(new GroupsAdapter(Globals.GROUPS_LIST, mListener, mContext));
        }
    }



    /********************************************************************************************************************
     * end of UNDO library functions
     ********************************************************************************************************************/

    /*Setting custom background*/
    private void setCustomBackground() {
        // A missing file, or any exception such as the NullPointerException new File throws for a
        // null path, falls back to the bundled im_cool image.
        String backgroundImagePath = mGetPreferences.getBackgroundPicturePath();

        try {
            File imgFile = new File(backgroundImagePath);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                BitmapDrawable dr_back = new BitmapDrawable(getResources(), myBitmap);
                mLinearLayout.setBackground(dr_back);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_cool);
                BitmapDrawable dr_back = new BitmapDrawable(getResources(), bitmap);
                mLinearLayout.setBackground(dr_back);
            }
        } catch (Exception e) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_cool);
            BitmapDrawable dr_back = new BitmapDrawable(getResources(), bitmap);
            mLinearLayout.setBackground(dr_back);
            e.printStackTrace();
        }
    }



    @Override
    public void onBackPressed() {
        //This code will call for GroupListActivity to show whole groups.

        Intent intent = new Intent(this, GroupListActivity.class);
        // Starts the group list screen in a fresh task without a "contactgroup" extra, clearing
        // the current task, then finishes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        finish();
    }

}
