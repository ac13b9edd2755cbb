/*
 * Start screen showing one tab per contact group, each page a SlideMainFragment titled with the
 * group name. onCreate reads the first-start flag, lets initDefaultGroup create and store the
 * default group, and then loads the group list. It builds the pages from that list and opens on
 * the all-contacts list or the default group. Selecting a tab stores the group in
 * Globals.SLIDED_CURRENT_GROUP and as the current group, and shows it as the title. The header
 * views open a popup menu or switch to GroupActivity.
 */
package alrono.quickdial.activities_app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import alrono.quickdial.adapters.SlideMainAdapter;
import alrono.quickdial.fragments.SlideMainFragment;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

@SuppressWarnings("EmptyMethod")
public class SlideMainActivity extends AppCompatActivity implements View.OnClickListener, SlideMainFragment.OnSlideMainFragmentListener {
    private AppBarLayout mAppBarLayout;
    private Context mContext;
    private TabLayout mTabs;
    private SharedPreferences prefs;
    /**
     * Read from preferences in onCreate before initDefaultGroup; false means a first start, which
     * makes initDefaultGroup create the default group.
     */
    boolean mIsPreviouslyStarted = false;
    /**
     * Static and shared by every instance; each SlideMainFragment is built with its current value.
     */
    public static int mPosition = -1;

    private TextView mTvTabTitle, mTvMainMenu, mTvTabGroups;
    private ViewPager mViewPager;
    /**
     * The activity itself, handed to each fragment as its callback.
     */
    SlideMainFragment.OnSlideMainFragmentListener mOnSlideMainFragmentListener = this;

    public SlideMainActivity() {
    }

