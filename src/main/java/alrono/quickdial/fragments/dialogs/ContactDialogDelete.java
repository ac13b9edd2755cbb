/*
 * Asks the user to confirm removing one contact from a group, showing the contact's photo and name
 * from the fragment arguments. Confirming removes the contact through MainAdapter and reopens
 * GroupListActivity with the contact's data under a backup flag. Cancelling reopens
 * GroupListActivity with only the group. In both cases the hosting activity is finished after the
 * new one starts, with a slide animation.
 */
package alrono.quickdial.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

public class ContactDialogDelete extends DialogFragment
{
    public Context mContext;
    public TextView mTvContactHeader;
    public ImageView mIvContact;
    public TextView mTvContactName;
    String iconName = "";
    private String mContactName;
    /**
     * The contact's position in its list, read from the arguments and passed back to
     * GroupListActivity by both buttons.
     */
    int mPosition;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // зaпускaeм диaлoг
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final FragmentActivity context = Objects.requireNonNull(getActivity());
        // Получаем раскладку
        LayoutInflater inflater = context.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_fragment_delete, null);

        mContext = getContext();

        mTvContactHeader = view.findViewById(R.id.tvHeaderDialogDelete);
        mIvContact = view.findViewById(R.id.iVDialogDelete);
        mTvContactName = view.findViewById(R.id.tvNameDialogDelete);

        mIvContact.setOnClickListener(mView ->
        {
        });

        Bundle args = getArguments();
        // The dialog must be created with an arguments bundle, because its keys are read directly
        // from it.
        final long contactId = args.getLong("contactid");

        mContactName = args.getString("contactname", "-985");
        final String mContactPhoto = args.getString("contactphoto", "-983");


        Bitmap mPictureBitmap;

        // When contactphoto is absent, getString returns the default given above and the bundled
        // placeholder icon is shown; otherwise the stored string is decoded into a bitmap.
        if (!mContactPhoto.equalsIgnoreCase("-983"))
        {
            mPictureBitmap = Utils.convertToBitmap(mContactPhoto);
            mIvContact.setImageBitmap(mPictureBitmap);
        }
        else
        {

            mPictureBitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.mipmap.ic_contact_empty_480);

            mIvContact.setImageBitmap(mPictureBitmap);
        }

        final String contactPhone = args.getString("contactphone", "-983");
        final String contactEmail = args.getString("contactemail", "-982");
        final String contactGroup = args.getString("contactgroup", "-981");

        mPosition = args.getInt("position");

        mTvContactHeader.setText(Objects.requireNonNull(getContext()).getResources().getString(R.string.del_contact));

        mTvContactName.setText(mContactName + " ?");


        builder.setTitle("").setView(view).setPositiveButton(R.string.ok, (dialog, which) ->
        {
            // MainAdapter is built here only to call removeContactFromTheGroup with the contact id
            // and its group.
            MainAdapter mainAdapter = new MainAdapter(null, getContext());
            mainAdapter.removeContactFromTheGroup(contactId, contactGroup);

            Bundle bundle = new Bundle();
            // The bundle carries every field of the removed contact, with contact_backup set, so
            // GroupListActivity receives the whole record. The photo is re-encoded from the bitmap
            // on screen, so a contact without a photo is sent the placeholder image.
            bundle.putInt("contact_backup", Globals.CONTACT_BACK_UP);
            bundle.putLong("contactid", contactId);
            bundle.putString("contactname", mContactName);
            bundle.putString("contactphoto", Utils.convertToBase64(mPictureBitmap));
            bundle.putString("contactphone", contactPhone);
            bundle.putString("contactemail", contactEmail);
            bundle.putString("contactgroup", contactGroup);
            bundle.putInt("position", mPosition);

            Intent intent = new Intent(getActivity(), GroupListActivity.class);
            intent.putExtras(bundle);
            new GroupListActivity(contactGroup, mPosition);
            startActivity(intent);
            // overridePendingTransition is called right after startActivity so that the slide
            // animation applies to this transition.
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right); //start animation
            requireActivity().finish();

        }).setNegativeButton(R.string.cancel, (dialog, which) ->
        {
            Bundle bundle = new Bundle();
            // Cancel sends only the back flag and the group, so GroupListActivity reopens that
            // group's list without any contact data.
            bundle.putInt("group_list_activity_back", Globals.GROUPS_CONTACTS_LIST_BACK_UP);
            bundle.putString("contactgroup", contactGroup);

            Intent intent = new Intent(getActivity(), GroupListActivity.class);
            intent.putExtras(bundle);
            new GroupListActivity(contactGroup, mPosition);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right); //start animation
            getActivity().finish();
        });


        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
    }
}
