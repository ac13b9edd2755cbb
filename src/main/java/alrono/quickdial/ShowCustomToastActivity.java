/*
 * Shows short messages in two ways. Used as a plain object, one of the argument constructors
 * stores an image, text, gravity code and duration, and showCustomAlert builds a toast from an
 * inflated layout. Started as an activity with contact extras, onCreate shows a "Contact …
 * deleted" panel. Its cancel button rebuilds the contact from the same bundle, adds it back to its
 * group through MainAdapter, and opens GroupListActivity. onClick reads mBundle without a check,
 * which holds because the button only gets its listener when mBundle is non-null.
 */
package alrono.quickdial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.Globals;

public class ShowCustomToastActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * mGravity is compared against Globals.GRAVITY_CENTER, Globals.GRAVITY_BOTTOM and 2, and any
     * other value leaves the toast at its default position; mDuration goes unchanged to
     * Toast.setDuration.
     */
    int mGravity, mDuration;
    private int mToastColor;
    private String mToastText;
    private Bitmap mToastImage;
    private Context mContext;
    private Bundle mBundle;
    private Typeface mTypeface;

    public ShowCustomToastActivity() {
    }

    /**
     * If toastImage is null, showCustomAlert falls back to the launcher icon.
     */
    public ShowCustomToastActivity(Context context, Bitmap toastImage, String text, int gravity, int duration) {
        mContext = context;
        mToastImage = toastImage;
        mToastText = text;
        mGravity = gravity;
        mDuration = duration;
    }

    /**
     * mToastImage stays null here, so showCustomAlert shows the launcher icon beside the text.
     */
    public ShowCustomToastActivity(Context context, int toastColor, String text, int gravity, int duration) {
        mContext = context;
        mToastColor = toastColor;
        mToastText = text;
        mGravity = gravity;
        mDuration = duration;
    }


    /**
     * A bundle given here is used as-is by onCreate, which only falls back to the intent extras
     * when mBundle is null.
     */
    public ShowCustomToastActivity(Context context, Bundle bundle, int duration) {
        mContext = context;
        mBundle = bundle;
        mDuration = duration;
    }

    public void showCustomAlert() {
        // Inflating with a null parent means the root's layout params are not applied; the view is
        // handed to the toast with setView.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.show_custom_toast_activity, null);
        Toast toast = new Toast(mContext);
        ImageView vImage = (ImageView) layout.findViewById(R.id.customToastImView);
        TextView tvText = (TextView) layout.findViewById(R.id.customToastTv);
        tvText.setTypeface(mTypeface);
        if (mToastImage == null) {
            vImage.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        } else {
            vImage.setImageBitmap(mToastImage);
        }
        // Two spaces are appended after the text; a null mToastText is shown as the word "null" by
        // string concatenation.
        tvText.setText(mToastText + "  ");
        toast.setView(layout);
        // 0 = center, 1 = bottom, 2 = top
        if (mGravity == Globals.GRAVITY_CENTER) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else if (mGravity == Globals.GRAVITY_BOTTOM) {
            toast.setGravity(Gravity.BOTTOM, 0, 0);
        } else if (mGravity == 2) {
            toast.setGravity(Gravity.TOP, 0, 0);
        }
        toast.setDuration(mDuration);
        toast.show();
    }


    public void showSnackAlert() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started by an intent, through the no-arg constructor: the contact comes as its extras.
        if (mBundle == null) {
            mBundle = getIntent().getExtras();
            mContext = this;
        }
        // Without a bundle, no content view is set and the cancel button gets no listener.
        if (mBundle != null) {
            setContentView(R.layout.show_custom_snack_activity);
            ImageView vImage = (ImageView) findViewById(R.id.customSnackImView);
            TextView tvText = (TextView) findViewById(R.id.customSnackTv);
            TextView btnSnackCancel = (TextView) findViewById(R.id.btnSnackCancel);
            btnSnackCancel.setOnClickListener(this);
            // When started by an intent, mToastImage is never set, so this branch shows the
            // launcher icon.
            if (mToastImage == null) {
                vImage.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
            } else {
                vImage.setImageBitmap(mToastImage);
            }
            // The second argument of getString is returned only when the key is absent from the
            // bundle.
            tvText.setText("Contact " + mBundle.getString("contactname", "-985") + " deleted");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSnackCancel:
                MainAdapter mainAdapter = new MainAdapter(null, mContext);
                String group = mBundle.getString("contactgroup", "-981");
                // Missing long keys come back as 0 from getLong, and missing string keys come back
                // as the given default strings.
                Contact contact = new Contact(mBundle.getLong("contactid"),
                        mBundle.getLong("contactlistid"),
                        mBundle.getString("contactphoto", "-984"),
                        mBundle.getString("contactname", "-985"),
                        mBundle.getString("contactphone", "-983"),
                        mBundle.getString("contactemail", "-982"),
                        group);
                // getInt returns 0 when "position" is absent.
                int position = mBundle.getInt("position");
                mainAdapter.addContactToContactsGroupList(contact, group);
                Intent intent = new Intent(ShowCustomToastActivity.this, GroupListActivity.class);
                // The intent built above carries no extras, so group and position reach
                // GroupListActivity only through this constructor call.
                new GroupListActivity(group, position);
                // With FLAG_ACTIVITY_NO_HISTORY the opened list is dropped from the back stack
                // once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
                break;
        }
    }
}
