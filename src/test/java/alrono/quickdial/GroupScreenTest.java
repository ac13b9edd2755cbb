/*
 * Robolectric tests of GroupActivity, the list of contact groups, cover listing with the default
 * starred, opening, creating, renaming, deleting with undo, choosing the default, searching and
 * going back. seed runs before each test: it writes Favorites as the default with one contact and
 * Work with two, sets both group preferences, and resets the static GroupActivity.mPosition. Most
 * actions end by starting a new GroupActivity rather than redrawing the current one, so tests take
 * that intent with next and open it to see the result. open lays out the list so rows exist as
 * child views, and latest idles the main looper before reading the newest dialog.
 */
package alrono.quickdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.StartActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;

@RunWith(RobolectricTestRunner.class)
public class GroupScreenTest {
    private MainAdapter db;
    private GetPreferences prefs;

    /** Favorites (default, one contact) and Work (two contacts), after the app's first start. */
    @Before
    public void seed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        Context app = RuntimeEnvironment.getApplication();
        db = new MainAdapter(null, app);
        prefs = new GetPreferences(app, app.getResources());
        // The "default" flag passed here is what defaults() counts; Work is built with the
        // three-argument constructor.
        db.insertFirstGroup(new ContactsGroup(11, "Favorites", null, "default"));
        db.addGroupToGroupsList(new ContactsGroup(12, "Work", null));
        db.addContactToContactsGroupList(new Contact(101, 0, "", "Ann", "111", "a@x", "Favorites"), "Favorites");
        db.addContactToContactsGroupList(new Contact(102, 0, "", "Bob", "222", "b@x", "Work"), "Work");
        db.addContactToContactsGroupList(new Contact(103, 0, "", "Cid", "333", "c@x", "Work"), "Work");
        prefs.setAsDefaultGroupName("Favorites");
        prefs.setCurrentGroupName("Favorites");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_previously_started), true).apply();
        // mPosition is static, so it is set back before every test instead of carrying over from
        // the previous one.
        GroupActivity.mPosition = -1;
    }

    /**
     * A null intent selects the overload without an intent. The RecyclerView is then measured and
     * laid out at 1080x1920 so row views exist to be found and clicked.
     */
    private GroupActivity open(Intent intent) {
        GroupActivity a = (intent == null ? Robolectric.buildActivity(GroupActivity.class)
                : Robolectric.buildActivity(GroupActivity.class, intent)).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return a;
    }

    /**
     * Matches rows by their displayed group name and fails the test if none matches.
     */
    private static View row(GroupActivity a, String name) {
        RecyclerView list = a.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (((TextView) v.findViewById(R.id.groupName)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    private List<String> names(GroupActivity a) {
        RecyclerView list = a.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.groupName)).getText().toString());
        }
        return out;
    }

    /**
     * A row counts as starred when its default marker has a background drawable.
     */
    private static boolean starred(View row) {
        return row.findViewById(R.id.groupIsDefault).getBackground() != null;
    }

    /**
     * Counts every stored group flagged "default"; the tests expect exactly one after renaming the
     * default, undoing a delete or choosing a new default.
     */
    private int defaults() {
        int n = 0;
        for (ContactsGroup g : db.getGroupModelList()) if (g.isContactGroupDefault().equals("default")) n++;
        return n;
    }

    private static Dialog latest() {
        // Idles first so a dialog posted to the main looper by the last click is already showing.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog d) {
        d.findViewById(R.id.btnNewGroupDialogOk).performClick();
    }

    /**
     * Checks which activity was started next and returns its intent, so the caller can open it.
     */
    private Intent next(GroupActivity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void listShowsEveryGroupWithTheDefaultStarred() {
        GroupActivity a = open(null);
        assertEquals(List.of("Favorites", "Work"), names(a));
        assertTrue(starred(row(a, "Favorites")));
        assertFalse(starred(row(a, "Work")));
    }

    @Test
    public void tapOpensTheGroupAsCurrent() {
        // Tapping Work makes it the current group and starts GroupListActivity, whose adapter
        // holds Work's two contacts.
        GroupActivity a = open(null);
        row(a, "Work").performClick();
        assertEquals("Work", prefs.getCurrentGroupName());
        Intent i = next(a, GroupListActivity.class);
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class, i).setup().get();
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void createAddsGroupsAndRefusesAnExistingName() {
        GroupActivity a = open(null);
        // The same dialog object d is reused for every later attempt, even after each OK restarts
        // the screen.
        a.findViewById(R.id.fabAddGroups).performClick();
        Dialog d = latest();
        ((EditText) d.findViewById(R.id.et_group_name)).setText("Home");
        ok(d);
        assertTrue(db.isGroupWithTheNameExists("Home"));
        // After a successful create the restarted screen lists three groups.
        assertEquals(3, open(next(a, GroupActivity.class)).<RecyclerView>findViewById(R.id.list)
                .getAdapter().getItemCount());

        ((EditText) d.findViewById(R.id.et_group_name)).setText("");
        ok(d);
        // An empty name falls back to the new-group name string. That name now exists, so the
        // loop's later "" attempt is refused just like "Work".
        assertTrue(db.isGroupWithTheNameExists(a.getString(R.string.new_contacts_group_name)));
        next(a, GroupActivity.class);

        int before = db.getGroupModelList().size();
        // Each refused name leaves the group count unchanged but still leads to a restart. The
        // toast is cleared before opening, so the restarted screen is the one that shows the
        // exists message.
        for (String taken : new String[]{"Work", ""}) {
            ((EditText) d.findViewById(R.id.et_group_name)).setText(taken);
            ok(d);
            assertEquals(before, db.getGroupModelList().size());
            ShadowToast.reset();
            open(next(a, GroupActivity.class));
            assertEquals(a.getString(R.string.exists_in_current_group), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void renameSavesNameCarriesContactsAndPreferences() {
        prefs.setCurrentGroupName("Work");
        GroupActivity a = open(null);
        // Work is made the current group first, to show that the current-group preference follows
        // the rename.
        row(a, "Work").performLongClick();
        Dialog d = latest();
        ((EditText) d.findViewById(R.id.et_group_name)).setText("Favorites");
        ok(d);
        // Renaming to a name already used by another group is refused, and Work keeps its name.
        assertTrue(db.isGroupWithTheNameExists("Work"));
        open(next(a, GroupActivity.class));
        assertEquals(a.getString(R.string.exists_in_current_group), ShadowToast.getTextOfLatestToast());

        ((EditText) d.findViewById(R.id.et_group_name)).setText("Office");
        ok(d);
        assertFalse(db.isGroupWithTheNameExists("Work"));
        // A rename keeps the group's id (12) and its two contacts, and Favorites keeps its one.
        // The current preference moves to Office while the default stays Favorites.
        assertEquals(12, db.getContactsGroupByName("Office").getGroupId());
        assertEquals(2, db.getContactsListOfTheGroup(a, "Office").size());
        assertEquals(1, db.getContactsListOfTheGroup(a, "Favorites").size());
        assertEquals("Office", prefs.getCurrentGroupName());
        assertEquals("Favorites", prefs.getDefaultGroupName());
        assertEquals(List.of("Favorites", "Office"), names(open(next(a, GroupActivity.class))));

        // The default group keeps its flag, and the default preference follows it.
        a = open(null);
        // Renaming the default group to Best moves both the stored default and the default
        // preference to the new name, with still exactly one default.
        row(a, "Favorites").performLongClick();
        d = latest();
        ((EditText) d.findViewById(R.id.et_group_name)).setText("Best");
        ok(d);
        assertEquals("Best", db.getDefaultGroupName());
        assertEquals("Best", prefs.getDefaultGroupName());
        assertEquals(1, defaults());
        assertEquals(1, db.getContactsListOfTheGroup(a, "Best").size());
    }

    @Test
    public void deleteThenUndoRestoresTheGroupAndItsContacts() {
        GroupActivity a = open(null);
        row(a, "Favorites").performLongClick();
        // The default group's dialog hides its neutral button, so the default group cannot be
        // deleted from here.
        assertEquals(View.GONE, ((AlertDialog) latest())
                .getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        row(a, "Work").performLongClick();
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog confirm = (AlertDialog) latest();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(db.isGroupWithTheNameExists("Work"));
        assertEquals(0, db.getGroupListLength(a, "Work"));

        // The restarted screen shows the undo bar; undo brings back Work and both its contacts
        // without adding a second default.
        GroupActivity restarted = open(next(a, GroupActivity.class));
        assertEquals(List.of("Favorites"), names(restarted));
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.navigation_groups).getVisibility());
        restarted.findViewById(R.id.navigation_undo_btn).performClick();
        assertTrue(db.isGroupWithTheNameExists("Work"));
        assertEquals(2, db.getContactsListOfTheGroup(a, "Work").size());
        assertEquals(1, defaults());
        // Recreated on the same intent (e.g. turned), the screen offers no second undo.
        assertEquals(View.GONE, open(restarted.getIntent()).findViewById(R.id.navigation_groups).getVisibility());

        // The undo bar goes once its time is up.
        ShadowLooper.idleMainLooper(Globals.SPLASH_TIME, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, restarted.findViewById(R.id.navigation_groups).getVisibility());
    }

    @Test
    public void setDefaultMakesTheChosenGroupTheOnlyDefault() {
        GroupActivity a = open(null);
        // Item 1 of the choice dialog is Work, and the positive button confirms it.
        shadowOf(a).clickMenuItem(R.id.set_def_group);
        AlertDialog d = (AlertDialog) latest();
        shadowOf(d).clickOnItem(1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Work", db.getDefaultGroupName());
        assertEquals(1, defaults());
        assertEquals("Work", prefs.getDefaultGroupName());
        GroupActivity shown = open(next(a, GroupActivity.class));
        assertTrue(starred(row(shown, "Work")));
        assertFalse(starred(row(shown, "Favorites")));

        // A fresh start through StartActivity, once its window gains focus, leads to
        // GroupListActivity, which shows the new default group Work with its two contacts.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.onWindowFocusChanged(true);
        Intent i = shadowOf(start).getNextStartedActivity();
        GroupListActivity main = Robolectric.buildActivity(GroupListActivity.class, i).setup().get();
        assertEquals("Work", prefs.getCurrentGroupName());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void setDefaultToAGroupNotStoredChangesNothing() {
        db.setGroupAsTheDefaultByName("Home");
        db.setGroupAsTheDefaultByID(99);
        assertEquals("Favorites", db.getDefaultGroupName());
    }

    @Test
    public void searchFiltersTheListByName() {
        GroupActivity a = open(null);
        SearchView search = (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // "wor" matches "Work" regardless of case. The list is laid out again because filtering
        // changes its children, and clearing the query brings both groups back.
        search.setQuery("wor", false);
        RecyclerView list = a.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(List.of("Work"), names(a));
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void backReturnsToTheGroupList() {
        // Back starts GroupListActivity and finishes this screen.
        GroupActivity a = open(null);
        a.onBackPressed();
        next(a, GroupListActivity.class);
        assertTrue(a.isFinishing());
    }
}
