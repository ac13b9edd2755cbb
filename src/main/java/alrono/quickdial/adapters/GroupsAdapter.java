/*
 * Binds a list of ContactsGroup objects into rows with a group icon, the group name in the font
 * size from preferences, and a favourite mark on the default group. Taps and long presses are
 * passed to the listener with a Globals flag and the row position, which lets the caller tell a
 * plain click from an edit request. The font size is parsed from a string preference once, in the
 * constructor.
 */
package alrono.quickdial.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import alrono.quickdial.R;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {

    private final List<ContactsGroup> mValues;
    /**
     * May be null; both click handlers check it before calling, so a null listener only disables
     * the callbacks.
     */
    private final OnContactGroupsListFragmentInteractionListener mListener;
    private final Context mContext;

    int mFontSizeGroupName = 0;

    public GroupsAdapter(List<ContactsGroup> items, OnContactGroupsListFragmentInteractionListener listener, Context context) {
        mValues = items;
        mListener = listener;
        mContext = context;
        final Resources resources = context.getResources();
        // The preference is a string, e.g. "18" becomes 18 and is later used as 18sp; a
        // non-numeric value makes Integer.parseInt throw NumberFormatException while the adapter
        // is being built.
        mFontSizeGroupName = Integer.parseInt(new GetPreferences(context, resources).getFontSizeGroupName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_group_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ContextCompat.getColor(mContext, R.color.colorAccent);
        // Captured by both click handlers together with the bind-time position, so a callback
        // reports the position the row had when it was last bound.
        final ContactsGroup cg = mValues.get(position);

        if (cg.getContactGroupPhoto() == null) {
            final Bitmap defaultPhoto = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100);
            holder.mPhoto.setImageBitmap(defaultPhoto);
        } else {
            final Bitmap photo = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100);
            holder.mPhoto.setImageBitmap(photo);
        }

        holder.mName.setText(cg.getGroupName());
        holder.mName.setTextSize(mFontSizeGroupName);

        // isContactGroupDefault returns text that is compared case-insensitively, so "Default" and
        // "DEFAULT" also count; a null value would throw NullPointerException here.
        if (cg.isContactGroupDefault().equalsIgnoreCase("default")) {
            holder.mTvIsDefault.setBackgroundResource(R.mipmap.ic_favorite_100);
        } else {
            // Resource 0 clears the background, so a recycled row that showed the favourite mark
            // loses it for a non-default group.
            holder.mTvIsDefault.setBackgroundResource(0);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Where is listener sets action 35 - USUAL CLICK
                if (null != mListener) {
                    // A plain tap reports FLAG_MAIN_ITEM_CLICK, which the listener treats as
                    // opening the group.
                    mListener.onContactGroupsListFragmentInteraction(cg, Globals.FLAG_MAIN_ITEM_CLICK, position);
                }
            }
        });

        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Where is listener sets action 34 - EDIT ACTION
                if(null != mListener) {
                    mListener.onContactGroupsListFragmentInteraction(cg, Globals.FLAG_MAIN_LONG_ITEM_CLICK,  position );
                }
                // Returning true consumes the long press, so the plain click handler does not also
                // fire when the finger lifts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * act carries one of the Globals flags set by the click handlers, and pos is the adapter
     * position captured at bind time.
     */
    public interface OnContactGroupsListFragmentInteractionListener {
        void onContactGroupsListFragmentInteraction(ContactsGroup group, int act, int pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mPhoto;
        public final TextView mName;
        public final TextView mTvIsDefault;
        public ContactsGroup mItem;
        public final LinearLayout mGroupBase;

        public ViewHolder(final View view) {
            super(view);
            mView = view;
            mGroupBase = view.findViewById(R.id.llGroupItemBase);
            mPhoto = view.findViewById(R.id.groupPhoto);
            mName = view.findViewById(R.id.groupName);
            mTvIsDefault = view.findViewById(R.id.groupIsDefault);
        }

    }
}