    public SlideMainActivity(String contact_id, int position) {
        mPosition = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the inflated views use this theme.
        setTheme(R.style.AppTheme_Start);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_main);
        mContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mIsPreviouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);

        mAppBarLayout = findViewById(R.id.appbar);
        mViewPager = findViewById(R.id.viewpager);
        mTabs = findViewById(R.id.tabs);
        mTvTabGroups = findViewById(R.id.tvTabGroups);
        mTvMainMenu = findViewById(R.id.tvMainMenu);
        mTvTabTitle = findViewById(R.id.title);

        mTvTabGroups.setOnClickListener(this);
        mTvMainMenu.setOnClickListener(this);

        mAppBarLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_transparent));
        mMainAdapter = new MainAdapter(null, this);
        // Must come before getGroupsList so that on a first start the new default group is in
        // mGroupList.
        initDefaultGroup();
        mGroupList = mMainAdapter.getGroupsList(mContext);
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                String group = Objects.requireNonNull(tab.getText()).toString();
                // Kept in a static global so the selected group outlives this activity instance,
                // and as the current group the pages read. The title bar mirrors it.
                Globals.SLIDED_CURRENT_GROUP = group;
                Utils.setCurrentGroup(mContext, group);
                mTvTabTitle.setText(Globals.SLIDED_CURRENT_GROUP);
            }

            public void onTabUnselected(TabLayout.Tab tab) {

            }

            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Names are copied from mGroupList as loaded above, after initDefaultGroup ran, so the
        // pages come from this list.
        ArrayList<String> list = new ArrayList<>(0);
        for (ContactsGroup g : mGroupList) {
            list.add(g.getGroupName());
        }
        // Starts ads setup in the background; the completion callback does nothing, so nothing
        // here waits on it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Read before the tabs select their first group: after show all contacts the screen
        // opens on that list, else on the default group.
        String allContacts = getString(R.string.all_contacts_list);
        // If the stored current group equals the all-contacts string, that name is the target
        // page; any other value, such as a group name, targets the default group instead.
        String defaultgroup = Utils.getCurrentGroup(mContext).equals(allContacts) ? allContacts
                : Utils.getDefaultGroup(mContext);
        // Linked before the adapter is set, so the tab texts come from the page titles given to
        // addFragment, which are the group names onTabSelected reads.
        mTabs.setupWithViewPager(mViewPager);
        prepareViewPager(mViewPager, list);
        // Page i holds group i because list was built in mGroupList order; break stops at the
        // first match, and with no match the pager stays on page 0.
        for (int i = 0; i < mGroupList.size(); i++) {
            if (mGroupList.get(i).getGroupName().equals(defaultgroup)) {
                mViewPager.setCurrentItem(i);
                mTabs.setTabTextColors(
                        mContext.getResources().getColor(R.color.colorPrimaryLight),
                        mContext.getResources().getColor(R.color.colorAccent)
                );
                break;
            }
        }

    }

    /**
     * Each fragment gets its group name under "title", and the same name is used as its page
     * title; the adapter is set once, after every page is added.
     */
    private void prepareViewPager(ViewPager viewPager, ArrayList<String> arrayList) {
        SlideMainAdapter adapter = new SlideMainAdapter(getSupportFragmentManager());
        for (int i = 0; i < arrayList.size(); i++) {
            SlideMainFragment fragment = new SlideMainFragment(mPosition, mOnSlideMainFragmentListener);
            Bundle bundle = new Bundle();
            bundle.putString("title", arrayList.get(i));
            fragment.setArguments(bundle);
            adapter.addFragment(fragment, arrayList.get(i));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Runs only on a first start: stores the group as default and current through Utils, inserts
     * it into the adapter, then sets the started flag with apply.
     */
    private void initDefaultGroup() {
        if (!mIsPreviouslyStarted) {
            String title = getResources().getString(R.string.default_contacts_group);
            Bitmap btm = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100);
            ContactsGroup groupModel = new ContactsGroup(99999L, title, btm, "");
            Utils.setDefaultGroup(mContext, groupModel);
            Utils.setCurrentGroup(mContext, title);
            mMainAdapter.insertFirstGroup(groupModel);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
            editor.apply();
        }
    }

    ArrayList<ContactsGroup> mGroupList = null;
    MainAdapter mMainAdapter;

    @Override
    public void onSlideMainFragmentInteraction(String string) {

    }

    @Override
    public void onClick(View v) {

        // Only the two header views register this listener, so other ids do nothing.
        switch (v.getId()) {
            case R.id.tvMainMenu:
                showPopupMenu(mTvMainMenu);
                break;
            case R.id.tvTabGroups:
                Intent intent = new Intent(this, GroupActivity.class);
                // NEW_TASK with CLEAR_TASK clears the task so GroupActivity becomes its root, and
                // finish ends this instance as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
                finish();
                break;
        }

    }

    private void showPopupMenu(TextView view) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.popupMenu);
        PopupMenu popupMenu = new PopupMenu(ctw, view);
        MenuInflater inflater = popupMenu.getMenuInflater();

        inflater.inflate(R.menu.menu_tab_group_list, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new SlideMainActivity.MenuItemClickListener(null, -1));
        popupMenu.show();
    }


    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        File _file;
        int _position = 0;

        public MenuItemClickListener(File file, int i) {
            _file = file;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.show_all_contacts:
                    // The all-contacts string becomes the current group before the restart, so the
                    // new instance's onCreate opens on the all-contacts page.
                    mMainAdapter.getAllContacts();
                    Utils.setCurrentGroup(mContext, mContext.getResources().getString(R.string.all_contacts_list));
                    Intent intent2 = new Intent(SlideMainActivity.this, SlideMainActivity.class);
                    startActivity(intent2);
                    return true;
                case R.id.delete_group_contacts:

                    return true;
                case R.id.settings:
                    Intent intent = new Intent(SlideMainActivity.this, SettingsActivity.class);
                    // Same task-clearing launch as the groups button, so settings replace this
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    return true;
                default:
                    // Returning false for other ids leaves the click to the menu's normal
                    // handling.
                    return false;

            }

        }
    }

    /**
     * Keeps only the span count; for example, item 5 in a 2-span grid falls in column 5 % 2 = 1.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

        }
    }
}
