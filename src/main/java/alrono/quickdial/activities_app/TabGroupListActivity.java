/*
 * Shows the saved contact groups as one tab each above a swipeable pager, and keeps the chosen
 * group name in preferences. onCreate stores a default group on first launch and reads the group
 * list from MainAdapter. It builds one tab per group, then gives the tab count to the pager
 * adapter and moves to the tab whose name matches the current group, or else the default group.
 * Selecting a tab saves its name as the current group and rebuilds the options menu, whose items
 * depend on that name. Moving to the group screen or to settings clears the task and finishes this
 * activity.
 */
package alrono.quickdial.activities_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import alrono.quickdial.R;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.adapters.TabGroupListPagerAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;

public class TabGroupListActivity extends AppCompatActivity
        implements View.OnClickListener, TabGroupListPagerAdapter.OnTabGroupListPagerAdapterInteractionListener{
    public final int OPEN_FILE_EXPLORER = 1;

    private TabLayout mTabs;
    private AppBarLayout mAppBarLayout;
    private ViewPager mViewPager;

    private TextView mTvTabGroups;
    private TextView mTvMainMenu;
    private Context mContext;
    /**
     * Passed to the pager adapter so that its interaction callback arrives in
     * onTabGroupListPagerAdapterInteraction below.
     */
    private TabGroupListPagerAdapter.OnTabGroupListPagerAdapterInteractionListener mOnListFragmentInteraction
            = this;
    private final Activity mActivity = this;

    public AdView mAdView;
    ArrayList<ContactsGroup> mGroupList = null;
    ArrayList<Contact> mContactsGroupList = null;
    MainAdapter mMainAdapter;
    Bundle bundleGroupBackup;
    /**
     * Written only by the MenuItemClickListener constructor, which showPopupMenu calls with -1.
     */
    private int mCurrPosition;
    int mFilesCount;
    private SharedPreferences prefs;
    boolean mIsPreviouslyStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(R.style.AppTheme_Start);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_group_list);

        mContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Stays false until initDefaultGroup stores true, so the first-launch setup runs once per
        // install of the preferences.
        mIsPreviouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);
        mAppBarLayout = findViewById(R.id.appbar);
        mViewPager = findViewById(R.id.viewpager);
        mTabs = findViewById(R.id.tabs);

        mTvTabGroups = findViewById(R.id.tvTabGroups);
        mTvMainMenu = findViewById(R.id.tvMainMenu);
        mTvTabGroups.setOnClickListener(this);
        mTvMainMenu.setOnClickListener(this);

        mAppBarLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_transparent));
        mViewPager.setClipToPadding(false);

        // Page swipes update the tab strip, and the tab listener below moves the pager, which
        // keeps the two in step in both directions.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabs));
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The tabs built here take group names as their text, so the text is the group
                // name to save; a tab without text would make requireNonNull throw.
                String groupName = Objects.requireNonNull(tab.getText()).toString();
                setCurrentGroup(groupName);
                mViewPager.setCurrentItem(tab.getPosition());

            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // Used here only as a helper to read and write groups and contacts.
        mMainAdapter = new MainAdapter(null, this);
        // Runs before the group list is read and before getDefaultGroup below, so on first launch
        // the default group is already stored when the tabs are made and the matching tab is
        // searched for.
        initDefaultGroup();
        mGroupList = mMainAdapter.getGroupsList(mContext);

        // Read before the tabs select their first group: after show all contacts the screen
        // opens on that list, else on the default group.
        String allContacts = getString(R.string.all_contacts_list);
        // For example, if the stored current group equals the all-contacts string, the screen
        // targets that name; any other stored value is replaced by the default group name from
        // preferences.
        String currGroupName = getCurrentGroup().equals(allContacts) ? allContacts : getDefaultGroup();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The tabs must exist before the pager adapter is built, because the adapter receives
        // getTabCount as its page count.
        setDynamicFragmentToTabLayout();
        TabGroupListPagerAdapter mAdapter = new TabGroupListPagerAdapter(getApplicationContext(),
                getSupportFragmentManager(), mTabs.getTabCount(), mOnListFragmentInteraction);
        mViewPager.setAdapter(mAdapter);

        // Index i is also the tab and page index, because the tabs were added in list order. The
        // first matching name wins. If nothing matches, the pager stays on page 0 and the tab
        // colours are not set.
        for (int i = 0; i < mGroupList.size(); i++){
            if (mGroupList.get(i).getGroupName().equals(currGroupName)){
                mViewPager.setCurrentItem(i);
                mTabs.setTabTextColors(mContext.getResources().getColor(R.color.colorPrimaryLight),
                        mContext.getResources().getColor(R.color.colorAccentNative));
                break;
            }
        }
    }

    private ArrayList<Contact> getContactsGroupList(String groupName){
        return mMainAdapter.getContactsByGroupName(mContext, groupName);
    }

    /**
     * Runs its body only when the first-launch flag is false. It builds a group with the fixed id
     * 99999, the default name, a bundled icon and an empty string. It stores that group as both
     * the default and the current group, inserts it as the first group, and then sets the flag.
     * apply writes to disk asynchronously, but later reads in this process see the new value at
     * once.
     */
    private void initDefaultGroup(){
        if (!mIsPreviouslyStarted) {
            // Initial setup
            String defaultGroupName = getResources().getString(R.string.default_contacts_group);
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100);
            ContactsGroup group = new ContactsGroup(99999, defaultGroupName, bitmap, "");
            setDefaultGroup(group);
            setCurrentGroup(defaultGroupName);

            mMainAdapter.insertFirstGroup(group);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.pref_previously_started), true);
            editor.apply();
        }
    }

    /**
     * Colours the action bar and title. The subtitle says default group when the name equals the
     * stored default ignoring case, else contact group. Any exception, such as a missing action
     * bar failing requireNonNull, is swallowed. The menu is invalidated either way.
     */
    private void setTitleAndBaseColor(String name, int color) {
        try {
            ColorDrawable colorDrawable = new ColorDrawable(color);
            ActionBar actionBar = getSupportActionBar();

            Objects.requireNonNull(actionBar).setBackgroundDrawable(colorDrawable);

            Spannable text = new SpannableString(name);
            text.setSpan(new ForegroundColorSpan(
                    mContext.getResources().getColor(R.color.colorPrimaryLight)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(text);

            if (getDefaultGroup().equalsIgnoreCase(name)){
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.the_default_group));
            }
            else{
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.contact_group));
            }
        } catch (Exception ignored) {
        }

        invalidateOptionsMenu();
    }

    /**
     * Adds one tab per group, in the same order as mGroupList, which onCreate relies on when it
     * matches indexes.
     */
    private void setDynamicFragmentToTabLayout() {
        for (int i = 0; i < mGroupList.size(); i++) {
            mTabs.addTab(mTabs.newTab().setText(mGroupList.get(i).getGroupName()));
        }
    }

    /**
     * A new GetPreferences is made on each call, so the getters and setters below always go to
     * preferences and the activity caches nothing.
     */
    private GetPreferences getPreferences(){
        return new GetPreferences(this, getResources());
    }

    private String getDefaultGroup(){
        return getPreferences().getDefaultGroupName();
    }

    private void setDefaultGroup(ContactsGroup group){
        getPreferences().setAsDefaultGroupName(group.getGroupName());
    }

    /**
     * Invalidating makes onPrepareOptionsMenu run again, so the menu items follow the new group
     * name.
     */
    private void setCurrentGroup(String groupName){
        getPreferences().setCurrentGroupName(groupName);
        invalidateOptionsMenu();
    }

    private String getCurrentGroup(){
        return getPreferences().getCurrentGroupName();
    }

    @Override
    public void onTabGroupListPagerAdapterInteraction(int item) {

    }

    /**
     * Menu = menu_start.xml
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String currentGroup = getCurrentGroup();

        // On the all-contacts list, delete and show-all are hidden. Other groups keep the items as
        // inflated.
        if (currentGroup.equals(mContext.getResources().getString(R.string.all_contacts_list))){
            menu.findItem(R.id.delete_group_contacts).setVisible(false);
            menu.findItem(R.id.show_all_contacts).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.navigation_contact_groups:
                Intent intent = new Intent(this, GroupActivity.class);
                // NEW_TASK with CLEAR_TASK makes the group screen the root of a fresh task, and
                // finish ends this instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
                finish();
                return true;
            case R.id.settings:
                intent = new Intent(this, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
        }
        // Other items go on to the page fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Goes the same way as the navigation_contact_groups options item.
            case R.id.tvTabGroups:
                Intent intent = new Intent(this, GroupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
                finish();
                break;

            case R.id.tvMainMenu:
                showPopupMenu(mTvMainMenu);
                break;
        }
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(TextView btn) {
        // inflate menu
        Context wrapper = new ContextThemeWrapper(mContext, R.style.popupMenu);
        // The wrapper context applies the popupMenu style to the popup without changing the
        // activity theme.
        PopupMenu popup = new PopupMenu(wrapper, btn);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_tab_group_list, popup.getMenu());
        // The null file and -1 position mean no file or list item is tied to this popup.
        popup.setOnMenuItemClickListener(new MenuItemClickListener(null, -1));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        File _file;
        int _position = 0;

        public MenuItemClickListener(File file, int position) {
            _file = file;
            mCurrPosition = position;
        }

        /**
         * Overrides onMenuItemClick & makes relevant action for args Options
         * @param item MenuItem-object from popup menu
         * @return {@code boolean}
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.settings:
                    Intent i = new Intent(TabGroupListActivity.this, SettingsActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    return true;

                case R.id.show_all_contacts:
                    // The current group is stored before the restart so that the new instance's
                    // onCreate reads the all-contacts name and opens on it. This instance is not
                    // finished, so it stays below the new one.
                    mMainAdapter.getAllContacts();
                    setCurrentGroup(mContext.getResources().getString(R.string.all_contacts_list));
                    i = new Intent(TabGroupListActivity.this, TabGroupListActivity.class);
                    startActivity(i);
                    return true;

                case R.id.delete_group_contacts:
                    // Handed on like an options item, so the shown page's handler takes it.
                    return onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }

            // Returning false for unknown ids marks the click as not handled.
            return false;
        }
    }

    /**
     * Keeps only spanCount; the spacing and includeEdge arguments are not stored.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // For example, position 7 with spanCount 3 gives column 1. A spanCount of 0 would
            // throw ArithmeticException.
            int column = position % spanCount; // item column

        }
    }

    /**
     * Adds no behaviour beyond the superclass call.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}
