/*
 * Shows the About screen: onCreate inflates the layout, applies a user-chosen background picture
 * to the container, colours and titles the action bar, and fills the version label from the
 * installed package info. Tapping the app icon sends a view intent for a video address, and Back
 * leads to GroupListActivity instead of the previous screen. setCustomBackground reads its path
 * through mGetPreferences and draws into mLinearLayout, so both must be set before it is called.
 */
package alrono.quickdial.activities_app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Objects;

import alrono.quickdial.R;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

public class InfoActivity extends AppCompatActivity {

    private Context mContext;
    private GetPreferences mGetPreferences;
    Menu mMenu;
    private String mVersionName;
    public LinearLayout mLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Application context, used only for the error toast in setCustomBackground.
        mContext = getApplicationContext();
        mGetPreferences = new GetPreferences(this, getResources());
        TextView tvVersion = findViewById(R.id.tvVersion);
        ImageView iVappIcon = findViewById(R.id.iVappIcon);
        // If no installed app can handle the view intent, ActivityNotFoundException is caught and
        // only logged, so the About screen stays open.
        iVappIcon.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://youtu.be/XMKPDNPdnLQ"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        });
        mLinearLayout = findViewById(R.id.container);

        // Must run after mLinearLayout is looked up above, because setCustomBackground sets the
        // background on that view.
        setCustomBackground();

        ColorDrawable colorDrawable;
        // The getColor overload that takes a Theme exists only from API 23, so older devices use
        // the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        } else {
            colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        Objects.requireNonNull(getSupportActionBar());
        ActionBar aBar = getSupportActionBar();
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        Utils.setListTitle(this, " " + getResources().getString(R.string.about));

        getSupportActionBar().setSubtitle(" > " + getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ab_info_filled_50);

        // Version text comes from the installed package's info, with no extra flags requested.
        try {
            mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersion.setText(getResources().getString(R.string.application_version) + " " + mVersionName);


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, GroupListActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps the started group list out of the history stack once the
        // user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
        // super.onBackPressed is not called; finish removes this screen so the started group list
        // replaces it.
        finish();
    }

    /**
     * No path set, or a missing file, leaves the current background. Any exception shows the toast
     * instead.
     */
    private void setCustomBackground() {
        String backgroundPicturePath = mGetPreferences.getBackgroundPicturePath();
        if (backgroundPicturePath == null) return;
        try {

            File backgroundPictureFile = new File(backgroundPicturePath);
            if (backgroundPictureFile.exists()) {

                // BitmapFactory.decodeFile returns null for a file it cannot decode rather than
                // throwing.
                Bitmap backgroundPicture = BitmapFactory.decodeFile(backgroundPictureFile.getAbsolutePath());
                Drawable bgDrawable = new BitmapDrawable(getResources(), backgroundPicture);
                mLinearLayout.setBackground(bgDrawable);
            }
        } catch (Exception ex) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcer_sad_150);
            Utils.showCustomToast(mContext, bitmap,
                    getResources().getString(R.string.ooops) + "\n" + getResources().getString(R.string.try_uploading_another_picture),
                    Globals.GRAVITY_CENTER, Toast.LENGTH_LONG);
            ex.printStackTrace();
        }

    }
}
