package alrono.quickdial;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.Utils;

/** Shared steps of the tabbed-screen tests: seeding, waiting, the shown page and its tiles. */
final class PagerScreens {

    static final String FAVORITES = "Favorites";

    /** Grants the permissions; adds groups Alpha and Work and four contacts (Favorites is made on start). */
    static MainAdapter seed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        MainAdapter db = new MainAdapter(null, app);
        db.addGroupToGroupsList(new ContactsGroup(2, "Alpha", null));
        db.addGroupToGroupsList(new ContactsGroup(3, "Work", null));
        db.addContactToContactsGroupList(new Contact(11, 0, (String) null, "Ann", "444", "ann@mail.org", ""), FAVORITES);
        db.addContactToContactsGroupList(new Contact(12, 0, (String) null, "Bob", "555", "bob@mail.org", ""), FAVORITES);
        db.addContactToContactsGroupList(new Contact(13, 0, (String) null, "Cid", "333", "cid@mail.org", ""), "Alpha");
        db.addContactToContactsGroupList(new Contact(14, 0, (String) null, "Dan", "222", "dan@mail.org", ""), "Work");
        return db;
    }

    /** Lets the pages' sorting threads finish and runs what they post to the main thread. */
    static void settle() {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (i > 2 && workersIdle() && shadowOf(Looper.getMainLooper()).isIdle()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean workersIdle() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            Thread.State state = t.getState();
            if (t.getName().startsWith("pool-") && state != Thread.State.WAITING
                    && state != Thread.State.TIMED_WAITING && state != Thread.State.TERMINATED) return false;
        }
        return true;
    }

    /** The view of the page on display. */
    static View page(AppCompatActivity activity) {
        settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isMenuVisible() && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no page shown");
    }

    static List<View> tiles(View page) {
        settle();
        RecyclerView list = page.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) tiles.add(list.getChildAt(i));
        return tiles;
    }

    static List<String> names(View page) {
        List<String> names = new ArrayList<>();
        for (View tile : tiles(page)) names.add(((TextView) tile.findViewById(R.id.mainContactName)).getText().toString());
        return names;
    }

    static List<String> groupOf(MainAdapter db, String group) {
        List<String> names = new ArrayList<>();
        for (Contact c : db.getContactsByGroupName(RuntimeEnvironment.getApplication(), group)) names.add(c.getContactName());
        Collections.sort(names);
        return names;
    }

    /** Opens the add-by-hand dialog of the shown page. */
    static Dialog openAdd(AppCompatActivity activity) {
        page(activity).findViewById(R.id.fabAddContacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddContactManually).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Types a mail into a fresh add dialog of the shown page and cancels it. */
    static void cancelAddWithMail(AppCompatActivity activity) {
        ((TextView) openAdd(activity).findViewById(R.id.etContactMail)).setText("gone@x.org");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddContactCancel).performClick();
    }

    /** The mail of the contact added last to the group. */
    static String lastMail(MainAdapter db, String group) {
        List<Contact> rows = db.getContactsByGroupName(RuntimeEnvironment.getApplication(), group);
        return rows.get(rows.size() - 1).getContactEmail();
    }

    /** Taps the picture of the dialog shown last and answers as a gallery (see MainScreenTest.Pictures). */
    static void pickPicture(Activity screen) {
        Uri uri = Uri.parse("content://alrono.quickdial.test.pictures/1");
        Robolectric.setupContentProvider(MainScreenTest.Pictures.class, uri.getAuthority());
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
        ShadowDialog.getLatestDialog().findViewById(R.id.ivContactDialog).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));
    }

    static int storedPictures() {
        String[] files = new File(Utils.getContactPictureRootFolderPath(RuntimeEnvironment.getApplication())).list();
        return files == null ? 0 : files.length;
    }

    /** Long-presses a tile of the shown page and picks edit (0) or move (1); returns the dialog. */
    static Dialog onTile(AppCompatActivity activity, int tile, int item) {
        tiles(page(activity)).get(tile).findViewById(R.id.mainContactFrgmBase).performLongClick();
        pick(item);
        return ShadowDialog.getLatestDialog();
    }

    /** A phone refuses ACTION_CALL without CALL_PHONE with a SecurityException; Robolectric alone does not. */
    @Implements(Instrumentation.class)
    public static class CallNeedsPermission extends ShadowInstrumentation {
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            if (Intent.ACTION_CALL.equals(intent.getAction())
                    && who.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("CALL_PHONE not granted");
            }
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }
    }

    /** Class name of the activity started last from the screen. */
    static String started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** Picks the item at position in the popup menu shown last. */
    static void pick(int position) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, 0);
        settle();
    }
}
