/*
 * Robolectric tests for the tabbed group screen, TabGroupListActivity, covering its tabs, contact
 * tiles, contact dialogs, group popup, options menu and permission request. Each test seeds the
 * database before building the activity. Assertions expect Ann (444) and Bob (555) in FAVORITES,
 * Cid in Alpha and Dan in Work, with tabs in that order. Results are checked in storage through
 * groupOf and the seeded adapter, and on screen through names on the current page. Unlike the
 * paged screen, some actions end by starting GroupListActivity with extras rather than refreshing
 * in place.
 */
package alrono.quickdial;

import static alrono.quickdial.PagerScreens.FAVORITES;
import static alrono.quickdial.PagerScreens.cancelAddWithMail;
import static alrono.quickdial.PagerScreens.groupOf;
import static alrono.quickdial.PagerScreens.lastMail;
import static alrono.quickdial.PagerScreens.names;
import static alrono.quickdial.PagerScreens.onTile;
import static alrono.quickdial.PagerScreens.page;
import static alrono.quickdial.PagerScreens.pick;
import static alrono.quickdial.PagerScreens.seed;
import static alrono.quickdial.PagerScreens.started;
import static alrono.quickdial.PagerScreens.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.SettingsActivity;
import alrono.quickdial.activities_app.TabGroupListActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.PermissionCodes;
import alrono.quickdial.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

    /**
     * Adapter from seed(), used to read back stored groups and to delete groups directly.
     */
    private MainAdapter db;

    /**
     * Seeds first, because the activity loads its groups while being created.
     */
    private TabGroupListActivity start() {
        db = seed();
        return Robolectric.buildActivity(TabGroupListActivity.class).setup().get();
    }

    @Test
    public void firstStartMakesATabPerGroupAndOpensOnTheDefault() {
        TabGroupListActivity screen = start();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // One tab for each seeded group, with the pager opened on the FAVORITES tab.
        assertEquals(3, tabs.getTabCount());
        assertEquals(FAVORITES, tabs.getTabAt(((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem()).getText());
        assertEquals(Arrays.asList("Ann", "Bob"), names(page(screen)));
        assertEquals(FAVORITES, Utils.getCurrentGroup(screen));
    }

    @Test
    public void withoutContactsAccessTheMissingPermissionsAreAskedAtOnceAndNoListIsOffered() {
        db = seed();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        // The static permission code is set to 0 before the build, since a static field keeps its
        // value beyond any single activity.
        PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS = 0;
        TabGroupListActivity screen = Robolectric.buildActivity(TabGroupListActivity.class).setup().get();
        // All four permissions must be asked for in a single request, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        page(screen).findViewById(R.id.fabAddContacts).performClick();
        // Without contacts access, the add dialog hides the option to add from the phone's contact
        // list.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnAddFromListContacts).getVisibility());
    }

    @Test
    public void switchingTabsShowsThatGroupAndMakesItCurrent() {
        TabGroupListActivity screen = start();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(2).select();
        assertEquals(Arrays.asList("Dan"), names(page(screen)));
        assertEquals("Work", Utils.getCurrentGroup(screen));
    }

    @Test
    public void tileCallsTextsAndMails() {
        TabGroupListActivity screen = start();
        View ann = tiles(page(screen)).get(0);
        ann.findViewById(R.id.btn_call).performClick();
        // Tile 0 is Ann, so call and SMS both use her number 444.
        assertEquals("tel:444", shadowOf(screen).getNextStartedActivity().getDataString());
        ann.findViewById(R.id.btn_sms).performClick();
        assertEquals("sms:444", shadowOf(screen).getNextStartedActivity().getDataString());
        ann.findViewById(R.id.btn_mail).performClick();
        // The mail intent sits inside a chooser's EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann@mail.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    @Config(shadows = PagerScreens.CallNeedsPermission.class)
    public void tapWithoutCallPermissionStartsNoCall() {
        TabGroupListActivity screen = start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // Startup intents are cleared, so the null check only reflects the tap made with the call
        // permission denied.
        shadowOf(screen).clearNextStartedActivities();
        tiles(page(screen)).get(0).findViewById(R.id.mainContactFrgmBase).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void addedContactGoesToTheShownGroup() {
        TabGroupListActivity screen = start();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(0).select();
        cancelAddWithMail(screen);
        page(screen).findViewById(R.id.fabAddContacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddContactManually).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etContactName)).setText("Abe");
        add.findViewById(R.id.btnAddContact).performClick();
        // Abe is listed before Cid, and with no mail typed the stored mail is empty.
        assertEquals(Arrays.asList("Abe", "Cid"), groupOf(db, "Alpha"));
        assertEquals("", lastMail(db, "Alpha"));
        assertEquals(Arrays.asList("Abe", "Cid"), names(page(screen)));
    }

    @Test
    public void aPickedPictureGoesOnlyToItsContact() {
        TabGroupListActivity screen = start();
        Uri picked = Uri.parse("content://alrono.quickdial.test.pictures/1");
        // The picture provider from MainScreenTest is registered under the URI's authority so the
        // picker can resolve it.
        Robolectric.setupContentProvider(MainScreenTest.Pictures.class, picked.getAuthority());
        // A supplier gives a fresh 8-byte stream on every open, so the same URI can be picked more
        // than once in this test.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(new byte[8]));
        page(screen).findViewById(R.id.fabAddContacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddContactManually).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etContactName)).setText("Zoe");
        MainScreenTest.pick(screen, add, picked);
        // Zoe is saved with the picked picture.
        add.findViewById(R.id.btnAddContact).performClick();
        // Bob is then edited without a new pick, and a picture picked for Ann is cancelled.
        onTile(screen, 1, 0).findViewById(R.id.btnDialogEditContactEdit).performClick();
        Dialog cancelled = onTile(screen, 0, 0);
        MainScreenTest.pick(screen, cancelled, picked);
        cancelled.findViewById(R.id.btnDialogEditContactCancel).performClick();
        page(screen).findViewById(R.id.fabAddContacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddContactManually).performClick();
        // Last, a contact is added with nothing picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddContact).performClick();

        List<Contact> rows = db.getContactsByGroupName(screen, FAVORITES);
        // Rows are read in stored order, so index 2 is Zoe, who must have a picture file. Index 3,
        // the last contact added, must have none.
        assertNotNull(Utils.getContactPictureRootFolderFileById(screen, rows.get(2).getContactId()));
        assertNull(Utils.getContactPictureRootFolderFileById(screen, 12));
        assertNull(Utils.getContactPictureRootFolderFileById(screen, rows.get(3).getContactId()));
    }

    @Test
    public void editKeepsTheContactInItsGroup() {
        TabGroupListActivity screen = start();
        Dialog edit = onTile(screen, 1, 0);
        ((EditText) edit.findViewById(R.id.etEditContactPhone)).setText("556");
        edit.findViewById(R.id.btnDialogEditContactEdit).performClick();
        assertEquals(Arrays.asList("Ann", "Bob"), groupOf(db, FAVORITES));
        // Only the phone changed: names and order stay the same, and Bob's stored number is now
        // 556.
        assertEquals("556", db.getContactsByGroupName(screen, FAVORITES).get(1).getContactPhoneNumber());
    }

    @Test
    public void deleteRemovesTheContactAndHandsTheUndoToTheMainScreen() {
        TabGroupListActivity screen = start();
        onTile(screen, 0, 0).findViewById(R.id.btnDialogEditContactDelete).performClick();
        assertEquals(Arrays.asList("Bob"), groupOf(db, FAVORITES));
        // Delete does not refresh in place; it starts the group list and passes the undo on
        // through extras.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing backup flag would fail this comparison.
        assertEquals(Globals.CONTACT_BACK_UP, next.getIntExtra("contact_backup", 0));
        assertEquals(FAVORITES, next.getStringExtra("contactgroup"));
    }

    @Test
    public void moveTakesTheContactToTheChosenGroup() {
        TabGroupListActivity screen = start();
        Dialog move = onTile(screen, 0, 1);
        ListView targets = move.findViewById(R.id.lvMoveGroup);
        // Row 1 of the targets is Work, since Alpha comes first.
        targets.getAdapter().getView(1, null, targets).findViewById(R.id.cTsetAsDef).performClick();
        move.findViewById(R.id.btnDialogCopyMoveOk).performClick();
        // Ann moves to Work beside Dan, and only Bob stays in FAVORITES.
        assertEquals(Arrays.asList("Ann", "Dan"), groupOf(db, "Work"));
        assertEquals(Arrays.asList("Bob"), groupOf(db, FAVORITES));
        assertEquals(GroupListActivity.class.getName(), started(screen));
    }

    @Test
    public void moveWithoutAChosenGroupKeepsTheContact() {
        TabGroupListActivity screen = start();
        Dialog move = onTile(screen, 0, 1);
        // OK with no target chosen changes nothing and leaves the dialog open.
        move.findViewById(R.id.btnDialogCopyMoveOk).performClick();
        assertEquals(Arrays.asList("Ann", "Bob"), groupOf(db, FAVORITES));
        assertTrue(move.isShowing());
    }

    @Test
    public void withNoOtherGroupCopyDoesNothingAndCancelCloses() {
        TabGroupListActivity screen = start();
        // Deleting group ids 2 and 3 leaves no other group as a target in the dialog.
        db.deleteGroupFromGroupsList(2);
        db.deleteGroupFromGroupsList(3);
        Dialog move = onTile(screen, 0, 1);
        move.findViewById(R.id.rbCopy).performClick();
        // Copy with no target group does nothing, the dialog stays open, and cancel closes it.
        move.findViewById(R.id.btnDialogCopyMoveOk).performClick();
        assertEquals(Arrays.asList("Ann", "Bob"), groupOf(db, FAVORITES));
        assertTrue(move.isShowing());
        move.findViewById(R.id.btnDialogCopyMoveCancel).performClick();
        assertFalse(move.isShowing());
    }

    @Test
    public void abcButtonTurnsTheSortOrder() {
        TabGroupListActivity screen = start();
        View page = page(screen);
        page.findViewById(R.id.btnABC).performClick();
        assertEquals(Arrays.asList("Bob", "Ann"), names(page));
        // Sorting keeps a single item decoration on the list.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.list)).getItemDecorationCount());
    }

    @Test
    public void deleteGroupContactsFromThePopupAndUndo() {
        TabGroupListActivity screen = start();
        screen.findViewById(R.id.tvMainMenu).performClick();
        // Popup entry 1 opens the delete dialog for the current group's contacts.
        pick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteGroupContacts).performClick();
        View page = page(screen);
        assertEquals(Collections.emptyList(), groupOf(db, FAVORITES));
        assertEquals(Collections.emptyList(), names(page));
        // The undo button in the page's bottom navigation restores both contacts in storage and on
        // the page.
        page.findViewById(R.id.navigation_start).findViewById(R.id.navigation_undo_btn).performClick();
        assertEquals(Arrays.asList("Ann", "Bob"), groupOf(db, FAVORITES));
        assertEquals(Arrays.asList("Ann", "Bob"), names(page));
    }

    @Test
    public void showAllContactsFromThePopupAndFromTheMenu() {
        TabGroupListActivity screen = start();
        screen.findViewById(R.id.tvMainMenu).performClick();
        pick(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        TabGroupListActivity all = Robolectric.buildActivity(TabGroupListActivity.class, next).setup().get();
        // The all-contacts screen shows every seeded contact.
        assertEquals(Arrays.asList("Ann", "Bob", "Cid", "Dan"), names(page(all)));

        ((TabLayout) all.findViewById(R.id.tabs)).getTabAt(2).select();
        // The Work page is fetched so its view exists before the menu item is clicked.
        page(all);
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(all).clickMenuItem(R.id.show_all_contacts));
        assertEquals(GroupListActivity.class.getName(), started(all));
        // Show-all from the menu also makes all-contacts the current group before opening the
        // group list.
        assertEquals(all.getString(R.string.all_contacts_list), Utils.getCurrentGroup(all));
    }

    @Test
    public void opensTheGroupsScreenAndSettings() {
        TabGroupListActivity screen = start();
        screen.findViewById(R.id.tvTabGroups).performClick();
        assertEquals(GroupActivity.class.getName(), started(screen));
        screen.findViewById(R.id.tvMainMenu).performClick();
        // Popup entry 2 opens settings.
        pick(2);
        assertEquals(SettingsActivity.class.getName(), started(screen));
    }
}
