/*
 * Feedback screen with three tappable text items. One shows the SendingMailToAuthor fragment in
 * the frame layout, one sends a plain-text recommendation through ACTION_SEND, and one opens the
 * store page. onClick dispatches among the three by view id. The background is loaded from a
 * picture path kept in preferences, and Back leaves for GroupListActivity and finishes this
 * activity.
 */
package alrono.quickdial.activities_app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.Objects;

import alrono.quickdial.R;
import alrono.quickdial.fragments.dialogs.SendingMailToAuthor;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    public TextView mTvSendWishes, mTvRecommended, mTvRating;
    public LinearLayout mLinearLayout;
    private GetPreferences mGetPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mContext = getApplicationContext();
        Drawable d = null;
       // From API 23 the action bar color is resolved against the theme; older versions use the
       // one-argument getColor.
       if (Build.VERSION.SDK_INT >= 23) {
            d = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        } else {
            d = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        ActionBar actionbar = Objects.requireNonNull(getSupportActionBar());
        actionbar.setBackgroundDrawable(d);
        Utils.setListTitle(FeedbackActivity.this, " " + getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The preferences must exist before setCustomBackground runs at the end of onCreate, since
        // it reads the picture path from them.
        mGetPreferences = new GetPreferences(FeedbackActivity.this, getResources());
        mTvSendWishes = (TextView) findViewById(R.id.tvSendWishes);
        mTvRecommended = (TextView) findViewById(R.id.tvRecommend);
        mTvRating = (TextView) findViewById(R.id.tvRating);
        mTvSendWishes.setOnClickListener(this);
        mTvRecommended.setOnClickListener(this);
        mTvRating.setOnClickListener(this);
        mLinearLayout = (LinearLayout) findViewById(R.id.container);
        setCustomBackground();

    }

    /**
     * replace swaps out any fragment already in R.id.frame_layout; addToBackStack(null) records
     * the transaction without a name.
     */
    private void openSendWishesDialog() {
        Fragment fragment = SendingMailToAuthor.newInstance();
        FragmentManager fm = FeedbackActivity.this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void openRecommendDialog() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The subject is the app name and the body is R.string.i_recommend, so email apps fill
        // both fields and other apps mostly use only the text.
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)); // For email
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.i_recommend));
        startActivity(intent);
    }

    private void openRatingDialog() {

        // When no installed app handles the market: scheme, startActivity throws
        // ActivityNotFoundException and the catch opens the same page over https instead.
        try {
            Intent intent = rateIntentForUrl("market://details");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(intent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSendWishes:
                openSendWishesDialog();
                break;
            case R.id.tvRecommend:
                openRecommendDialog();
                break;
            case R.id.tvRating:
                openRatingDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // NO_HISTORY keeps GroupListActivity out of the back stack, and finish() removes this
        // screen, so Back from the list does not return here.
        Intent intent = new Intent(this, GroupListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    private void setCustomBackground() {
        String bckgPicPath = "";
        Bitmap bitmap = null;

        // No path set, or a path that names no existing file, leaves the background unchanged.
        bckgPicPath = mGetPreferences.getBackgroundPicturePath();
        // A null path returns before any file access, so the layout keeps the background from its
        // XML.
        if (bckgPicPath == null) return;

        try {
            File file = new File(bckgPicPath);
            if (file.exists()) {
                // decodeFile returns null rather than throwing when the file cannot be decoded as
                // an image.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                mLinearLayout.setBackground(drawable);
            }
        } catch (Exception e) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.sad_128);
            Utils.showCustomToast(mContext, icon, this.getResources().getString(R.string.ooops) + "\n" + this.getResources().getString(R.string.try_uploading_another_picture),
                    Globals.GRAVITY_CENTER, Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }
}
