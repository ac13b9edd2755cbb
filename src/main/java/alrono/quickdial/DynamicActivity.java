/*
 * Shows the stored contact groups as tabs over a ViewPager and opens on the default group, or on a
 * given contact's group when it was started with contact-backup extras. initViews must run first:
 * it finds the views, creates the default group on a first start and loads mGroupList. onCreate
 * then links the pager and tabs in both directions. Selecting a tab writes the current group to
 * preferences and retitles the action bar. setDynamicFragmentToTabLayout adds one tab per group in
 * list order and sizes the pager adapter from the tab count, so tab, page and group share one
 * index.
 */
package alrono.quickdial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;

import alrono.quickdial.adapters.DynamicFragmentAdapter;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.fragments.DynamicFragment;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;

public class DynamicActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private Context mContext;
    private Bundle mBundle;
    private Contact mContactBU;
    private AppBarLayout mAppBarLayout;
    private TabLayout mTabLayout;
    /**
     * Static, so every instance shares it and it keeps the last position a constructor stored; -1
     * until one is given. It reaches the fragment bundle under "position".
     */
    public static int mPosition = -1;

    public DynamicActivity(String groupName, int position) {
        mPosition = position;
    }

    public DynamicActivity() {
    }

    MainAdapter mMainAdapter;
    ArrayList<ContactsGroup> mGroupList=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dynamic);

        // mContext, mAppBarLayout, viewPager, mTabLayout and mGroupList stay null until this
        // returns, and every line below uses them.
        initViews();

        mAppBarLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_transparent));
        // Keeps up to five pages on each side of the current one alive, so swiping among nearby
        // groups does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(5);
        // Carries page swipes to the tab strip; the tab listener below carries tab taps back to
        // the pager, so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Tab text is the group name, set in setDynamicFragmentToTabLayout; requireNonNull
                // throws if a tab has no text.
                String group = Objects.requireNonNull(tab.getText()).toString();
                setCurrentGroup(group);
                setTitleAndBaseColor(group, mContext.getResources().getColor(R.color.dialog_transparent));
            }
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Intent intent = getIntent();
        mBundle = intent.getExtras();
        // These fixed defaults hold when the intent has no extras or no such key; only backup
        // decides a branch below.
        int backup = 999;
        int groupBackup=979;
        int listBack=989;
        if (mBundle != null) {
            backup = mBundle.getInt("contact_backup", 999);
            groupBackup =mBundle.getInt("group_backup",979);
            listBack =mBundle.getInt("group_list_activity_back",989);

            if (backup == Globals.CONTACT_BACK_UP) {
                String group_name=mBundle.getString("contactgroup");
                String contactphoto = mBundle.getString("contactphoto", null);
                long contactid = mBundle.getLong("contactid");
                long contactlistid = mBundle.getLong("contactlistid");
                // Name, phone and email fall back to fixed marker strings when their keys are
                // missing, rather than to null.
                String contactname = mBundle.getString("contactname", "-985");
                String phone=mBundle.getString("contactphone", "-983");
                String email=mBundle.getString("contactemail", "-982");

                // Copies the contact extras under the same keys, plus the static mPosition, as the
                // arguments of a new DynamicFragment.
                Bundle bundle = new Bundle();
                bundle.putInt("contact_backup", Globals.CONTACT_BACK_UP);
                bundle.putLong("contactid", contactid);
                bundle.putLong("contactlistid", contactlistid);
                bundle.putString("contactname", contactname);
                bundle.putString("contactphoto", contactphoto);
                bundle.putString("contactphone",phone);
                bundle.putString("contactemail",email);
                bundle.putString("contactgroup", group_name);
                bundle.putInt("position",mPosition);

                DynamicFragment fragment=new DynamicFragment();
                fragment.setArguments(bundle);

                FragmentManager gfm=getSupportFragmentManager();
                gfm.beginTransaction();
                // The page count is the tab count at this moment; setDynamicFragmentToTabLayout
                // below adds the tabs and sets a new adapter in place of this one.
                DynamicFragmentAdapter adapter = new DynamicFragmentAdapter(gfm, mTabLayout.getTabCount(),getApplicationContext());
                viewPager.setAdapter(adapter);
            }
        }

        setDynamicFragmentToTabLayout();
        // After a delete the pages make the deleted contact's group current and undo restores it
        // there, so the screen reopens on that group's tab rather than on the default one.
        if (backup == Globals.CONTACT_BACK_UP) {
            // Compares each group with the "contactgroup" extra; there is no break, so if two
            // groups share the name, the later index is the one selected.
            for (int i = 0; i < mGroupList.size(); i++) {
                if (mGroupList.get(i).getGroupName().equals(mBundle.getString("contactgroup"))) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    private void initViews() {

        mContext = getApplicationContext();
        mAppBarLayout = findViewById(R.id.appbar);
        viewPager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.tabs);

        mMainAdapter = new MainAdapter(null, this);
        // On a first start there is no group and so no page to make one: the default group is
        // made here, before the tabs are counted, and the pages then find the started flag set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (!prefs.getBoolean(getString(R.string.pref_previously_started), false)) {
            String name = getResources().getString(R.string.default_contacts_group);
            // The group is inserted before the default and current names are stored and the
            // started flag is set, so later starts skip this block.
            mMainAdapter.insertFirstGroup(new ContactsGroup(99999L, name,
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_contact_groups_filled_100), ""));
            getPreferences().setAsDefaultGroupName(name);
            getPreferences().setCurrentGroupName(name);
            prefs.edit().putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE).apply();
        }
        // Loaded after the possible insert, so on a first start the list already holds the new
        // default group.
        mGroupList = mMainAdapter.getGroupsList(mContext);
    }

    /**
     * Uses reflection to write TabLayout's private "tabTextSize" field; any exception, such as a
     * missing field, is caught, so the call never throws.
     */
    public static void updateTabLayoutFontSize(TabLayout.Tab tab, String fontSize) {
        try {
            Field field = TabLayout.class.getDeclaredField("tabTextSize");
            field.setAccessible(true);
            field.set(tab, fontSize);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the group as current in preferences, then invalidateOptionsMenu makes the menu
     * rebuild for it.
     */
    private void setCurrentGroup(String group) {
        getPreferences().setCurrentGroupName(group);
        invalidateOptionsMenu();
    }

    /**
     * The whole title is spanned in colorPrimaryLight, and the subtitle marks the default group by
     * comparing names without case. Any exception, including a null action bar from
     * requireNonNull, is caught, and the menu is still invalidated.
     */
    private void setTitleAndBaseColor(String group_name, int color) {
        try {
            ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
            ColorDrawable colorDrawable = new ColorDrawable(color);
            getSupportActionBar().setBackgroundDrawable(colorDrawable);

            Spannable text = new SpannableString(group_name);
            text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimaryLight)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(text);
            if (getDefaultGroup().equalsIgnoreCase(group_name)) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.the_default_group));
            } else {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.contact_group));
            }
        } catch (Exception e) {
        }
        invalidateOptionsMenu();
    }

    /**
     * Tab i gets group i's name, so tab, page and mGroupList indices match, as the index loops in
     * onCreate require.
     */
    private void setDynamicFragmentToTabLayout() {

        for (int i = 0; i < mGroupList.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mGroupList.get(i).getGroupName()));
        }
        //Creating our pager adapter
        DynamicFragmentAdapter adapter = new DynamicFragmentAdapter(getSupportFragmentManager(), mTabLayout.getTabCount(), getApplicationContext());

        //Adding adapter to pager
        viewPager.setAdapter(adapter);

        // Unlike setTitleAndBaseColor, this match is case-sensitive; if no group matches, the
        // pager stays on page 0 and the tab colours are left unchanged.
        String defaultgroup = getDefaultGroup();
        for (int i = 0; i < mGroupList.size(); i++) {
            if (mGroupList.get(i).getGroupName().equals(defaultgroup)) {
                viewPager.setCurrentItem(i);
                mTabLayout.setTabTextColors(
                        mContext.getResources().getColor(R.color.colorPrimaryLight),
                        mContext.getResources().getColor(R.color.colorAccent)
                );
            }
        }

    }

    private String getDefaultGroup() {
        return getPreferences().getDefaultGroupName();
    }

    /**
     * Builds a new GetPreferences on every call; nothing is cached between reads.
     */
    private GetPreferences getPreferences() {
        return new GetPreferences(DynamicActivity.this, getResources());
    }

    private String getCurrentGroup() {
        return getPreferences().getCurrentGroupName();
    }

    private ArrayList<Contact> getContactsGroupList(String groupName) {
        return mMainAdapter.getContactsByGroupName(mContext,groupName);
    }

    /**
     * Keeps only the span count; for example, item 7 in a 3-span grid falls in column 7 % 3 = 1.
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
