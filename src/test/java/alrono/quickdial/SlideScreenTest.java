/*
 * Robolectric tests for the paged group screen: its tabs, contact tiles, add, edit, delete and
 * move dialogs, sort button and popup menu. Each test seeds the database before building the
 * activity, so the screen loads that data. The assertions expect Ann and Bob in FAVORITES, Cid in
 * Alpha and Dan in Work. Most checks look in two places: groupOf reads the stored group through
 * the seeded adapter, and names reads what the current page shows. The helpers are the same static
 * ones TabScreenTest uses.
 */
package alrono.quickdial;

import static alrono.quickdial.PagerScreens.FAVORITES;
import static alrono.quickdial.PagerScreens.cancelAddWithMail;
import static alrono.quickdial.PagerScreens.groupOf;
import static alrono.quickdial.PagerScreens.lastMail;
import static alrono.quickdial.PagerScreens.names;
import static alrono.quickdial.PagerScreens.onTile;
import static alrono.quickdial.PagerScreens.openAdd;
import static alrono.quickdial.PagerScreens.page;
import static alrono.quickdial.PagerScreens.pick;
import static alrono.quickdial.PagerScreens.pickPicture;
import static alrono.quickdial.PagerScreens.seed;
import static alrono.quickdial.PagerScreens.started;
import static alrono.quickdial.PagerScreens.storedPictures;
import static alrono.quickdial.PagerScreens.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.SettingsActivity;
import alrono.quickdial.activities_app.SlideMainActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SlideScreenTest {

    /**
     * Adapter returned by seed(), kept so tests can read back what the screen stored.
     */
    private MainAdapter db;

    /**
     * Seeding must come before the build, because the activity reads its groups while being
     * created.
     */
    private SlideMainActivity start() {
        db = seed();
        return Robolectric.buildActivity(SlideMainActivity.class).setup().get();
    }

    @Test
    public void firstStartMakesAPagePerGroupAndOpensOnTheDefault() {
        SlideMainActivity screen = start();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // One tab for each seeded group: Alpha, FAVORITES and Work.
        assertEquals(3, tabs.getTabCount());
        // The open page is the one whose tab is titled FAVORITES, the default group.
        assertEquals(FAVORITES, tabs.getTabAt(((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem()).getText());
        assertEquals(Arrays.asList("Ann", "Bob"), names(page(screen)));
        // Opening a page also records its group as the current one.
        assertEquals(FAVORITES, Utils.getCurrentGroup(screen));
    }

    @Test
    public void rotationKeepsThePages() {
        db = seed();
        // recreate() destroys and rebuilds the activity as a rotation would; the rebuilt pager
        // must still show the same contacts.
        SlideMainActivity screen = Robolectric.buildActivity(SlideMainActivity.class).setup().recreate().get();
        assertEquals(Arrays.asList("Ann", "Bob"), names(page(screen)));
    }

    @Test
    public void switchingTabsShowsThatGroupAndMakesItCurrent() {
        SlideMainActivity screen = start();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(0).select();
        assertEquals(Arrays.asList("Cid"), names(page(screen)));
        assertEquals("Alpha", Utils.getCurrentGroup(screen));
        // The static Globals field must follow the tab switch as well as the stored current group.
        assertEquals("Alpha", Globals.SLIDED_CURRENT_GROUP);
    }

    @Test
    public void tileCallsTextsAndMails() {
        SlideMainActivity screen = start();
        // Tile 1 on the FAVORITES page is Bob, whose seeded number is 555.
        View bob = tiles(page(screen)).get(1);
        bob.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555", call.getDataString());
        bob.findViewById(R.id.btn_sms).performClick();
        assertEquals("sms:555", shadowOf(screen).getNextStartedActivity().getDataString());
        bob.findViewById(R.id.btn_mail).performClick();
        // The mail button starts a chooser, so the address is read from the wrapped intent.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bob@mail.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    @Config(shadows = PagerScreens.CallNeedsPermission.class)
    public void tapWithoutCallPermissionStartsNoCall() {
        SlideMainActivity screen = start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // Intents recorded during startup are cleared, so the null check below sees only the
        // result of the tap.
        shadowOf(screen).clearNextStartedActivities();
        tiles(page(screen)).get(0).findViewById(R.id.mainContactFrgmBase).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void addedContactGoesToTheShownGroup() {
        SlideMainActivity screen = start();
        View page = page(screen);
        cancelAddWithMail(screen);
        page.findViewById(R.id.fabAddContacts).performClick();
        // The add button first opens a choice dialog; the manual option replaces it, and the
        // latest dialog is then the add form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddContactManually).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etContactName)).setText("Eve");
        ((EditText) add.findViewById(R.id.etContactPhone)).setText("111");
        add.findViewById(R.id.btnAddContact).performClick();
        assertEquals(Arrays.asList("Ann", "Bob", "Eve"), groupOf(db, FAVORITES));
        // No mail was typed, so the stored mail is an empty string rather than null.
        assertEquals("", lastMail(db, FAVORITES));
        // The page view fetched before adding is reused, so this checks that the shown page
        // refreshed in place.
        assertEquals(Arrays.asList("Ann", "Bob", "Eve"), names(page));
    }

    @Test
    public void aPickedPictureGoesToNoLaterContact() {
        SlideMainActivity screen = start();
        // A picture is picked in three dialogs that are then cancelled or saved without one: an
        // edit that is cancelled, an add that is cancelled, and an edit and an add that are both
        // saved. storedPictures() must stay 0, so none of those pictures is carried over to a
        // later save.
        onTile(screen, 0, 0);
        pickPicture(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogEditContactCancel).performClick();
        onTile(screen, 1, 0).findViewById(R.id.btnDialogEditContactEdit).performClick();
        openAdd(screen);
        pickPicture(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddContactCancel).performClick();
        openAdd(screen).findViewById(R.id.btnAddContact).performClick();
        assertEquals(0, storedPictures());
    }

    @Test
    public void editKeepsTheContactInItsGroup() {
        SlideMainActivity screen = start();
        Dialog edit = onTile(screen, 0, 0);
        ((EditText) edit.findViewById(R.id.etEditContactName)).setText("Anna");
        edit.findViewById(R.id.btnDialogEditContactEdit).performClick();
        assertEquals(Arrays.asList("Anna", "Bob"), groupOf(db, FAVORITES));
        assertEquals(Arrays.asList("Anna", "Bob"), names(page(screen)));
    }

    @Test
    public void deleteRefreshesThePageAndUndoBringsTheContactBack() {
        SlideMainActivity screen = start();
        // Deleting from the edit dialog removes Ann from storage and from the visible page at
        // once.
        onTile(screen, 0, 0).findViewById(R.id.btnDialogEditContactDelete).performClick();
        View page = page(screen);
        assertEquals(Arrays.asList("Bob"), groupOf(db, FAVORITES));
        assertEquals(Arrays.asList("Bob"), names(page));
        BottomNavigationView undo = page.findViewById(R.id.navigation_start);
        // The undo button in the page's bottom navigation restores Ann in storage and on the same
        // page.
        undo.findViewById(R.id.navigation_undo_btn).performClick();
        assertEquals(Arrays.asList("Ann", "Bob"), groupOf(db, FAVORITES));
        assertEquals(Arrays.asList("Ann", "Bob"), names(page));
    }

    @Test
    public void moveTakesTheContactToTheChosenGroup() {
        SlideMainActivity screen = start();
        Dialog move = onTile(screen, 1, 1);
        ListView targets = move.findViewById(R.id.lvMoveGroup);
        // Targets list the other groups, with Alpha first.
        assertEquals("Alpha", targets.getAdapter().getItem(0));
        // getView builds a fresh row whose checkbox click records the choice through the adapter's
        // listener.
        targets.getAdapter().getView(0, null, targets).findViewById(R.id.cTsetAsDef).performClick();
        move.findViewById(R.id.btnDialogCopyMoveOk).performClick();
        // Bob joins Alpha next to Cid, leaves FAVORITES, and the move ends by starting the group
        // list.
        assertEquals(Arrays.asList("Bob", "Cid"), groupOf(db, "Alpha"));
        assertEquals(Arrays.asList("Ann"), groupOf(db, FAVORITES));
        assertEquals(GroupListActivity.class.getName(), started(screen));
    }

    @Test
    public void abcButtonTurnsTheSortOrder() {
        SlideMainActivity screen = start();
        View page = page(screen);
        page.findViewById(R.id.btnABC).performClick();
        // The first click reverses the order and the second restores it.
        assertEquals(Arrays.asList("Bob", "Ann"), names(page));
        page.findViewById(R.id.btnABC).performClick();
        assertEquals(Arrays.asList("Ann", "Bob"), names(page));
        // Re-sorting must not stack item decorations; exactly one stays on the list.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.list)).getItemDecorationCount());
    }

    @Test
    public void showAllContactsReopensOnEveryContact() {
        SlideMainActivity screen = start();
        screen.findViewById(R.id.tvMainMenu).performClick();
        // Popup entry 0 is show-all; the intent it starts is used to build the all-contacts
        // screen.
        pick(0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        SlideMainActivity all = Robolectric.buildActivity(SlideMainActivity.class, next).setup().get();
        // The all-contacts screen lists every seeded contact across the three groups.
        assertEquals(Arrays.asList("Ann", "Bob", "Cid", "Dan"), names(page(all)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_contacts_list),
                Utils.getCurrentGroup(all));
    }

    @Test
    public void opensTheGroupsScreenAndSettings() {
        SlideMainActivity screen = start();
        screen.findViewById(R.id.tvTabGroups).performClick();
        assertEquals(GroupActivity.class.getName(), started(screen));
        screen.findViewById(R.id.tvMainMenu).performClick();
        // Popup entry 2 opens settings.
        pick(2);
        assertEquals(SettingsActivity.class.getName(), started(screen));
    }
}
