/*
 * Robolectric tests drive DynamicActivity, a tabbed screen whose ViewPager pages are
 * DynamicFragment grids, against a MainAdapter store and preferences built on the test
 * application. setUp creates fresh handles before each test. seed writes two groups and three
 * contacts and marks the app as already started. seededAndLaunched then opens the activity and
 * waits until the first page shows Home's contacts. Helpers pick the fragment for the pager's
 * current item and lay out its RecyclerView so tiles exist as children. Because pages load off the
 * main thread, the helpers poll with await. Tests press tiles, popups, dialogs and menu items,
 * then check the grid, the stored rows, the preferences and the intents that were started.
 */
package alrono.quickdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.SettingsActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.fragments.DynamicFragment;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;

/** DynamicActivity: a tab per group, each page a DynamicFragment grid of that group's contacts. */
@RunWith(RobolectricTestRunner.class)
public class DynamicScreenTest {
    /**
     * Reassigned by setUp before every test, so each test works against its own Robolectric
     * application and never sees another test's handles.
     */
    private Context app;
    private MainAdapter db;
    private GetPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the permissions the launch paths use, so tiles and contact loading are not
        // blocked; tapWithoutCallPermissionStartsNoCall revokes the call permission inside its own
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        db = new MainAdapter(null, app);
        prefs = new GetPreferences(app, app.getResources());
    }

    /** Groups Friends (Cid) and Home, the default (Ann, Bob); the current group is Friends. */
    private void seed() {
        // Home is written first, yet the tabs put Friends at index 0 and Home at 1, and the
        // tab-selecting tests rely on that order.
        db.insertFirstGroup(new ContactsGroup(7L, "Home", null, ""));
        db.addGroupToGroupsList(new ContactsGroup(8L, "Friends", null, ""));
        add(11, "Bob", "222", "Home");
        add(12, "Ann", "111", "Home");
        add(13, "Cid", "333", "Friends");
        // The default (Home) and the current group (Friends) differ on purpose:
        // opensOnTheDefaultGroup checks that a launch moves the current group back to the default.
        prefs.setAsDefaultGroupName("Home");
        prefs.setCurrentGroupName("Friends");
        // Without this flag the launch takes the first-start path, which
        // firstStartHasTheDefaultGroupTab exercises by running without seed.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_previously_started), true).apply();
    }

    private void add(long id, String name, String phone, String group) {
        String mail = name.toLowerCase() + "@x.org";
        db.addContactToContactsGroupList(new Contact(id, id, (String) null, name, phone, mail, ""), group);
    }

    /**
     * A null intent is accepted; setup runs the activity through create, start and resume, and
     * idling then runs the work it posted to the main looper.
     */
    private DynamicActivity launch(Intent intent) {
        DynamicActivity a = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Home is the default group and its contacts were seeded Bob then Ann, so waiting for "Ann",
     * "Bob" also confirms A-to-Z sorting on the opening page.
     */
    private DynamicActivity seededAndLaunched() {
        seed();
        DynamicActivity a = launch(null);
        await(() -> names(page(a)), "Ann", "Bob");
        return a;
    }

    /**
     * The fragment manager can hold more than one DynamicFragment, so the "position" argument each
     * page carries is matched against the pager's current item to find the visible page.
     */
    private static DynamicFragment page(DynamicActivity a) {
        int item = ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DynamicFragment && f.requireArguments().getInt("position") == item) {
                return (DynamicFragment) f;
            }
        }
        // Fails the test with the index that had no page, rather than returning null into later
        // view lookups.
        throw new AssertionError("no page " + item);
    }

    /**
     * Reads the fragment's mRecyclerView field directly. Without a layout pass the RecyclerView
     * has no child views, so it is measured with unspecified specs and laid out at a fixed
     * 1080x1920.
     */
    private static RecyclerView grid(DynamicFragment page) {
        RecyclerView list = page.mRecyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Tile names in child order, which is their order on screen; an empty grid gives an empty
     * list.
     */
    private static List<String> names(DynamicFragment page) {
        RecyclerView list = grid(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.mainContactName)).getText().toString());
        }
        return names;
    }

    /** Pages load and reload on a background thread, then draw on the main looper. */
    private static void await(Supplier<List<String>> actual, String... expected) {
        List<String> want = Arrays.asList(expected);
        for (int i = 0; i < 250 && !want.equals(actual.get()); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(want, actual.get());
    }

    /**
     * Reads the group's rows straight from the store and sorts them in natural order, so the
     * comparisons do not depend on storage order.
     */
    private List<String> stored(String group) {
        List<String> names = new ArrayList<>();
        for (Contact c : db.getContactsByGroupName(app, group)) {
            names.add(c.getContactName());
        }
        names.sort(null);
        return names;
    }

    /**
     * Looks the id up in the most recently shown dialog, so each call follows whichever dialog
     * opened last.
     */
    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Long-presses the tile and picks entry {@code index} of its popup menu (0 edit, 1 move). */
    private static void popup(DynamicActivity a, DynamicFragment page, int tile, int index) {
        // The long press opens the popup in a window of its own; after idling, the newest view in
        // the window manager's list is that popup, and its ListView takes the click at the given
        // position and id.
        grid(page).getChildAt(tile).findViewById(R.id.mainContactFrgmBase).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        menu.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the requested type, or null when the tree
     * has none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String started(Activity a) {
        // Each call takes the next started intent off the shadow's queue, so two calls in a row
        // read two different starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartHasTheDefaultGroupTab() {
        // No seed here, so this is a first start: exactly one tab, named with the default group
        // string, which the store and the preferences both record, and its page shows the
        // empty-list view.
        DynamicActivity a = launch(null);
        String name = a.getString(R.string.default_contacts_group);
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals(name, tabs.getTabAt(0).getText().toString());
        assertEquals(name, db.getDefaultGroupName());
        assertEquals(name, prefs.getDefaultGroupName());
        assertEquals(View.VISIBLE, page(a).getView().findViewById(R.id.llEmptyList).getVisibility());
    }

    @Test
    public void opensOnTheDefaultGroup() {
        // Although seed left Friends as the current group, the launch selects the Home tab and
        // writes Home back as the current group.
        DynamicActivity a = seededAndLaunched();
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals("Home", prefs.getCurrentGroupName());
    }

    @Test
    public void switchingTabsShowsThatGroupAndMakesItCurrent() {
        // Tab 0 is Friends, so selecting it moves the pager to item 0, makes Friends current and
        // shows its only contact.
        DynamicActivity a = seededAndLaunched();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Friends", prefs.getCurrentGroupName());
        await(() -> names(page(a)), "Cid");
    }

    @Test
    public void tileCallsTextsAndMails() {
        DynamicActivity a = seededAndLaunched();
        // Tile 0 is Ann because the grid is sorted A to Z; her seeded phone is 111.
        View ann = grid(page(a)).getChildAt(0);
        ann.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:111", call.getDataString());
        ann.findViewById(R.id.btn_sms).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:111", sms.getDataString());
        ann.findViewById(R.id.btn_mail).performClick();
        // The mail button starts a chooser, so the send intent with the address is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann@x.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    @Config(shadows = PagerScreens.CallNeedsPermission.class)
    public void tapWithoutCallPermissionStartsNoCall() {
        DynamicActivity a = seededAndLaunched();
        // The permission is denied only after launch, and the queue is cleared so that starts from
        // the launch cannot satisfy the assertNull below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(a).clearNextStartedActivities();
        grid(page(a)).getChildAt(0).findViewById(R.id.mainContactFrgmBase).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void addsAContactByHandToTheGroup() {
        DynamicActivity a = seededAndLaunched();
        PagerScreens.cancelAddWithMail(a);
        // Goes from the add button through the manual-entry choice to the add form, which is
        // filled with a name and a phone only.
        page(a).getView().findViewById(R.id.fabAddContacts).performClick();
        dialogView(R.id.btnAddContactManually).performClick();
        ((EditText) dialogView(R.id.etContactName)).setText("Dan");
        ((EditText) dialogView(R.id.etContactPhone)).setText("444");
        dialogView(R.id.btnAddContact).performClick();
        await(() -> names(page(a)), "Ann", "Bob", "Dan");
        assertEquals(Arrays.asList("Ann", "Bob", "Dan"), stored("Home"));
        // A contact added with only a name and a phone is expected to be stored with an empty
        // mail.
        assertEquals("", PagerScreens.lastMail(db, "Home"));
    }

    @Test
    public void aPickedPictureGoesToNoLaterContact() {
        DynamicActivity a = seededAndLaunched();
        // A picture is picked in Ann's edit dialog and then cancelled, Bob is saved without a
        // pick, and a pick made in the add dialog is also cancelled. The final add then picks
        // nothing, so none of these saves may store a picture.
        popup(a, page(a), 0, 0);
        PagerScreens.pickPicture(a);
        dialogView(R.id.btnDialogEditContactCancel).performClick();
        popup(a, page(a), 1, 0);
        dialogView(R.id.btnDialogEditContactEdit).performClick();
        PagerScreens.openAdd(a);
        PagerScreens.pickPicture(a);
        dialogView(R.id.btnAddContactCancel).performClick();
        PagerScreens.openAdd(a).findViewById(R.id.btnAddContact).performClick();
        assertEquals(0, PagerScreens.storedPictures());
    }

    @Test
    public void editKeepsTheContactInItsGroup() {
        DynamicActivity a = seededAndLaunched();
        // Edits tile 0 (Ann) through popup entry 0 and checks that the new name stays in Home,
        // both on screen and in the store.
        popup(a, page(a), 0, 0);
        ((EditText) dialogView(R.id.etEditContactName)).setText("Anna");
        dialogView(R.id.btnDialogEditContactEdit).performClick();
        await(() -> names(page(a)), "Anna", "Bob");
        assertEquals(Arrays.asList("Anna", "Bob"), stored("Home"));
    }

    @Test
    public void deleteReopensOnTheGroupAndOffersUndo() {
        DynamicActivity a = seededAndLaunched();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(0).select();
        await(() -> names(page(a)), "Cid");
        popup(a, page(a), 0, 0);
        dialogView(R.id.btnDialogEditContactDelete).performClick();
        assertEquals(Arrays.asList(), stored("Friends"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DynamicActivity.class.getName(), next.getComponent().getClassName());

        DynamicActivity b = launch(next);
        // The relaunch lands back on the Friends tab, whose page is now empty.
        assertEquals(0, ((TabLayout) b.findViewById(R.id.tabs)).getSelectedTabPosition());
        await(() -> names(page(b)));
        // only the page that reopens offers the undo, not the other group's page
        ((TabLayout) b.findViewById(R.id.tabs)).getTabAt(1).select();
        await(() -> names(page(b)), "Ann", "Bob");
        // A navigation_start height of 0 means the undo bar is collapsed on Home's page.
        assertEquals(0, page(b).getView().findViewById(R.id.navigation_start).getLayoutParams().height);
        ((TabLayout) b.findViewById(R.id.tabs)).getTabAt(0).select();
        await(() -> names(page(b)));
        // Undo on the Friends page puts Cid back on screen and in the store, and Home is left with
        // its own two contacts.
        page(b).getView().findViewById(R.id.navigation_undo_btn).performClick();
        await(() -> names(page(b)), "Cid");
        assertEquals(Arrays.asList("Cid"), stored("Friends"));
        assertEquals(Arrays.asList("Ann", "Bob"), stored("Home"));
    }

    @Test
    public void movesAContactToAnotherGroup() {
        DynamicActivity a = seededAndLaunched();
        // Popup entry 1 opens the move dialog for tile 0 (Ann). Its group list is laid out so rows
        // exist, and row 0, going by the expected result, is Friends.
        popup(a, page(a), 0, 1);
        ListView groups = (ListView) dialogView(R.id.lvMoveGroup);
        groups.measure(0, 0);
        groups.layout(0, 0, 1080, 1920);
        groups.getChildAt(0).findViewById(R.id.cTsetAsDef).performClick();
        dialogView(R.id.btnDialogCopyMoveOk).performClick();
        assertEquals(Arrays.asList("Bob"), stored("Home"));
        assertEquals(Arrays.asList("Ann", "Cid"), stored("Friends"));
        // After the move the activity starts GroupListActivity, not another DynamicActivity.
        assertEquals(GroupListActivity.class.getName(), started(a));
    }

    @Test
    public void abcButtonReversesTheOrder() {
        DynamicActivity a = seededAndLaunched();
        // One press turns A-to-Z into Z-to-A. The grid is expected to keep exactly one item
        // decoration after the re-sort.
        page(a).getView().findViewById(R.id.btnABC).performClick();
        await(() -> names(page(a)), "Bob", "Ann");
        assertEquals(1, grid(page(a)).getItemDecorationCount());
    }

    @Test
    public void deletesTheGroupsContactsWithUndo() {
        DynamicActivity a = seededAndLaunched();
        // The group-wide delete acts only on the current Home page: Home is emptied while Friends
        // keeps Cid. Undo then restores both of Home's contacts.
        shadowOf(a).clickMenuItem(R.id.delete_group_contacts);
        dialogView(R.id.btnDeleteGroupContacts).performClick();
        assertEquals(Arrays.asList(), stored("Home"));
        assertEquals(Arrays.asList("Cid"), stored("Friends"));
        await(() -> names(page(a)));
        page(a).getView().findViewById(R.id.navigation_undo_btn).performClick();
        await(() -> names(page(a)), "Ann", "Bob");
        assertEquals(Arrays.asList("Ann", "Bob"), stored("Home"));
    }

    @Test
    public void showsAllContacts() {
        DynamicActivity a = seededAndLaunched();
        // Show-all stores the all-contacts string as the current group and starts
        // GroupListActivity, which lists all three seeded contacts.
        shadowOf(a).clickMenuItem(R.id.show_all_contacts);
        assertEquals(a.getString(R.string.all_contacts_list), prefs.getCurrentGroupName());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), next.getComponent().getClassName());
        GroupListActivity all = Robolectric.buildActivity(GroupListActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((RecyclerView) all.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void opensTheGroupsScreenAndSettings() {
        DynamicActivity a = seededAndLaunched();
        // The groups menu item starts GroupActivity; settings is then checked on a second
        // DynamicActivity, launched separately.
        shadowOf(a).clickMenuItem(R.id.navigation_contact_groups);
        assertEquals(GroupActivity.class.getName(), started(a));
        DynamicActivity b = launch(null);
        shadowOf(b).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), started(b));
    }
}
