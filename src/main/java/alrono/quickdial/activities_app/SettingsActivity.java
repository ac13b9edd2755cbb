/*
 * Runs the settings screen: four seek bars set the group-name font size, contacts per row, and
 * contact name and number font sizes, with labels that follow the bar live while each value is
 * written to GetPreferences only when the user lets go. Text rows dispatch through onClick to a
 * promo video, a mail fragment, sharing, store rating, and resetting or choosing the background
 * picture. A chosen file returns through the activity-result launcher, is checked by MIME subtype,
 * copied by Utils and stored as the background path, after which the activity restarts itself. The
 * flag field records whether the mail fragment was opened, so Back can rebuild Settings instead of
 * leaving for the group list.
 */
package alrono.quickdial.activities_app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Objects;

import alrono.quickdial.R;
import alrono.quickdial.fragments.dialogs.SendingMailToAuthor;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    Activity mActivity = this;
    private Context mContext;
    public AdView mAdView;
    /**
     * 0 by default, set to 1 by openSendWishesDialog, and read and reset to 0 by onBackPressed.
     */
    private int flag = 0;
    private GetPreferences mGetPreferences;
    private TextView mTVSeekBarFontSizeGroupNameValue;
    private TextView mTVSeekBarCountContactsInRowValue;
    private TextView mTVSeekBarFontSizeContactNameValue;
    private TextView mTVSeekBarFontSizeContactNumberValue;
    public LinearLayout mLinearLayout;
    private String mVersionName;
    private static int RESULT_LOAD_IMAGE = 1;
    Uri pickedimgUri;
    /**
     * Registered in a field initializer, so registration happens while the activity is
     * constructed, before it is created, as the androidx result API requires. Only a RESULT_OK
     * result reaches loadImageFromStorageOperations; a cancelled pick does nothing.
     */
    ActivityResultLauncher<Intent> loadImageFromStorageResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        loadImageFromStorageOperations(data);
                    }
                }
            });
    ActivityResultLauncher<Intent> backUpContactsResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        Uri folder = data.getData();
                        String path = folder.getPath();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Application context, used for the preference reset and the Utils file copies.
        mContext = getApplicationContext();

        ColorDrawable colorDrawable = null;
        // The Theme-taking getColor overload exists only from API 23, hence the branch.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        } else {
            colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        Objects.requireNonNull(getSupportActionBar());
        ActionBar aBar = getSupportActionBar();
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        Utils.setListTitle(this, " " + getResources().getString(R.string.settings));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mGetPreferences = new GetPreferences(this, getResources());

        mLinearLayout = findViewById(R.id.container);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Drawable bgDrawable = Utils.getCustomBackground(getResources(), mGetPreferences);
                mLinearLayout.setBackground(bgDrawable);
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        // A zero delay still defers the runnable until the main thread finishes the current
        // message, so the background is applied after onCreate returns rather than inside it.
        handler.postDelayed(runnable, 0);

        TextView tvSetDeveloper = findViewById(R.id.tvSetDeveloper);
        TextView tvSetRights = findViewById(R.id.tvSetRights);
        TextView tvSetUtube = findViewById(R.id.tvSetUtube);
        TextView tvSetSendWishes = findViewById(R.id.tvSetSendWishes);
        TextView tvSetRecommend = findViewById(R.id.tvSetRecommend);
        TextView tvSetRating = findViewById(R.id.tvSetRating);
        TextView tvSetVersion = findViewById(R.id.tvSetVersion);
        TextView defaultBackground = findViewById(R.id.default_background);
        TextView changeBackground = findViewById(R.id.change_background);

        // change font size of group`s name
        TextView tvChangeFontSizeGroupName = findViewById(R.id.tv_change_font_size_group_name);
        mTVSeekBarFontSizeGroupNameValue = findViewById(R.id.tv_font_size_group_name_value);
        TextView tVSeekBarChangeFontSizeGroupNameValueMin = findViewById(R.id.seekbar_change_font_size_group_name_min_value);
        TextView tVSeekBarChangeFontSizeGroupNameValueMax = findViewById(R.id.seekbar_change_font_size_group_name_max_value);
        // These two constants are strings: they are shown as text here and parsed with
        // Integer.parseInt below, so they must hold decimal integers or onCreate throws
        // NumberFormatException.
        tVSeekBarChangeFontSizeGroupNameValueMin.setText(Globals.GROUP_NAME_TEXT_SIZE_MIN_VALUE);
        tVSeekBarChangeFontSizeGroupNameValueMax.setText(Globals.GROUP_NAME_TEXT_SIZE_MAX_VALUE);
        SeekBar seekBarChangeFontSizeGroupName = findViewById(R.id.seekbar_change_font_size_group_name);
        seekBarChangeFontSizeGroupName.setOnSeekBarChangeListener(this);
        // setMin exists only from API 26. On older versions the bar starts at 0 rather than 12,
        // and the min label is just text.
        seekBarChangeFontSizeGroupName.setMax(Integer.parseInt(Globals.GROUP_NAME_TEXT_SIZE_MAX_VALUE));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            seekBarChangeFontSizeGroupName.setMin(Integer.parseInt(Globals.GROUP_NAME_TEXT_SIZE_MIN_VALUE));
        }
        seekBarChangeFontSizeGroupName.setEnabled(true);
        // change font size of group`s name

        String fontSizeGroupName = mGetPreferences.getFontSizeGroupName();
        // The stored group-name size is a string; for "14" the label reads "(14)" and the bar
        // moves to 14. A non-numeric stored value would make the parseInt below throw.
        mTVSeekBarFontSizeGroupNameValue.setText("("+fontSizeGroupName+")");
        // Called after the listener is attached, so a change of progress here can also reach
        // onProgressChanged, which writes the same "(n)" text into the label.
        seekBarChangeFontSizeGroupName.setProgress(Integer.parseInt(fontSizeGroupName));


        // change count of contacts in row
        mTVSeekBarCountContactsInRowValue = findViewById(R.id.tv_seekbar_count_contacts_in_row);
        TextView tVSeekCountContactsInRowValueMin = findViewById(R.id.seekbar_count_contacts_in_row_min_value);
        TextView tVSeekCountContactsInRowValueMax = findViewById(R.id.seekbar_count_contacts_in_row_max_value);
        // Unlike the group-name limits, these are ints and are turned into text with
        // String.valueOf.
        tVSeekCountContactsInRowValueMin.setText(String.valueOf(Globals.CONTACTS_IN_ROW_MIN_VALUE));
        tVSeekCountContactsInRowValueMax.setText(String.valueOf(Globals.CONTACTS_IN_ROW_MAX_VALUE));
        SeekBar seekBarCountContactsInRow = findViewById(R.id.seekbar_count_contacts_in_row);
        seekBarCountContactsInRow.setOnSeekBarChangeListener(this);
        // Below API 26 no minimum is set, so the bar spans 0 to max and a value under the minimum
        // can be chosen and then saved by onStopTrackingTouch.
        seekBarCountContactsInRow.setMax(Globals.CONTACTS_IN_ROW_MAX_VALUE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            seekBarCountContactsInRow.setMin(Globals.CONTACTS_IN_ROW_MIN_VALUE);
        }
        seekBarCountContactsInRow.setEnabled(true);
        // change count of contacts in row

        int contactsInRowNum = mGetPreferences.getContactsInRowNum();
        mTVSeekBarCountContactsInRowValue.setText("(" + contactsInRowNum + ")");
        // Label and bar both start from the stored count; for 3 the label reads "(3)".
        seekBarCountContactsInRow.setProgress(contactsInRowNum);

        // change font size of contact`s name
        mTVSeekBarFontSizeContactNameValue = findViewById(R.id.tv_seekbar_text_size_contact_name_value);
        TextView tVSeekBarChangeFontSizeContactNameValueMin = findViewById(R.id.seekbar_change_text_size_contact_name_min_value);
        TextView tVSeekBarChangeFontSizeContactNameValueMax = findViewById(R.id.seekbar_change_text_size_contact_name_max_value);
        tVSeekBarChangeFontSizeContactNameValueMin.setText(String.valueOf(Globals.CONTACTS_NAME_TEXT_SIZE_MIN_VALUE));
        tVSeekBarChangeFontSizeContactNameValueMax.setText(String.valueOf(Globals.CONTACTS_NAME_TEXT_SIZE_MAX_VALUE));
        SeekBar seekBarChangeFontSizeContactName = findViewById(R.id.seekbar_change_text_size_contact_name);
        seekBarChangeFontSizeContactName.setOnSeekBarChangeListener(this);
        seekBarChangeFontSizeContactName.setMax(Globals.CONTACTS_NAME_TEXT_SIZE_MAX_VALUE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            seekBarChangeFontSizeContactName.setMin(Globals.CONTACTS_NAME_TEXT_SIZE_MIN_VALUE);
        }
        seekBarChangeFontSizeContactName.setEnabled(true);
        // change font size of contact`s name

        int fontSizeContactName = mGetPreferences.getFontSizeContactName();
        mTVSeekBarFontSizeContactNameValue.setText("("+fontSizeContactName+")");
        // Stored as an int, so no parsing is needed, unlike the group-name size.
        seekBarChangeFontSizeContactName.setProgress(fontSizeContactName);

        // change font size of contact`s number
        mTVSeekBarFontSizeContactNumberValue = findViewById(R.id.tv_seekbar_text_size_contact_number_value);
        TextView tVSeekBarChangeFontSizeContactNumberValueMin = findViewById(R.id.seekbar_change_text_size_contact_number_min_value);
        TextView tVSeekBarChangeFontSizeContactNumberValueMax = findViewById(R.id.seekbar_change_text_size_contact_number_max_value);
        tVSeekBarChangeFontSizeContactNumberValueMin.setText(String.valueOf(Globals.CONTACTS_NUMBER_TEXT_SIZE_MIN_VALUE));
        tVSeekBarChangeFontSizeContactNumberValueMax.setText(String.valueOf(Globals.CONTACTS_NUMBER_TEXT_SIZE_MAX_VALUE));
        SeekBar seekBarChangeFontSizeContactNumber = findViewById(R.id.seekbar_change_text_size_contact_number);
        seekBarChangeFontSizeContactNumber.setOnSeekBarChangeListener(this);
        seekBarChangeFontSizeContactNumber.setMax(Globals.CONTACTS_NUMBER_TEXT_SIZE_MAX_VALUE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            seekBarChangeFontSizeContactNumber.setMin(Globals.CONTACTS_NUMBER_TEXT_SIZE_MIN_VALUE);
        }
        seekBarChangeFontSizeContactNumber.setEnabled(true);
        // change font size of contact`s number

        int fontSizeContactNumber = mGetPreferences.getFontSizeContactNumber();
        mTVSeekBarFontSizeContactNumberValue.setText("("+fontSizeContactNumber+")");
        seekBarChangeFontSizeContactNumber.setProgress(fontSizeContactNumber);

        // Each text row routes to onClick, which dispatches on the view id.
        tvSetUtube.setOnClickListener(this);
        tvSetSendWishes.setOnClickListener(this);
        tvSetRecommend.setOnClickListener(this);
        tvSetRating.setOnClickListener(this);
        tvSetDeveloper.setOnClickListener(this);
        tvSetRights.setOnClickListener(this);
        defaultBackground.setOnClickListener(this);
        changeBackground.setOnClickListener(this);

        tvChangeFontSizeGroupName.setOnClickListener(this);

        // The version label uses this literal rather than the package info the About screen reads.
        mVersionName = "1.47";
        tvSetVersion.setText(getResources().getString(R.string.application_version) + " " + mVersionName);
    }

    private void setListTitle(String title) {
        setTitle(title);
    }

    @Override
    public void onClick(View v) {
        // Views whose id has no case fall out of the switch with no action.
        switch (v.getId()) {
            case R.id.tvSetUtube:
                playPromo();
                break;
            case R.id.tvSetSendWishes:
                openSendWishesDialog();
                break;
            case R.id.default_background:
                changeDefaultBackground();
                break;
            case R.id.change_background:
                openGallery();
                break;
            case R.id.tvSetRecommend:
                openRecommendDialog();
                break;
            case R.id.tvSetRating:
                openRatingDialog();
                break;
        }
    }

    private String readGroupsContactsListToString(String group, Context context) {
        return Utils.getSaveGroupsContactsListInString(group, context);
    }

    private void changeDefaultBackground() {
        // Writes to the default SharedPreferences; putString with a null value removes the key, as
        // Editor.remove would.
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("background_picture_path", null);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        ed.apply();

        // Recomputes the background through Utils.getCustomBackground from the current preferences
        // and shows it before the restart below.
        Drawable bgDrawable = Utils.getCustomBackground(getResources(), mGetPreferences);
        mLinearLayout.setBackground(bgDrawable);
        // Starts a fresh Settings instance in place of this one.
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        finish();
    }

    private void openGallery() {

        Intent loadImageFromStorageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        loadImageFromStorageIntent.setType("*/*");
        loadImageFromStorageResultLauncher.launch(loadImageFromStorageIntent);
    }

    /**
     * Handles the picked file: derives a type string, checks its second '/' segment against
     * Globals.TYPE_AVAILABLE, copies the file through one of two Utils methods by how many
     * segments that string has, and saves the root folder's first file as the background path.
     */
    private void loadImageFromStorageOperations(Intent data) {

        try {

            Uri uri = data.getData();
            // Throws NullPointerException when the result carries no URI; the catch at the end of
            // the method takes it.
            String path = Objects.requireNonNull(uri).getPath();
            Uri selectedImage = data.getData();
            String realSourcePath = getRealPathFromURI(selectedImage);
            String newRealPath = "";
            // For a MIME type such as "image/jpeg", temp is ["image", "jpeg"] and temp[1] is
            // "jpeg". For a path such as "/a/b.png", temp is ["", "a", "b.png"], because the
            // leading '/' yields an empty first element. A string with no '/' makes temp[1] throw,
            // which the catch also takes.
            String[] temp = realSourcePath.split("/");

            int typeIsSupported = 0;
            // There is no break, so the whole list is scanned, and any match sets the flag to 1.
            for (int i = 0; i < Globals.TYPE_AVAILABLE.length; i++) {
                if (Globals.TYPE_AVAILABLE[i].equals(temp[1])) {
                    typeIsSupported = 1;
                }
            }


            if (typeIsSupported != 0) {

                // Two segments means a MIME type was returned. The new name is the last segment of
                // the URI path plus "." plus the subtype; a URI path "/document/image:42" with
                // "image/jpeg" gives "image:42.jpeg".
                if (temp.length == 2) {
                    String[] pathSegments = path.split("/");
                    String leftPart = pathSegments[pathSegments.length - 1];
                    String[] rightPart = realSourcePath.split("/");
                    newRealPath = leftPart.concat(".").concat(rightPart[1]);

                    Utils.addDocFileToRootFolderByUri(mContext, selectedImage, newRealPath);

                } else if (temp.length > 2) {
                    newRealPath = temp[temp.length - 1]; // picture file name with its extension

                    Utils.addDocFileToRootFolderByRealSourcePath(mContext, realSourcePath, newRealPath);
                }

                Utils.getRootFolder(mContext);
                // Whatever file Utils.getRootFolderFileByIndex returns for index 0 becomes the
                // saved background, not necessarily the name computed above.
                String picturePath = Utils.getRootFolderFileByIndex(mContext, 0).getAbsolutePath();
              setPicturePath(picturePath);
            }


        } catch (Exception e) {
        }
    }

    /**
     * Despite its name, returns the MIME_TYPE column of the first row of the query on the URI, or
     * the URI's own path when the resolver returns no cursor. loadImageFromStorageOperations
     * relies on this by splitting the result on '/'.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String fileName = "";
        Cursor cursor = this.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            fileName = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                fileName = cursor.getString(idx);
            } finally {
                // Closed in finally so the cursor is released even if reading the column throws.
                cursor.close();
            }
        }
        return fileName;
    }

    /**
     * Saves the new path through GetPreferences, shows the resulting background, then restarts
     * Settings.
     */
    private void setPicturePath(String imagePath){

      mGetPreferences.setBackgroundPicturePath(imagePath);
        Drawable bgDrawable = Utils.getCustomBackground(getResources(), mGetPreferences);
        mLinearLayout.setBackground(bgDrawable);
        // Restarts Settings so every view picks up the new background, in place of this instance.
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        finish();
    }

    private void playPromo(){

        // A missing handler for the video intent is caught and only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://youtu.be/Vy7hCW9FkpU"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

        }
    }

    private void openSendWishesDialog() {

        // Set before the fragment is shown so that the next Back press rebuilds Settings.
        flag = 1;
        SendingMailToAuthor sendingMailToAuthorFragment = SendingMailToAuthor.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The transaction is not added to the back stack, so Back goes to onBackPressed rather
        // than popping the fragment.
        transaction.replace(R.id.frame_layout, sendingMailToAuthorFragment);
        transaction.commit();
    }

    private void openRecommendDialog() {
        // Plain-text share intent with the app name as subject and the recommendation string as
        // body; the system shows its own app picker.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.i_recommend));

        startActivity(sharingIntent);
    }

    private void openRatingDialog() {
        // Tries the store-app scheme first; if starting it throws, for example
        // ActivityNotFoundException with no store app installed, the catch opens the web details
        // page instead.
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(rateIntent);
        } catch (Exception e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
    }

    private void setCustomBackground() {
        String backgroundPicturePath = mGetPreferences.getBackgroundPicturePath();
        try {

            File backgroundPictureFile = new File(backgroundPicturePath);
            if (backgroundPictureFile.exists()) {

                Bitmap backgroundPicture = BitmapFactory.decodeFile(backgroundPictureFile.getAbsolutePath());
                Drawable bgDrawable = new BitmapDrawable(getResources(), backgroundPicture);
                mLinearLayout.setBackground(bgDrawable);
            }
        } catch (Exception ex) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcer_sad_150);
            Utils.showCustomToast(mContext, bitmap,
                    getResources().getString(R.string.ooops) + "\n" + getResources().getString(R.string.try_uploading_another_picture),
                    Globals.GRAVITY_CENTER, 1);
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    @Override
    public void onBackPressed() {
        // flag 0 starts the group list; flag 1 resets the flag and starts a fresh Settings. Either
        // way super.onBackPressed then runs the default Back handling on this instance.
        switch (flag) {

            case (0):
                Intent groupListIntent = new Intent(this, GroupListActivity.class);
                startActivity(groupListIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
                break;
            case (1):
                flag = 0;
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);

        }
        super.onBackPressed();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only refreshes the "(n)" label while the bar moves; saving is left to
        // onStopTrackingTouch. The null checks keep a callback from failing if it arrives before
        // onCreate has looked up the label.
        switch (seekBar.getId()) {
            case R.id.seekbar_change_font_size_group_name:
                if (mTVSeekBarFontSizeGroupNameValue != null) {
                    mTVSeekBarFontSizeGroupNameValue.setText("(" + seekBar.getProgress() + ")");
                }
                break;
            case R.id.seekbar_change_text_size_contact_name:
                if (mTVSeekBarFontSizeContactNameValue != null) {
                    mTVSeekBarFontSizeContactNameValue.setText("(" + seekBar.getProgress() + ")");
                }
                break;
            case R.id.seekbar_change_text_size_contact_number:
                if (mTVSeekBarFontSizeContactNumberValue != null) {
                    mTVSeekBarFontSizeContactNumberValue.setText("(" + seekBar.getProgress() + ")");
                }
                break;
            case R.id.seekbar_count_contacts_in_row:
                if (mTVSeekBarCountContactsInRowValue != null) {
                    mTVSeekBarCountContactsInRowValue.setText("(" + seekBar.getProgress() + ")");
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves each bar's final value once the user lets go. Dragging the group-name bar to 18
        // shows "(18)" and stores the string "18"; the other three bars store ints.
        String fontSize, fontSizeValueDisplay;
        switch (seekBar.getId()) {
            case R.id.seekbar_change_font_size_group_name:
                fontSize = String.valueOf(seekBar.getProgress());
                fontSizeValueDisplay = "(" + seekBar.getProgress() + ")";
                mTVSeekBarFontSizeGroupNameValue.setText(fontSizeValueDisplay);
                mGetPreferences.setFontSizeGroupName(fontSize);
                break;
            case R.id.seekbar_change_text_size_contact_name:
                fontSize = String.valueOf(seekBar.getProgress());
                fontSizeValueDisplay = "(" + seekBar.getProgress() + ")";
                mTVSeekBarFontSizeContactNameValue.setText(fontSizeValueDisplay);
                // The progress goes through a String and back with parseInt, so the stored int
                // equals getProgress().
                mGetPreferences.setFontSizeContactName(Integer.parseInt(fontSize));
                break;
            case R.id.seekbar_change_text_size_contact_number:
                fontSize = String.valueOf(seekBar.getProgress());
                fontSizeValueDisplay = "(" + seekBar.getProgress() + ")";
                mTVSeekBarFontSizeContactNumberValue.setText(fontSizeValueDisplay);
                mGetPreferences.setFontSizeContactNumber(Integer.parseInt(fontSize));
                break;
            case R.id.seekbar_count_contacts_in_row:
                String numberContactsInRow = String.valueOf(seekBar.getProgress());
                fontSizeValueDisplay = "(" + seekBar.getProgress() + ")";
                mTVSeekBarCountContactsInRowValue.setText(fontSizeValueDisplay);
                // Stores the number of contacts per row read from this bar.
                mGetPreferences.setContactsInRowNum(Integer.parseInt(numberContactsInRow));
                break;
        }

    }
}
