/*
 * Robolectric tests of MainActivity, the entry screen, check that it starts GroupListActivity and
 * finishes. On a first start it creates the default group in both the store and the preferences.
 * When the stored db_version preference is 2 it rewrites contact ids once and moves the old id to
 * the list id. launchAndGetStarted asserts the single start and the finishing for every launch.
 * The last test checks the icon name that Utils gives a one-letter name.
 */
package alrono.quickdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String launchAndGetStarted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String started = shadowOf(main).getNextStartedActivity().getComponent().getClassName();
        // opened once, and not left under the group list for back to return to
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
        return started;
    }

    @Test
    public void firstLaunchMakesTheDefaultGroupAndOpensTheGroupList() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(GroupListActivity.class.getName(), launchAndGetStarted());
        String name = app.getString(R.string.default_contacts_group);
        assertEquals(name, new MainAdapter(null, app).getDefaultGroupName());
        assertEquals(name, new GetPreferences(app, app.getResources()).getDefaultGroupName());
    }

    @Test
    public void upgradesContactIdsOnceBelowDbVersion3() {
        Context app = RuntimeEnvironment.getApplication();
        MainAdapter db = new MainAdapter(null, app);
        db.insertFirstGroup(new ContactsGroup(7L, "Home", null, ""));
        db.addContactToContactsGroupList(new Contact(5, 0, (String) null, "Ann", "111", "ann@x.org", ""), "Home");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Setting db_version to 2 makes the next launch run the upgrade.
        prefs.edit().putInt("db_version", 2).apply();

        assertEquals(GroupListActivity.class.getName(), launchAndGetStarted());
        ArrayList<Contact> home = db.getContactsByGroupName(app, "Home");
        // The expected id is the sum of the name, mail and phone string hashes and the old id 5.
        // The cast makes the whole sum long arithmetic, so it matches the stored value without int
        // overflow.
        long upgraded = (long) "Ann".hashCode() + "ann@x.org".hashCode() + "111".hashCode() + 5;
        assertEquals(1, home.size());
        assertEquals(upgraded, home.get(0).getContactId());
        assertEquals(5, home.get(0).getContactListId());
        // The upgrade keeps the old id as the list id and records version 3.
        assertEquals(3, prefs.getInt("db_version", 0));

        // A second launch at version 3 leaves the already upgraded id unchanged.
        launchAndGetStarted();
        assertEquals(upgraded, db.getContactsByGroupName(app, "Home").get(0).getContactId());

        // an all-contacts row in contact_groups leaves each contact in its own group
        db.insertFirstGroup(new ContactsGroup(8L, app.getString(R.string.all_contacts_list), null, ""));
        prefs.edit().putInt("db_version", 2).apply();
        launchAndGetStarted();
        assertEquals(1, db.getContactsByGroupName(app, "Home").size());
    }

    @Test
    public void upgradeKeepsAContactNamedWithOneSmallLetter() {
        Context app = RuntimeEnvironment.getApplication();
        MainAdapter db = new MainAdapter(null, app);
        db.insertFirstGroup(new ContactsGroup(7L, "Home", null, ""));
        db.addContactToContactsGroupList(new Contact(5, 0, (String) null, "a", "111", "", ""), "Home");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("db_version", 2).apply();
        launchAndGetStarted();
        assertEquals("a", db.getContactsByGroupName(app, "Home").get(0).getContactName());
    }

    @Test
    public void aOneLetterNameGivesAnIconName() {
        assertEquals("A", Utils.getContactIconName("a"));
    }
}
