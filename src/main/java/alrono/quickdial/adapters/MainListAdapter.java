/*
 * Binds contacts into the main list rows, filling the name, phone, email and a second name label
 * shown on swipe, and setting up per-row call, SMS and email buttons. Call and SMS buttons are
 * visible only when the phone number is non-empty, the email button only when the email is
 * non-empty. Each button, and a tap on the row body, calls the single listener with a Globals flag
 * and the row position, so the hosting fragment decides what to do. A helper method can also
 * download a bitmap from a URL over a blocking connection.
 */
package alrono.quickdial.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import alrono.quickdial.R;
import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;

public class MainListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final List<Contact> contactList;

    private final Context mContext;

    private GetPreferences mGetPreferences;
    private long mContactColor;
    /**
     * Called without a null check in each handler, so a null listener makes any tap throw
     * NullPointerException.
     */
    private final OnListFragmentInteractionListener mListFragmentInteraction;

    public MainListAdapter(final List<Contact> contactList
                            , final Context mContext
                            , final OnListFragmentInteractionListener mListFragmentInteraction){
        this.contactList = contactList;
        this.mContext = mContext;
        this.mListFragmentInteraction = mListFragmentInteraction;

        mGetPreferences = new GetPreferences(mContext, mContext.getResources());

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_main, parent, false);

        return new MainListItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // check Android API version, and if >= M - read the color with the current theme
        int defaultColor;
        // Resources.getColor with a Theme argument exists only from API 23 (Marshmallow); earlier
        // versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defaultColor = mContext.getResources().getColor(R.color.colorPrimaryDark2, mContext.getTheme());
        } else {
            defaultColor = mContext.getResources().getColor(R.color.colorPrimaryDark2);
        }

        final MainListItem mainListItem = (MainListItem)holder;

        // The name must be non-null, as the loop below calls length() on it.
        final String conctaktName = contactList.get(position).getContactName();
        mainListItem.tvName.setText(conctaktName);
        // GET ONLY FIRST TWO 'UPPER CASE' NAME CHARS
        String displChars = "";
        for (int i = 0; i < conctaktName.length(); i++) {
            if (Character.isUpperCase(conctaktName.charAt(i))) {
                if (displChars.length() < 2) {
                    displChars = displChars + conctaktName.charAt(i);
                }
            }
        }

        // ad set onClick listener for CONTACT ITEM - MAIN LAYOUT - EXCLUDING BUTTONS
        mainListItem.mContactBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Where is listener sets action 34 - EDIT ACTION
                mListFragmentInteraction.onListFragmentInteraction(contactList.get(position), Globals.FLAG_MAIN_LONG_ITEM_CLICK,  position );
            }
        });


        // Phone number and email must be non-null, since equalsIgnoreCase is called on them; only
        // an empty string counts as missing, so a number of " " still shows the buttons.
        final String finalContactPhoneNumber = contactList.get(position).getContactPhoneNumber();

        final String finalContactEmail = contactList.get(position).getContactEmail();

        mainListItem.tvPhone.setText(finalContactPhoneNumber);

        mainListItem.tvMail.setText(finalContactEmail);

        mainListItem.tvSwName.setText(conctaktName);


        // Executed only if the contact has a phone number
        if (!finalContactPhoneNumber.equalsIgnoreCase("")){
            // ad set onClick listener for CALL ACTION BUTTON -ACTION 30
            mainListItem.btnCall.setBackgroundResource(R.mipmap.ic_call_filled_100);
            // Uses the position captured at bind time, and passes the same contact to the listener
            // that the row shows.
            mainListItem.btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListFragmentInteraction.onListFragmentInteraction(contactList.get(position), Globals.FLAG_PERMISSION_CALL,  position );
                }
            });

            // ad set onClick listener for SMS ACTION BUTTON -ACTION 31
            mainListItem.btnSms.setBackgroundResource(R.mipmap.ic_sms_filled_100);
            mainListItem.btnSms.setOnClickListener(v ->
                    mListFragmentInteraction.onListFragmentInteraction(contactList.get(position), Globals.FLAG_PERMISSION_SMS, position));

            // Setting all available buttons
            mainListItem.btnCall.setVisibility(View.VISIBLE);
            mainListItem.btnSms.setVisibility(View.VISIBLE);
        } else {
            // Hiding call and sms buttons
            mainListItem.btnCall.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the buttons' layout space so the text does not shift between rows;
            // an invisible view receives no touches, so listeners left from an earlier bind cannot
            // fire.
            mainListItem.btnSms.setVisibility(View.INVISIBLE);
        }



        // Executed only if the contact has an email address
        if (!finalContactEmail.equalsIgnoreCase("")) {
            // ad set onClick listener for EMAIL ACTION BUTTON -ACTION 32
            mainListItem.btnMail.setBackgroundResource(R.mipmap.ic_email_filled_100);
            // Sends FLAG_PERMISSION_EMAIL, so the listener can handle the email action for this
            // contact.
            mainListItem.btnMail.setOnClickListener(v ->
                    mListFragmentInteraction.onListFragmentInteraction(contactList.get(position), Globals.FLAG_PERMISSION_EMAIL, position));
            mainListItem.btnMail.setVisibility(View.VISIBLE);
        } else {
            mainListItem.btnMail.setVisibility(View.INVISIBLE);
        }

    }

    /*
        Downloads a bitmap from the given URL
     */
    private Bitmap getImageBitmap(String url) {
        // Returns null when the connection or read throws IOException, or when BitmapFactory
        // cannot decode the data. The network read blocks, and Android throws
        // NetworkOnMainThreadException if it runs on the main thread, so it has to be called from
        // a background thread.
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            // Closing the buffered stream also closes the wrapped stream, so the second close has
            // nothing left to release.
            bis.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * Looks up the row's views once per holder; the constructor is private, so only this adapter
     * creates holders.
     */
    public static class MainListItem extends RecyclerView.ViewHolder {
        private final ImageView mPhoto;
        private final TextView tvName;
        private final TextView tvPhone;
        private final TextView tvMail;

        // TEXT VIEW FOR SHOW CONTACT NAM ONSWIPE
        private final TextView tvSwName;

        private final Button btnCall;
        private final Button btnSms;
        private final Button btnMail;
        private final LinearLayout mContactBase;





        private MainListItem(final View itemView) {
            super(itemView);

            mContactBase = itemView.findViewById(R.id.mainContactFrgmBase);
            mPhoto = itemView.findViewById(R.id.mainContactPhoto);
            tvName = itemView.findViewById(R.id.mainContactName);
            tvPhone = itemView.findViewById(R.id.mainContactCallNum);
            tvMail = itemView.findViewById(R.id.mainContactEmailAddress);
            tvSwName = itemView.findViewById(R.id.mainSwipeName);

            btnCall = itemView.findViewById(R.id.btn_call);
            btnSms = itemView.findViewById(R.id.btn_sms);
            btnMail = itemView.findViewById(R.id.btn_mail);
        }
    }


    public interface OnListFragmentInteractionListener {

        /**
         * item is the contact at pos when the row was bound, and act is the Globals flag for the
         * tapped button or the row body.
         */
        void onListFragmentInteraction(Contact item, int act, int pos);
    }

}
