/*
 * Binds a group's contacts into tiles and sends each user action to one listener as a contact, a
 * flag constant from Globals and the bind-time position. Font sizes come from the preferences
 * once, in the constructor. Each bind sets the name, number and mail texts and decodes a photo
 * through getPicture. It also installs a tap listener, a long-press popup whose item ids are the
 * flags themselves, and call, SMS and mail buttons that are shown only when the matching field is
 * non-empty. The listener decides what each flag does; the adapter only reports it.
 */
package alrono.quickdial.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import alrono.quickdial.R;
import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

/**
 * Grid of the group's contacts, one list_item_main tile per contact. A tap sends 35 (call), the
 * call, SMS and mail buttons 30, 31 and 32, and a long press offers edit (37) and move (38).
 */
public class MainFragmentAdapter extends RecyclerView.Adapter<MainFragmentAdapter.ViewHolder> {

    /**
     * Backing list, used as given; positions in bind and getItemCount index straight into it.
     */
    private final List<Contact> mValues;
    private final Activity mActivity;
    private final Context mContext;
    private final OnListFragmentInteractionListener mListener;
    /**
     * Read once per adapter, so a change to the font preferences shows only in adapters created
     * afterwards.
     */
    private final int mFontSizeName;
    private final int mFontSizeNumber;

    public MainFragmentAdapter(List<Contact> items, Activity activity, Context context,
                               OnListFragmentInteractionListener listener, int flag) {
        mValues = items;
        mActivity = activity;
        mContext = context;
        mListener = listener;
        GetPreferences preferences = new GetPreferences(context, context.getResources());
        mFontSizeName = preferences.getFontSizeContactName();
        mFontSizeNumber = preferences.getFontSizeContactNumber();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // attaches the tile itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_main, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Contact contact = mValues.get(position);
        final String phone = contact.getContactPhoneNumber();
        final String mail = contact.getContactEmail();

        // The photo is decoded again on every bind, on the calling thread, because no bitmap is
        // kept between binds.
        holder.mPhoto.setImageBitmap(getPicture(contact));
        holder.mName.setText(contact.getContactName());
        holder.mSwipeName.setText(contact.getContactName());
        holder.mPhone.setText(phone);
        holder.mMail.setText(mail);
        // TextView.setTextSize(float) reads the value in sp units.
        holder.mName.setTextSize(mFontSizeName);
        holder.mPhone.setTextSize(mFontSizeNumber);
        holder.mMail.setTextSize(mFontSizeNumber);

        holder.mBase.setOnClickListener(v -> mListener.onListFragmentInteraction(contact, Globals.FLAG_MAIN_ITEM_CLICK, position));
        holder.mBase.setOnLongClickListener(v -> {
            PopupMenu popup = new PopupMenu(mActivity, v);
            popup.getMenu().add(0, Globals.FLAG_EDIT, 0, R.string.edit);
            popup.getMenu().add(0, Globals.FLAG_MOVE, 1, R.string.move);
            popup.setOnMenuItemClickListener(item -> {
                // The popup items were added with the flag constants as their ids, so the chosen
                // id is passed on unchanged as the flag.
                mListener.onListFragmentInteraction(contact, item.getItemId(), position);
                return true;
            });
            popup.show();
            // Returning true consumes the long press, so the tap listener does not also fire when
            // the finger lifts.
            return true;
        });

        // Both branches set the visibility because holders are recycled: a tile last bound to a
        // contact with a number would otherwise keep its buttons. INVISIBLE rather than GONE keeps
        // the buttons' space, so the tiles keep one layout.
        if (!phone.equalsIgnoreCase("")) {
            holder.mBtnCall.setBackgroundResource(R.mipmap.ic_call_filled_100);
            holder.mBtnSms.setBackgroundResource(R.mipmap.ic_sms_filled_100);
            holder.mBtnCall.setOnClickListener(v -> mListener.onListFragmentInteraction(contact, Globals.FLAG_PERMISSION_CALL, position));
            holder.mBtnSms.setOnClickListener(v -> mListener.onListFragmentInteraction(contact, Globals.FLAG_PERMISSION_SMS, position));
            holder.mBtnCall.setVisibility(View.VISIBLE);
            holder.mBtnSms.setVisibility(View.VISIBLE);
        } else {
            holder.mBtnCall.setVisibility(View.INVISIBLE);
            holder.mBtnSms.setVisibility(View.INVISIBLE);
        }

        if (!mail.equalsIgnoreCase("")) {
            holder.mBtnMail.setBackgroundResource(R.mipmap.ic_email_filled_100);
            holder.mBtnMail.setOnClickListener(v -> mListener.onListFragmentInteraction(contact, Globals.FLAG_PERMISSION_EMAIL, position));
            holder.mBtnMail.setVisibility(View.VISIBLE);
        } else {
            holder.mBtnMail.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The picture file stored under the contact id, else the photo as a URI or as Base64 text,
     * else the empty contact picture.
     */
    private Bitmap getPicture(Contact contact) {
        Bitmap bitmap = null;
        // The stored picture file takes precedence. If the file exists but cannot be decoded,
        // bitmap stays null and the empty picture is used, and the photo field is never tried.
        File file = Utils.getContactPictureRootFolderFileById(mContext, contact.getContactId());
        String photo = contact.getContactPhotoURL();
        if (file != null) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else if (photo != null && photo.contains("://")) {
            // try-with-resources closes the stream; any open or decode failure is printed and
            // falls through to the default picture.
            try (InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(photo))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (photo != null) {
            bitmap = Utils.convertToBitmap(photo);
        }
        // The fallback is decoded from resources on each call rather than cached.
        return bitmap != null ? bitmap
                : BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_empty_480);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface OnListFragmentInteractionListener {
        /**
         * flag is one of the Globals constants used above; position is the adapter position
         * captured when the tile was bound.
         */
        void onListFragmentInteraction(Contact item, int flag, int position);
    }

    /**
     * Looks up the tile's views once when the tile is inflated, so binding does no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout mBase;
        public final ImageView mPhoto;
        public final TextView mName;
        public final TextView mPhone;
        public final TextView mMail;
        public final TextView mSwipeName;
        public final Button mBtnCall;
        public final Button mBtnSms;
        public final Button mBtnMail;

        public ViewHolder(View view) {
            super(view);
            mBase = view.findViewById(R.id.mainContactFrgmBase);
            mPhoto = view.findViewById(R.id.mainContactPhoto);
            mName = view.findViewById(R.id.mainContactName);
            mPhone = view.findViewById(R.id.mainContactCallNum);
            mMail = view.findViewById(R.id.mainContactEmailAddress);
            mSwipeName = view.findViewById(R.id.mainSwipeName);
            mBtnCall = view.findViewById(R.id.btn_call);
            mBtnSms = view.findViewById(R.id.btn_sms);
            mBtnMail = view.findViewById(R.id.btn_mail);
        }
    }
}
