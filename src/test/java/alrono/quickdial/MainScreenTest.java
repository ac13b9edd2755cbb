/*
 * Robolectric tests of GroupListActivity, the grid of the current group's contacts, follow the
 * jobs numbered in the comments. The fields come from the test application. grantAndReset grants
 * permissions and clears two pieces of static state before each test: GroupListActivity.mPosition
 * and Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP. Helpers write through a fresh MainAdapter on
 * every call, start the activity, lay its RecyclerView out at an exact 1080x1920 so tiles exist,
 * and drive popups through the window manager's views. Pictures, a ContentProvider serving a MIME
 * type, plus an input stream registered for the same URI, let a gallery pick be simulated end to
 * end.
 */
package alrono.quickdial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.SettingsActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GetPreferences prefs = new GetPreferences(app, app.getResources());
    /**
     * The default group's display string; contacts added to it appear on a plain first start,
     * without setting any current group.
     */
    private final String fav = app.getString(R.string.default_contacts_group);

    @Before
    public void grantAndReset() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // Both are static, so they are reset here rather than carried from one test to the next.
        GroupListActivity.mPosition = -1;
        Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP = new ArrayList<>();
    }

    // Job 1 and the empty-group branch; job 2: the strip switches the group
    @Test
    public void gridShowsTheCurrentGroupAndTheStripSwitchesGroups() {
        // Three per row becomes the grid layout manager's span count.
        prefs.setContactsInRowNum(3);
        add(1, "Ann", "111", "", fav);
        add(2, "Bob", "222", "", "Work");
        group("Work");
        group("Empty");
        GroupListActivity a = start(null);
        assertEquals(Arrays.asList("Ann"), names(a));
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, a.findViewById(R.id.llEmptyList).getVisibility());

        // Group chips in the strip are tagged with the group name, which is how findViewWithTag
        // picks Work and Empty.
        ViewGroup strip = a.findViewById(R.id.horizontalCardView);
        strip.findViewWithTag("Work").performClick();
        assertEquals("Work", prefs.getCurrentGroupName());
        assertEquals(Arrays.asList("Bob"), names(a));

        // Switching to a group with no contacts empties the adapter and shows the no-contacts
        // message.
        strip.findViewWithTag("Empty").performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llEmptyList).getVisibility());
        assertEquals(a.getString(R.string.no_contacts_in_group), text(a.findViewById(R.id.llEmptyList), R.id.tvEmptyList1));
    }

    // The permissions still missing are asked one at a time, the next once the last is answered
    @Test
    public void missingPermissionsAreAskedOneAtATime() {
        // INTERNET, READ_CONTACTS and CALL_PHONE are already granted, so only CAMERA is asked
        // first. Answering it with grant result 0 (PERMISSION_GRANTED) makes the screen ask for
        // WRITE_EXTERNAL_STORAGE next.
        GroupListActivity a = start(null);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        a.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    // Job 3: btnABC flips A to Z and Z to A
    @Test
    public void sortButtonFlipsTheOrder() {
        // The contacts are inserted as Bob, Cid, Ann but shown A to Z, and each press of btnABC
        // flips the order.
        add(1, "Bob", "1", "", fav);
        add(2, "Cid", "2", "", fav);
        add(3, "Ann", "3", "", fav);
        GroupListActivity a = start(null);
        assertEquals(Arrays.asList("Ann", "Bob", "Cid"), names(a));
        a.findViewById(R.id.btnABC).performClick();
        assertEquals(Arrays.asList("Cid", "Bob", "Ann"), names(a));
        a.findViewById(R.id.btnABC).performClick();
        assertEquals(Arrays.asList("Ann", "Bob", "Cid"), names(a));
    }

    // Job 4: tap and call button call, SMS button texts, mail button opens its chooser
    @Test
    public void tileCallsTextsAndMails() {
        add(1, "Ann", "111", "ann@x.org", fav);
        // Bob has no phone and no mail, so his call and SMS buttons are expected not to be
        // visible.
        add(2, "Bob", "", "", fav);
        GroupListActivity a = start(null);
        View ann = tile(a, 0);
        // Tapping the tile body and tapping the call button both start ACTION_CALL to tel:111.
        ann.findViewById(R.id.mainContactFrgmBase).performClick();
        assertCall(a, "111");
        ann.findViewById(R.id.btn_call).performClick();
        assertCall(a, "111");
        ann.findViewById(R.id.btn_sms).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:111", sms.getDataString());
        ann.findViewById(R.id.btn_mail).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"ann@x.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        View bob = tile(a, 1);
        assertNotEquals(View.VISIBLE, bob.findViewById(R.id.btn_call).getVisibility());
        assertNotEquals(View.VISIBLE, bob.findViewById(R.id.btn_sms).getVisibility());
    }

    @Test
    @Config(shadows = PagerScreens.CallNeedsPermission.class)
    public void tapWithoutCallPermissionStartsNoCall() {
        add(1, "Ann", "111", "", fav);
        // The permission is denied before start, and the queue is cleared so no launch-time start
        // is read by the assertNull.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        GroupListActivity a = start(null);
        shadowOf(a).clearNextStartedActivities();
        tile(a, 0).findViewById(R.id.mainContactFrgmBase).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Job 5: a swipe either way calls the contact
    @Test
    public void swipeEitherWayCalls() {
        add(1, "Ann", "111", "", fav);
        GroupListActivity a = start(null);
        // Runs once to the right (1) and once to the left (-1).
        for (int direction : new int[]{1, -1}) {
            RecyclerView list = grid(a);
            View tile = list.getChildAt(0);
            float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // Down at the tile's centre, then ten moves 80 px apart over 100 ms, then up 800 px
            // away at 110 ms. Idling two seconds lets the swipe finish before the call is checked.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + direction * i * 80, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + direction * 800, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertCall(a, "111");
        }
    }

    // Job 6: add by hand with a picked picture; the next contact added without a pick, after a
    // cancelled dialog, gets no picture and none of the cancelled text
    @Test
    public void addContactByHandWithPicture() throws IOException {
        // A 13x7 PNG in the cache is served for the content URI: the provider answers the MIME
        // query, and the registered supplier returns the file's bytes.
        File picked = png(new File(app.getCacheDir(), "picked.png"));
        Uri uri = Uri.parse("content://alrono.quickdial.test.pictures/1");
        Robolectric.setupContentProvider(Pictures.class, uri.getAuthority());
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(picked);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // Bob already exists with id 1002, so his edit dialog can be checked later for a stray
        // picture.
        add(1002, "Bob", "222", "", fav);
        GroupListActivity a = start(null);

        Dialog add = openAddDialog(a);
        ((EditText) add.findViewById(R.id.etContactName)).setText("Ann");
        ((EditText) add.findViewById(R.id.etContactPhone)).setText("111");
        pick(a, add, uri);
        add.findViewById(R.id.btnAddContact).performClick();
        Dialog cancelled = openAddDialog(a);
        ((EditText) cancelled.findViewById(R.id.etContactPhone)).setText("999");
        cancelled.findViewById(R.id.btnAddContactCancel).performClick();
        openAddDialog(a).findViewById(R.id.btnAddContact).performClick();
        // a pick in Bob's edit dialog, cancelled, then Bob edited without a pick
        popupItem(a, 1, 0);
        pick(a, ShadowDialog.getLatestDialog(), uri);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogEditContactCancel).performClick();
        popupItem(a, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogEditContactEdit).performClick();

        // Store order is Bob, Ann, then the empty add, so Ann is row 1 and the empty add is row 2.
        List<Contact> rows = db().getContactsByGroupName(app, fav);
        assertEquals(3, rows.size());
        Contact ann = rows.get(1);
        assertEquals("Ann", ann.getContactName());
        assertEquals("111", ann.getContactPhoneNumber());
        // With no mail typed, Ann gets the default mail string, and the empty add gets the default
        // name and phone.
        assertEquals(a.getString(R.string.default_mail), ann.getContactEmail());
        // Ann's picture is copied into the picture folder under her id and her photo path points
        // at that copy; the other two ids have no picture file.
        File picture = Utils.getContactPictureRootFolderFileById(app, ann.getContactId());
        assertEquals(picked.length(), picture.length());
        assertEquals(picture.getAbsolutePath(), ann.getContactPhotoURL());
        Contact second = rows.get(2);
        assertEquals(a.getString(R.string.default_name), second.getContactName());
        assertEquals(a.getString(R.string.default_phone), second.getContactPhoneNumber());
        assertNull(Utils.getContactPictureRootFolderFileById(app, second.getContactId()));
        assertNull(Utils.getContactPictureRootFolderFileById(app, 1002));

        // On screen the grid is sorted by name. Only Ann's tile has a bitmap 13 pixels wide, which
        // is the picked PNG.
        assertEquals(Arrays.asList("Ann", "Bob", a.getString(R.string.default_name)), names(a));
        assertEquals(13, pictureWidth(tile(a, 0)));
        assertNotEquals(13, pictureWidth(tile(a, 1)));
        assertNotEquals(13, pictureWidth(tile(a, 2)));
    }

    // Job 7: long press, edit saves the row and the grid shows it
    @Test
    public void editContactSavesTheRow() {
        add(1001, "Ann", "111", "ann@x.org", fav);
        GroupListActivity a = start(null);
        // Popup row 0 opens the edit dialog for tile 0.
        popupItem(a, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etEditContactName)).setText("Anna");
        ((EditText) edit.findViewById(R.id.etEditContactPhone)).setText("222");
        ((EditText) edit.findViewById(R.id.etEditContactMail)).setText("anna@x.org");
        edit.findViewById(R.id.btnDialogEditContactEdit).performClick();

        // The row is read again by id and group from a new adapter, so the check sees what was
        // stored, not the screen's copy.
        Contact row = new MainAdapter(null, app).getContactByIdAndContactgroup(1001, fav);
        assertEquals("Anna", row.getContactName());
        assertEquals("222", row.getContactPhoneNumber());
        assertEquals("anna@x.org", row.getContactEmail());
        assertEquals("Anna", text(tile(a, 0), R.id.mainContactName));
        assertEquals("222", text(tile(a, 0), R.id.mainContactCallNum));
    }

    // Job 8: delete restarts the screen with the undo bar; undo restores every field and the picture
    @Test
    public void deleteContactThenUndoRestoresEveryField() throws IOException {
        // The picture file is named by the contact id inside the picture folder, and the contact
        // is given list id 77 to check it comes back.
        File picture = png(new File(Utils.getContactPictureRootFolderPath(app), "1001"));
        db().addContactToContactsGroupList(
                new Contact(1001, 77, picture.getAbsolutePath(), "Ann", "111", "ann@x.org", fav), fav);
        GroupListActivity a = start(null);
        popupItem(a, 0, 0);
        // Deleting removes the row and the picture file and finishes the screen; the next started
        // intent reopens it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogEditContactDelete).performClick();
        assertTrue(db().getContactsByGroupName(app, fav).isEmpty());
        assertNull(Utils.getContactPictureRootFolderFileById(app, 1001));
        assertTrue(a.isFinishing());

        GroupListActivity b = start(shadowOf(a).getNextStartedActivity());
        View bar = b.findViewById(R.id.navigation_start);
        // On the reopened screen the undo bar has wrap_content height, so it is showing.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.getLayoutParams().height);
        bar.findViewById(R.id.navigation_undo_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Undo restores the list id, name, phone, mail, group and photo path, and a picture file
        // of the same length.
        Contact back = db().getContactByIdAndContactgroup(1001, fav);
        assertEquals(77, back.getContactListId());
        assertEquals("Ann", back.getContactName());
        assertEquals("111", back.getContactPhoneNumber());
        assertEquals("ann@x.org", back.getContactEmail());
        assertEquals(fav, back.getContactsGroup());
        assertEquals(picture.getAbsolutePath(), back.getContactPhotoURL());
        assertEquals(picture.length(), Utils.getContactPictureRootFolderFileById(app, 1001).length());
        assertEquals(Arrays.asList("Ann"), names(b));
    }

    // Job 9: copy (without and with a picture) and move through ContactMoveGroup
    @Test
    public void moveAndCopyToAnotherGroup() throws IOException {
        add(1001, "Ann", "111", "", fav);
        add(1002, "Bob", "222", "", fav);
        add(1003, "Cid", "333", "", fav);
        group("Work");

        // Copying Ann adds her to Work and leaves all three in the default group.
        GroupListActivity work = moveOrCopy(0, true, "Work");
        assertEquals(Arrays.asList("Ann"), names(work));
        assertEquals(3, db().getContactsByGroupName(app, fav).size());

        // Bob's picture is created before his copy, which gets a new id and its own copy of the
        // picture under that id.
        File picture = png(new File(Utils.getContactPictureRootFolderPath(app), "1002"));
        work = moveOrCopy(1, true, "Work");
        assertEquals(Arrays.asList("Ann", "Bob"), names(work));
        Contact copy = db().getContactsByGroupName(app, "Work").get(1);
        assertNotEquals(1002, copy.getContactId());
        File copied = Utils.getContactPictureRootFolderFileById(app, copy.getContactId());
        assertEquals(picture.length(), copied.length());
        assertEquals(copied.getAbsolutePath(), copy.getContactPhotoURL());

        // Moving Cid keeps his id 1003, puts him in Work and leaves two in the default group.
        work = moveOrCopy(2, false, "Work");
        assertEquals(Arrays.asList("Ann", "Bob", "Cid"), names(work));
        assertEquals("Work", db().getContactByIdAndContactgroup(1003, "Work").getContactsGroup());
        assertEquals(2, db().getContactsByGroupName(app, fav).size());
    }

    // Job 10: show all contacts replaces the screen with every contact; an edit there keeps the group
    @Test
    public void showAllContactsShowsEveryContact() {
        add(1, "Ann", "111", "", fav);
        add(2, "Bob", "222", "", "Work");
        group("Work");
        GroupListActivity a = start(null);
        // Show-all finishes the screen and starts a new one listing both groups' contacts.
        shadowOf(a).clickMenuItem(R.id.show_all_contacts);
        assertTrue(a.isFinishing());
        GroupListActivity all = start(shadowOf(a).getNextStartedActivity());
        assertEquals(Arrays.asList("Ann", "Bob"), names(all));
        // Bob's edit from the all-contacts list is saved under his own group, Work.
        popupItem(all, 1, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etEditContactPhone)).setText("333");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogEditContactEdit).performClick();
        assertEquals("333", db().getContactByIdAndContactgroup(2, "Work").getContactPhoneNumber());
    }

    // Job 11: delete the group's contacts, then undo puts them all back
    @Test
    public void deleteGroupContactsThenUndo() throws IOException {
        // Ann has a picture and mail; Cid sits in Work to show the group-wide delete leaves other
        // groups alone.
        File picture = png(new File(Utils.getContactPictureRootFolderPath(app), "1001"));
        db().addContactToContactsGroupList(
                new Contact(1001, 7, picture.getAbsolutePath(), "Ann", "111", "ann@x.org", fav), fav);
        add(1002, "Bob", "222", "", fav);
        add(1003, "Cid", "333", "", "Work");
        GroupListActivity a = start(null);
        shadowOf(a).clickMenuItem(R.id.delete_group_contacts);
        // The delete empties the default group, shows the empty view and removes Ann's picture
        // file, without restarting the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteGroupContacts).performClick();
        assertTrue(db().getContactsByGroupName(app, fav).isEmpty());
        assertEquals(1, db().getContactsByGroupName(app, "Work").size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llEmptyList).getVisibility());
        assertNull(Utils.getContactPictureRootFolderFileById(app, 1001));

        // Undo is pressed on the same activity; it brings back both contacts, Ann's mail and photo
        // path, and her picture file.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.navigation_start).findViewById(R.id.navigation_undo_btn).performClick();
        assertEquals(Arrays.asList("Ann", "Bob"), names(a));
        Contact ann = db().getContactByIdAndContactgroup(1001, fav);
        assertEquals("ann@x.org", ann.getContactEmail());
        assertEquals(picture.getAbsolutePath(), ann.getContactPhotoURL());
        assertNotNull(Utils.getContactPictureRootFolderFileById(app, 1001));
    }

    // Job 12: menu opens GroupActivity and SettingsActivity
    @Test
    public void menuOpensGroupsAndSettings() {
        GroupListActivity a = start(null);
        // Each menu item starts its screen; getNextStartedActivity consumes one start per check.
        shadowOf(a).clickMenuItem(R.id.navigation_contact_groups);
        assertEquals(GroupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Answers the query for the picked picture with its MIME type, as a gallery's provider would.
     */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query gets a single-row cursor whose only column is the MIME type "image/png".
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.MIME_TYPE});
            cursor.addRow(new Object[]{"image/png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private GroupListActivity moveOrCopy(int position, boolean copy, String target) {
        // Pins the current group to the default so the popup acts on its tiles, whatever an
        // earlier call left set.
        prefs.setCurrentGroupName(fav);
        GroupListActivity a = start(null);
        popupItem(a, position, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Move is what happens when rbCopy is not clicked.
        if (copy) {
            dialog.findViewById(R.id.rbCopy).performClick();
        }
        ListView groups = dialog.findViewById(R.id.lvMoveGroup);
        // The group list is laid out so its rows exist, then the row whose text equals the target
        // is clicked.
        layout(groups);
        for (int i = 0; i < groups.getChildCount(); i++) {
            TextView row = groups.getChildAt(i).findViewById(R.id.cTsetAsDef);
            if (row.getText().toString().equals(target)) {
                row.performClick();
            }
        }
        dialog.findViewById(R.id.btnDialogCopyMoveOk).performClick();
        // Opens the screen that OK starts, so the caller can read the target group's grid.
        return start(shadowOf(a).getNextStartedActivity());
    }

    static void pick(Activity a, Dialog dialog, Uri uri) {
        dialog.findViewById(R.id.ivContactDialog).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * The add button opens a choice dialog, and its manual button opens the add form, which is
     * returned as the newest dialog.
     */
    private Dialog openAddDialog(GroupListActivity a) {
        a.findViewById(R.id.fabAddContacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddContactManually).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Long-presses a tile and taps the given row of its popup menu (0 edit, 1 move).
     */
    private void popupItem(Activity a, int position, int row) {
        tile(a, position).findViewById(R.id.mainContactFrgmBase).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest window view belongs to the popup just opened, and its first ListView holds
        // the menu rows.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        menu.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Consumes one started intent and checks that it is a call to the given number.
     */
    private void assertCall(Activity a, String number) {
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    /**
     * A null intent gives a plain launch; idling and layout happen later in grid.
     */
    private GroupListActivity start(Intent intent) {
        return Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
    }

    private MainAdapter db() {
        return new MainAdapter(null, app);
    }

    /**
     * Every contact added here gets list id 7, no photo, and the group it is filed under.
     */
    private void add(long id, String name, String phone, String mail, String group) {
        db().addContactToContactsGroupList(new Contact(id, 7, (String) null, name, phone, mail, group), group);
    }

    private void group(String name) {
        // Uses a fresh unique id per group, so several groups can be added in one test.
        db().addGroupToGroupsList(new ContactsGroup(Utils.getUniqueGuestID(), name, null));
    }

    private static File png(File file) throws IOException {
        file.getParentFile().mkdirs();
        // A 13-pixel width marks this picture, so pictureWidth can tell it apart from a tile's
        // default image.
        ImageIO.write(new BufferedImage(13, 7, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static void layout(View view) {
        // Exact specs give the view a full 1080x1920 size before layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private RecyclerView grid(Activity a) {
        // Idles first so adapter updates posted by the last action are applied before the children
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.list);
        layout(list);
        return list;
    }

    private View tile(Activity a, int position) {
        return grid(a).getChildAt(position);
    }

    private List<String> names(Activity a) {
        RecyclerView list = grid(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.mainContactName));
        }
        return names;
    }

    private static int pictureWidth(View tile) {
        // Expects the tile's photo to be a BitmapDrawable and returns the width of its bitmap.
        return ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.mainContactPhoto)).getDrawable()).getBitmap().getWidth();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
