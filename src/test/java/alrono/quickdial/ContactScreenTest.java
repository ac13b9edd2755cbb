/*
 * Drives the contacts-import screen in Robolectric against contacts inserted through
 * ContactsProviderStub. open walks the real path from StartActivity through the main screen's FAB
 * dialog into ContactActivity and polls the main looper until the loader has shown the expected
 * rows. swipe sends a synthetic drag across a row, which saves the contact to the default group,
 * or for several numbers opens a choice dialog. savedInGroup and saved read the result back from
 * the database. The tests check sorting, number and mail formatting, search, duplicate handling,
 * the several-numbers dialog, the back navigation and the loader's callbacks.
 */
package alrono.quickdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alrono.quickdial.activities_app.ContactActivity;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.StartActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.stubs.ContactsProviderStub;
import alrono.quickdial.tools.ListViewContactsLoader;
import alrono.quickdial.utils.Globals;

@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest {
    /**
     * Content resolver that reaches ContactsProviderStub once setUp has registered it.
     */
    private ContentResolver phone;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        phone = RuntimeEnvironment.getApplication().getContentResolver();
        // Globals.CONTACTS_LIST is static and outlives a single test, so it is reset before each
        // one.
        Globals.CONTACTS_LIST = null;
    }

    /** Adds a phone contact with its mail (or null) and (type, number) pairs. */
    private long contact(String name, String mail, Object... typesAndNumbers) {
        long id = ContactsProviderStub.addContact(phone, name);
        for (int i = 0; i < typesAndNumbers.length; i += 2) {
            ContactsProviderStub.addPhone(phone, id, (Integer) typesAndNumbers[i], (String) typesAndNumbers[i + 1]);
        }
        if (mail != null) ContactsProviderStub.addEmail(phone, id, mail);
        return id;
    }

    /** Main screen, FAB, "from the contacts list"; then waits until the loader shows every contact. */
    private ContactActivity open(int contacts) throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.onWindowFocusChanged(true);
        GroupListActivity main = Robolectric.buildActivity(GroupListActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.fabAddContacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddFromListContacts).performClick();
        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        for (int i = 0; i < 500 && list.getChildCount() < contacts; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    private static String row(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        // Rows render as name/number/mail, so a contact without mail ends with a slash, as in
        // "x/222/".
        return text(row, R.id.cntctName) + "/" + text(row, R.id.cntctPhone) + "/" + text(row, R.id.cntctMail);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger drags the row across the list to the right. */
    private static void swipe(RecyclerView list, int position) {
        // The drag runs along the row's vertical middle from x 5 to the full list width in ten 10
        // ms steps, then lifts at 110 ms.
        float y = list.getChildAt(position).getTop() + list.getChildAt(position).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int k = 1; k <= 10; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 5 + k * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Advancing the looper two seconds lets the swipe animation and the save triggered by it
        // finish before the test reads results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private List<Contact> savedInGroup() {
        String group = RuntimeEnvironment.getApplication().getString(R.string.default_contacts_group);
        // Reads back what the swipes stored in the default group, straight from the database.
        return new MainAdapter(null, RuntimeEnvironment.getApplication()).getContactsList(RuntimeEnvironment.getApplication(), group);
    }

    private static String saved(Contact c) {
        return c.getContactListId() + "/" + c.getContactName() + "/" + c.getContactPhoneNumber() + "/" + c.getContactEmail();
    }

    /**
     * Depth-first search returning the first view of the type; the SearchView sits in the action
     * bar, outside the content view.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsThePhonesContactsSortedWithNumbersMailAndPhoto() throws Exception {
        // Three numbers are added: mobile, work and home fax.
        long bob = contact("Bob", "bob@example.com", Phone.TYPE_WORK, "333", Phone.TYPE_MOBILE, "111", Phone.TYPE_FAX_HOME, "999");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContactsProviderStub.addPhoto(phone, bob, png.toByteArray());
        contact("Ann", null, Phone.TYPE_HOME, "222");
        RecyclerView list = open(2).findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("Ann/222/", row(list, 0));
        // Rows are sorted by name although this contact was added first; mobile and work are
        // joined with " | ", the fax number is not shown, and the 7x5 PNG keeps its size as a
        // drawable.
        assertEquals("Bob/111 | 333/bob@example.com", row(list, 1));
        Drawable photo = ((ImageView) list.getChildAt(1).findViewById(R.id.cntctPhoto)).getDrawable();
        assertEquals("7x5", photo.getIntrinsicWidth() + "x" + photo.getIntrinsicHeight());
    }

    @Test
    public void theLoaderGrowsTheListOnlyOnTheMainThread() throws Exception {
        contact("Ann", null, Phone.TYPE_HOME, "222");
        contact("Bob", null, Phone.TYPE_HOME, "333");
        Globals.CONTACTS_LIST = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        new ListViewContactsLoader(phone, RuntimeEnvironment.getApplication(), list -> sizes.add(list.size()));
        // The loader's thread gets its run before the main thread takes any callback.
        for (int i = 0; i < 50 && Globals.CONTACTS_LIST.size() < 2; i++) Thread.sleep(10);
        for (int i = 0; i < 500 && sizes.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two callbacks ran on the main looper, the first seeing one contact and the second two.
        assertEquals(List.of(1, 2), sizes);
    }

    @Test
    public void withoutContactsShowsNoContacts() throws Exception {
        ContactActivity screen = open(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEmptyList).getVisibility());
        assertEquals(screen.getString(R.string.no_contacts), text(screen.findViewById(R.id.llEmptyList), R.id.tvEmptyList1));
    }

    @Test
    public void searchFiltersByName() throws Exception {
        contact("Ann", null, Phone.TYPE_HOME, "222");
        contact("Bob", null, Phone.TYPE_HOME, "333");
        contact("Joanna", null, Phone.TYPE_HOME, "444");
        ContactActivity screen = open(3);
        screen.findViewById(R.id.action_search).performClick();
        // "AN" keeps the two names containing "an" in any case and drops the third, and the rows
        // stay in name order.
        find(screen.getWindow().getDecorView(), SearchView.class).setQuery("AN", false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("Ann/222/", row(list, 0));
        assertEquals("Joanna/444/", row(list, 1));
    }

    @Test
    public void swipeSavesAOneNumberContactToTheGroupOnce() throws Exception {
        long ann = contact("Ann", "ann@example.com", Phone.TYPE_MOBILE, "222");
        ContactActivity screen = open(1);
        swipe(screen.findViewById(R.id.list), 0);
        assertEquals(ann + "/Ann/222/ann@example.com", saved(savedInGroup().get(0)));
        // A second swipe on the same contact adds no row; the toast shows the name, a newline, the
        // message and two trailing spaces.
        swipe(screen.findViewById(R.id.list), 0);
        assertEquals(1, savedInGroup().size());
        assertEquals("Ann\n" + screen.getString(R.string.exists_in_current_group) + "  ",
                text(ShadowToast.getLatestToast().getView(), R.id.customToastTv));
    }

    @Test
    public void aSavedContactIsACopyInAnyGroup() {
        MainAdapter db = new MainAdapter(null, RuntimeEnvironment.getApplication());
        // Stored in a group other than the default, yet the copy check by number and name still
        // finds it.
        db.addContactToContactsGroupList(new Contact(5, 0, (String) null, "Ann", "222", "", ""), "Home");
        assertTrue(db.isCopyContactInGroupByPhonenumberAndName(RuntimeEnvironment.getApplication(), "222", "Ann"));
    }

    @Test
    public void swipeOnSeveralNumbersSavesTheTickedOnes() throws Exception {
        long bob = contact("Bob", null, Phone.TYPE_MOBILE, "111", Phone.TYPE_HOME, "222", Phone.TYPE_WORK, "333");
        ContactActivity screen = open(1);
        swipe(screen.findViewById(R.id.list), 0);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 1 and 2 tick the second and third numbers; the saved rows come out in that order,
        // with empty mail.
        options.getListView().performItemClick(null, 1, 1);
        options.getListView().performItemClick(null, 2, 2);
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Contact> saved = savedInGroup();
        assertEquals(2, saved.size());
        assertEquals(bob + "/Bob/222/", saved(saved.get(0)));
        assertEquals(bob + "/Bob/333/", saved(saved.get(1)));
    }

    @Test
    public void cancelOnSeveralNumbersReturnsToTheListOnce() throws Exception {
        contact("Bob", null, Phone.TYPE_MOBILE, "111", Phone.TYPE_HOME, "222");
        ContactActivity screen = open(1);
        swipe(screen.findViewById(R.id.list), 0);
        // Earlier starts are cleared so the assertions below see only what the cancel button
        // starts.
        shadowOf(screen).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContactActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A second null proves ContactActivity was started exactly once.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void fabShowsTheGroupsContacts() throws Exception {
        contact("Ann", null, Phone.TYPE_MOBILE, "222");
        contact("Bob", null, Phone.TYPE_MOBILE, "333");
        ContactActivity screen = open(2);
        // Row 1 is the second name in sorted order; the group dialog then lists it as name, three
        // spaces, number.
        swipe(screen.findViewById(R.id.list), 1);
        screen.findViewById(R.id.fabAddContactsInGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView names = ShadowDialog.getLatestDialog().findViewById(R.id.lvGroupcontacts);
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("Bob   333", names.getAdapter().getItem(0));
    }

    @Test
    public void backShowsTheAddedContactsOnTheMainScreen() throws Exception {
        contact("Ann", "ann@example.com", Phone.TYPE_MOBILE, "222");
        ContactActivity screen = open(1);
        swipe(screen.findViewById(R.id.list), 0);
        screen.onBackPressed();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), back.getComponent().getClassName());
        RecyclerView grid = Robolectric.buildActivity(GroupListActivity.class, back).setup().get().findViewById(R.id.list);
        // The main grid also needs a measure and layout pass before it has child tiles to check.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(1, grid.getChildCount());
        assertEquals("Ann/222/ann@example.com", text(grid.getChildAt(0), R.id.mainContactName) + "/"
                + text(grid.getChildAt(0), R.id.mainContactCallNum) + "/" + text(grid.getChildAt(0), R.id.mainContactEmailAddress));
    }
}
