/*
 * Binds a list of Contact objects into rows showing photo, name, phone number and email, using
 * font sizes read once from preferences when the adapter is built. On each bind the photo is
 * decoded from the contact's photo URI, through MediaStore before Android Pie and ImageDecoder
 * from Pie on, and the empty-contact picture is used when there is no path or reading fails. For
 * the fast-scroll bar, each row's section label is the first character of the contact's name.
 */
package alrono.quickdial.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.IOException;
import java.util.List;

import alrono.quickdial.R;
import alrono.quickdial.interfaces.RecyclerViewClickListener;
import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.GetPreferences;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * The caller's list is kept by reference, and positions index straight into it, so after
     * changing it the caller must notify the adapter.
     */
    private final List<Contact> mValues;

    private final Context mContext;

    /**
     * Read once in the constructor and passed to setTextSize, which treats them as sp; a
     * preference change only affects adapters created afterwards.
     */
    int mFontSizeContactName = 0;
    int mFontSizeContactNumber = 0;


    public ContactsAdapter(List<Contact> items, RecyclerViewClickListener listener, Context context) {
        mValues = items;

        mContext = context;

        // Save to private variable font sizes
        final Resources resources = context.getResources();
        GetPreferences getPreferences = new GetPreferences(context, resources);
        this.mFontSizeContactName = getPreferences.getFontSizeContactName();
        this.mFontSizeContactNumber = getPreferences.getFontSizeContactNumber();
    }

    @Override
    public ContactsAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_contacts_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactsAdapter.ViewHolder holder, final int position) {
        // Keeps the bound contact on the holder so it travels with the recycled row.
        holder.mItem = mValues.get(position);

        // Decoded on every bind, but used only when the contact has no photo path or its photo
        // cannot be read.
        Bitmap defaultPhoto = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_empty_480);
        // GET PHOTO PATH
        String path = mValues.get(position).getContactPhotoURL();

        // GET CONTENT RESOLVER
        ContentResolver resolver = mContext.getContentResolver();

        // On IOException the stack trace is printed and the empty-contact picture is shown, so a
        // recycled holder does not keep the previous contact's photo.
        if (path != null) {
            try {
                // Check Android API version
                final int apiVersion = Build.VERSION.SDK_INT;
                Bitmap photo;
                // If API is lower than Android PIE - use deprecated method
                if (apiVersion < Build.VERSION_CODES.P) {
                    photo = MediaStore.Images.Media.getBitmap(resolver, Uri.parse(path));
                    // If API is PIE or higher - use new method
                } else {
                    // Decodes the image at full size, synchronously during the bind.
                    ImageDecoder.Source source = ImageDecoder.createSource(resolver, Uri.parse(path));
                    photo = ImageDecoder.decodeBitmap(source);
                }
                holder.mPhoto.setImageBitmap(photo);
            } catch (IOException e) {
                e.printStackTrace();
                holder.mPhoto.setImageBitmap(defaultPhoto);
            }
        } else {
            holder.mPhoto.setImageBitmap(defaultPhoto);
        }

        // setTextSize receives the int widened to a float in sp, e.g. 16 gives 16sp.
        holder.mName.setText(mValues.get(position).getContactName());
        holder.mName.setTextSize(mFontSizeContactName);
        holder.mNumber.setText(mValues.get(position).getContactPhoneNumber());
        holder.mNumber.setTextSize(mFontSizeContactNumber);
        // The email line reuses the phone number's font size; there is no separate email size.
        holder.mMail.setText(mValues.get(position).getContactEmail());
        holder.mMail.setTextSize(mFontSizeContactNumber);


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    /**
     * Appends the contact id to Contacts.CONTENT_URI, e.g. id 42 gives that URI with /42 at the
     * end, and decodes whatever photo stream ContactsContract opens for it.
     */
    private Bitmap getImageBitmap(long id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        return BitmapFactory.decodeStream(ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri));
    }


    // Implementing method getSectionName to get only first Char of ContactName for section TAG
    @Override
    public String getSectionName(int position) {
        // Example: "Anna" gives "A". The label is case-sensitive, so "anna" forms its own "a"
        // section, and an empty name makes charAt(0) throw StringIndexOutOfBoundsException.
        return Character.toString(mValues.get(position).getContactName().charAt(0));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binds only set their content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mPhoto;
        @BindView(R.id.cntctName)
        public TextView mName;
        public final TextView mNumber;
        public final TextView mMail;
        public Contact mItem;

        public ViewHolder(final View view) {
            super(view);
            // ButterKnife fills the @BindView field mName; the findViewById below looks up the
            // same id, so mName ends up on the same TextView either way.
            ButterKnife.bind(this, view);
            mView = view;
            mPhoto = view.findViewById(R.id.cntctPhoto);
            mName = view.findViewById(R.id.cntctName);
            mNumber = view.findViewById(R.id.cntctPhone);
            mMail = view.findViewById(R.id.cntctMail);
        }
    }
}
