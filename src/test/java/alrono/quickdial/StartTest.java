/*
 * Tests the first launch: StartActivity must pass to GroupListActivity, which creates the default
 * group and marks it default. The group must also be saved in preferences as both the default and
 * the current group, and shown as an empty list with the empty-list view visible.
 */
package alrono.quickdial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.StartActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartCreatesTheDefaultGroupAndShowsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Window focus is delivered directly before the next started activity is read.
        start.onWindowFocusChanged(true);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), next.getComponent().getClassName());

        // Building with the started intent gives the group list the same extras StartActivity
        // sent.
        GroupListActivity main = Robolectric.buildActivity(GroupListActivity.class, next).setup().get();
        String name = main.getString(R.string.default_contacts_group);
        MainAdapter db = new MainAdapter(null, main);
        ContactsGroup group = db.getContactsGroupByName(name);
        assertEquals(name, group.getGroupName());
        // isContactGroupDefault returns the string "default", not a boolean.
        assertEquals("default", group.isContactGroupDefault());
        GetPreferences preferences = new GetPreferences(main, main.getResources());
        assertEquals(name, preferences.getDefaultGroupName());
        assertEquals(name, preferences.getCurrentGroupName());
        RecyclerView list = main.findViewById(R.id.list);
        // The new group has no contacts, so the adapter holds 0 items and the empty-list view is
        // shown.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llEmptyList).getVisibility());
    }
}
