/*
 * Robolectric tests that work the settings screen through its views: the sliders, the background
 * picker, the feedback mail form, the share, rate and promo entries, and the back key. Before each
 * test, open() grants permissions and builds a fresh SettingsActivity. The tests then check three
 * things: the values GetPreferences reads back, the intents the shadow activity recorded, and
 * newly built activities that must pick up the stored state. The Gallery provider and a registered
 * input stream answer the picture picker's two reads, so a picked image can travel the same path a
 * real gallery result would.
 */
package alrono.quickdial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.activities_app.SettingsActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Activity under test, rebuilt by open() before every test so no test sees another's view
     * state.
     */
    private SettingsActivity settings;
    /**
     * Reads the same stored preferences the activity writes, so assertions see exactly what the
     * screen saved.
     */
    private GetPreferences prefs;

    @Before
    public void open() {
        // Permissions are granted before the activity is built, so any checks made during setup
        // already find them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // setup() drives the activity through create, start and resume until it is visible, so
        // click listeners are wired before any test touches a view.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        prefs = new GetPreferences(settings, settings.getResources());
    }

    /**
     * Moves a slider the way a finished drag would: the progress is set first, then the release
     * callback runs with that progress. setProgress alone would not trigger the release callback
     * these tests rely on for saving.
     */
    private void release(int seekBar, int value) {
        SeekBar bar = settings.findViewById(seekBar);
        bar.setProgress(value);
        // The shadow hands back the listener the activity registered; if none were registered this
        // call would throw a NullPointerException.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent and checks its target class. If nothing was started, the intent
     * is null and getComponent() throws, which fails the test.
     */
    private Intent next(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void slidersSaveOnReleaseShowTheValueAndTheGridUsesIt() {
        release(R.id.seekbar_change_font_size_group_name, 30);
        release(R.id.seekbar_count_contacts_in_row, 4);
        release(R.id.seekbar_change_text_size_contact_name, 20);
        release(R.id.seekbar_change_text_size_contact_number, 14);
        // The group-name font size comes back as the string "30", while the other three settings
        // are read as ints.
        assertEquals("30", prefs.getFontSizeGroupName());
        assertEquals(4, prefs.getContactsInRowNum());
        assertEquals(20, prefs.getFontSizeContactName());
        assertEquals(14, prefs.getFontSizeContactNumber());
        // Each label shows the released value in parentheses, for example 30 becomes "(30)".
        assertEquals("(30)", text(settings, R.id.tv_font_size_group_name_value));
        assertEquals("(4)", text(settings, R.id.tv_seekbar_count_contacts_in_row));
        assertEquals("(20)", text(settings, R.id.tv_seekbar_text_size_contact_name_value));
        assertEquals("(14)", text(settings, R.id.tv_seekbar_text_size_contact_number_value));

        String group = settings.getString(R.string.default_contacts_group);
        // One contact in the default group gives the grid a tile, so its text size can be measured
        // below.
        new MainAdapter(null, settings).addContactToContactsGroupList(new Contact(null, "Ann", "1", "a@b.c", group), group);
        // A second settings screen must restore the slider position from storage, not from the
        // first screen's views.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(4, ((SeekBar) again.findViewById(R.id.seekbar_count_contacts_in_row)).getProgress());
        GroupListActivity main = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        // The grid's span count has to follow the contacts-per-row setting, 4 here.
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Measuring with an unspecified spec and laying out at 1080x1920 makes the RecyclerView
        // create child views; without this, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.getChildAt(0).findViewById(R.id.mainContactName);
        // getTextSize() is in pixels, so dividing by scaledDensity turns it back into sp: a 20 sp
        // setting gives 20 within 0.01.
        assertEquals(20f, name.getTextSize() / name.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    /** Answers the picker's query as a gallery app would: the picked file's MIME type. */
    public static class Gallery extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so the resolver will route queries to it.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * All arguments are ignored; every query gets one row with a single mime_type column.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"mime_type"});
            cursor.addRow(new Object[]{"image/png"});
            return cursor;
        }
        /**
         * getType gives the same type as the query, so either way of asking for the type agrees.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The main looper is idled first so background work the screen posted has run. The width of
     * the container's bitmap then shows which picture is displayed. A background that is not a
     * BitmapDrawable would make the cast throw.
     */
    private int backgroundWidth(AppCompatActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) a.findViewById(R.id.container).getBackground()).getBitmap().getWidth();
    }

    @Test
    public void changeBackgroundCopiesThePickedPictureAndDefaultRemovesIt() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 37x21 PNG is encoded so its width, 37, tells the picked picture apart from the default
        // background.
        Bitmap.createBitmap(37, 21, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The authority "gallery" matches the provider registered on the next step, which answers
        // the type query for this URI.
        Uri picked = Uri.parse("content://gallery/document/image:42");
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // openInputStream on this URI returns these bytes. It is a single stream, so it can be
        // read only once.
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // The default background's width is recorded before any pick and compared again after the
        // reset.
        int defaultWidth = backgroundWidth(settings);

        settings.findViewById(R.id.change_background).performClick();
        // The click must start a picker for a result; its intent is taken here so the result can
        // be sent back to the same request.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // RESULT_OK with the picked URI is sent back to the activity as the picker's answer.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        String path = prefs.getBackgroundPicturePath();
        // The expected copy sits in the app's root folder, named from the URI's last segment
        // "image:42" plus ".png".
        assertEquals(new File(Utils.getRootFolderPath(settings), "image:42.png").getAbsolutePath(), path);
        assertTrue(new File(path).exists());
        // After saving, the screen restarts itself; the restart intent is reused below to build
        // the new screen.
        Intent restart = next(settings, SettingsActivity.class);
        assertEquals(37, backgroundWidth(Robolectric.buildActivity(SettingsActivity.class, restart).setup().get()));
        // The group list must also show the 37-wide picture, so the stored path is shared across
        // screens.
        assertEquals(37, backgroundWidth(Robolectric.buildActivity(GroupListActivity.class).setup().get()));

        settings.findViewById(R.id.default_background).performClick();
        // The default button clears the stored path entirely, rather than pointing it at another
        // file.
        assertNull(prefs.getBackgroundPicturePath());
        restart = next(settings, SettingsActivity.class);
        // The restarted screen shows the default background again, matched by the width recorded
        // at the start.
        assertEquals(defaultWidth, backgroundWidth(Robolectric.buildActivity(SettingsActivity.class, restart).setup().get()));
    }

    @Test
    public void sendWishesOpensTheMailFormWhoseSendAndCancelWork() {
        settings.findViewById(R.id.tvSetSendWishes).performClick();
        // Idling lets the screen finish showing the mail form, which is then looked up inside
        // frame_layout.
        shadowOf(Looper.getMainLooper()).idle();
        View form = settings.findViewById(R.id.frame_layout);
        ((EditText) form.findViewById(R.id.emailsubject)).setText("Hello");
        ((EditText) form.findViewById(R.id.emailtext)).setText("Nice app");
        form.findViewById(R.id.emailsendbutton).performClick();
        // Sending starts a chooser; the mail intent it wraps is read from EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipient is fixed, while the subject and text come from what was typed into the
        // form.
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nice app", mail.getStringExtra(Intent.EXTRA_TEXT));

        form.findViewById(R.id.btnEmailSendCancel).performClick();
        // Cancel closes the form by restarting the settings screen, and next() checks that.
        next(settings, SettingsActivity.class);
    }

    /** Leaves a browser as the only app, so no store app takes market:// links. */
    static String onlyBrowserFor(Activity a) {
        String web = "https://play.google.com/store/apps/details?id=alrono.quickdial";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return web;
    }

    @Test
    public void recommendRateAndPromoStartTheirIntents() {
        settings.findViewById(R.id.tvSetRecommend).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must equal the i_recommend string resource.
        assertEquals(settings.getString(R.string.i_recommend), share.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.tvSetUtube).performClick();
        Intent promo = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertEquals("https://youtu.be/Vy7hCW9FkpU", promo.getDataString());

        settings.findViewById(R.id.tvSetRating).performClick();
        assertEquals("market://details?id=alrono.quickdial",
                shadowOf(settings).getNextStartedActivity().getDataString());
        String web = onlyBrowserFor(settings);
        settings.findViewById(R.id.tvSetRating).performClick();
        // Once the market link cannot start, the same click must open the web URL instead.
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheMailFormFirstThenReturnsToTheGroupList() {
        settings.findViewById(R.id.tvSetSendWishes).performClick();
        // With the mail form open, back restarts settings and finishes this instance instead of
        // leaving for the group list.
        settings.onBackPressed();
        next(settings, SettingsActivity.class);
        assertTrue(settings.isFinishing());

        SettingsActivity plain = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        plain.onBackPressed();
        // Without the form, back goes to the group list and finishes the settings screen.
        next(plain, GroupListActivity.class);
        assertTrue(plain.isFinishing());
    }
}
