/*
 * Starts the app the way a launcher does and prints what the first real screen shows. Permissions
 * are granted and ContactsProviderStub is registered under the ContactsContract authority before
 * any activity runs, so the app's contact queries reach the rows added here. Three contacts are
 * seeded, one with two numbers and one with a mail address. StartActivity is launched with a
 * MAIN/LAUNCHER intent, and the intent it starts is built into the next activity. That screen's
 * title, subtitle and list tiles are then printed, followed by the empty-list text when its panel
 * is visible.
 */
package alrono.quickdial;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alrono.quickdial.activities_app.StartActivity;
import alrono.quickdial.stubs.ContactsProviderStub;

/**
 * Starts the app as a phone's launcher would: the user has granted the permissions, the phone has a
 * few contacts (the contacts-provider stand-in), StartActivity hands over to the main screen, and
 * what that screen shows is printed.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registration has to come before the resolver is used below, otherwise the inserts would
        // not reach this provider.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        ContentResolver phone = RuntimeEnvironment.getApplication().getContentResolver();
        long anna = ContactsProviderStub.addContact(phone, "Anna Berg");
        ContactsProviderStub.addPhone(phone, anna, Phone.TYPE_MOBILE, "+46 70 123 45 67");
        ContactsProviderStub.addEmail(phone, anna, "anna.berg@example.com");
        long david = ContactsProviderStub.addContact(phone, "David Kim");
        ContactsProviderStub.addPhone(phone, david, Phone.TYPE_MOBILE, "+1 415 555 0134");
        ContactsProviderStub.addPhone(phone, david, Phone.TYPE_WORK, "+1 415 555 0199");
        long home = ContactsProviderStub.addContact(phone, "Home");
        ContactsProviderStub.addPhone(phone, home, Phone.TYPE_HOME, "+46 8 555 012 34");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // StartActivity's hand-over is driven by giving it window focus directly; the intent it
        // starts is only recorded, so it is read back on the next line.
        start.onWindowFocusChanged(true);
        Intent next = shadowOf(start).getNextStartedActivity();
        // The started activity class is taken from the intent itself, so whichever screen
        // StartActivity picks is built with the same extras.
        AppCompatActivity main = (AppCompatActivity) Robolectric.buildActivity(
                classOf(next), next).setup().get();

        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Group:" + main.getTitle() + " " + main.getSupportActionBar().getSubtitle());
        RecyclerView list = main.findViewById(R.id.list);
        // A RecyclerView creates no child tiles until it is measured and laid out; 1080 by 1920
        // gives it a phone-sized area, so getChildCount counts only the tiles that fit.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            System.out.println("  " + text(tile, R.id.mainContactName) + "  " + text(tile, R.id.mainContactCallNum)
                    + "  " + text(tile, R.id.mainContactEmailAddress));
        }
        if (main.findViewById(R.id.llEmptyList).getVisibility() == View.VISIBLE) {
            System.out.println("  " + text(main.findViewById(R.id.llEmptyList), R.id.tvEmptyList1));
        }
    }

    /**
     * The id must name a TextView inside parent; any other view type throws ClassCastException,
     * and a missing id throws NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends AppCompatActivity> classOf(Intent intent) {
        try {
            // An implicit intent has no component, so this throws NullPointerException; a class
            // that cannot be loaded is rethrown unchecked so the test fails at once.
            return (Class<? extends AppCompatActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
