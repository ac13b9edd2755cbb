/*
 * Each test launches one screen directly with Robolectric, clicks its views, and checks the
 * intents it starts or the rows stored through MainAdapter. Before each test, a setup step grants
 * INTERNET, READ_CONTACTS and CALL_PHONE on the application shadow. Started intents are read from
 * the activity shadow's queue. The add-contact and snack tests seed a group named Family, act on
 * the screen, then read that group back. The add-contact test also builds the list screen from the
 * intent the add screen started.
 */
package alrono.quickdial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import alrono.quickdial.activities_app.AddContactActivity;
import alrono.quickdial.activities_app.FeedbackActivity;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.InfoActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.fragments.dialogs.ContactDialogEdit;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;

/**
 * Info, Feedback, AddContact, the snack screen and ContactDialogEdit are started by no screen: each
 * is launched directly.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void grant() {
        // Granting runs before every test, so screens that check these permissions when they start
        // see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    @Test
    public void infoShowsTheVersionAndTheIconStartsTheVideo() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // No toast is expected from just setting up the screen.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("Version 1.47", ((TextView) info.findViewById(R.id.tvVersion)).getText().toString());
        info.findViewById(R.id.iVappIcon).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call returns
        // the next started one.
        Intent video = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://youtu.be/XMKPDNPdnLQ", video.getDataString());
    }

    @Test
    public void contactEditDialogOpensTheGalleryWithoutTheStoragePermission() {
        InfoActivity host = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ContactDialogEdit edit = new ContactDialogEdit();
        // An empty Bundle gives the dialog arguments without any contact keys.
        edit.setArguments(new Bundle());
        edit.show(host.getSupportFragmentManager(), "");
        // Idling runs the pending fragment transaction on the main looper, so the dialog's views
        // exist before ivEditContact is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        edit.ivEditContact.performClick();
        // Only the three permissions above are granted, none for storage, yet the gallery request
        // is still started for a result.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void feedbackSendsWishesRecommendsAndRates() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals(0, ShadowToast.shownToastCount());
        feedback.findViewById(R.id.tvSendWishes).performClick();
        // Idling lets whatever tvSendWishes opens appear before emailtext is filled and its send
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) feedback.findViewById(R.id.emailtext)).setText("Thanks");
        feedback.findViewById(R.id.emailsendbutton).performClick();
        // The mail intent is read from EXTRA_INTENT of the started intent, so it arrives wrapped
        // inside another intent, as a chooser wraps its target.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Thanks", mail.getStringExtra(Intent.EXTRA_TEXT));

        feedback.findViewById(R.id.tvRecommend).performClick();
        Intent share = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(feedback.getString(R.string.i_recommend), share.getStringExtra(Intent.EXTRA_TEXT));

        feedback.findViewById(R.id.tvRating).performClick();
        assertEquals("market://details?id=alrono.quickdial",
                shadowOf(feedback).getNextStartedActivity().getDataString());
        // The same rating tile is clicked again after SettingsScreenTest.onlyBrowserFor, and the
        // second click must open the address that helper returns.
        String web = SettingsScreenTest.onlyBrowserFor(feedback);
        feedback.findViewById(R.id.tvRating).performClick();
        assertEquals(web, shadowOf(feedback).getNextStartedActivity().getDataString());
    }

    @Test
    public void addContactSavesIntoTheGivenGroupWithDefaultsAndShowsIt() {
        MainAdapter db = new MainAdapter(null, RuntimeEnvironment.getApplication());
        // The group must exist before the screen starts, because the launch intent names it only
        // by "group_name".
        db.addGroupToGroupsList(new ContactsGroup(77, "Family", null));
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AddContactActivity.class)
                .putExtra("group_name", "Family");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, launch).setup().get();
        ((EditText) add.findViewById(R.id.etContactName)).setText("Bob");
        add.findViewById(R.id.btnAddContact).performClick();

        // Only a name was typed, so the phone and mail must come from the default_phone and
        // default_mail strings.
        ArrayList<Contact> saved = db.getContactsByGroupName(add, "Family");
        assertEquals(1, saved.size());
        assertEquals("Bob", saved.get(0).getContactName());
        assertEquals(add.getString(R.string.default_phone), saved.get(0).getContactPhoneNumber());
        assertEquals(add.getString(R.string.default_mail), saved.get(0).getContactEmail());

        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), next.getComponent().getClassName());
        // Building GroupListActivity from the started intent checks what that intent carries: the
        // title is the group name after one leading space, and the list holds the single new
        // contact.
        GroupListActivity main = Robolectric.buildActivity(GroupListActivity.class, next).setup().get();
        assertEquals(" Family", main.getTitle().toString());
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void snackScreenShowsTheDeletedContactAndCancelPutsItBack() {
        MainAdapter db = new MainAdapter(null, RuntimeEnvironment.getApplication());
        db.addGroupToGroupsList(new ContactsGroup(77, "Family", null));
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), ShowCustomToastActivity.class)
                .putExtra("contactname", "Ann").putExtra("contactphone", "111")
                .putExtra("contactemail", "ann@x.org").putExtra("contactgroup", "Family");
        ShowCustomToastActivity snack = Robolectric.buildActivity(ShowCustomToastActivity.class, launch).setup().get();
        // The message is built from the contactname extra; the other extras are kept so the
        // contact can be restored.
        assertEquals("Contact Ann deleted", ((TextView) snack.findViewById(R.id.customSnackTv)).getText().toString());

        // Cancel writes the contact back into the group named by contactgroup and then starts
        // GroupListActivity.
        snack.findViewById(R.id.btnSnackCancel).performClick();
        ArrayList<Contact> saved = db.getContactsByGroupName(snack, "Family");
        assertEquals("Ann", saved.get(0).getContactName());
        assertEquals("111", saved.get(0).getContactPhoneNumber());
        assertEquals(GroupListActivity.class.getName(),
                shadowOf(snack).getNextStartedActivity().getComponent().getClassName());
    }
}
