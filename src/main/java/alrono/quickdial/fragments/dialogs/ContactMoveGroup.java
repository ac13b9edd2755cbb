/*
 * Shows a dialog that moves or copies one contact into another group. onCreateDialog reads the
 * contact's fields and the group names from the fragment arguments. It removes the contact's
 * current group and the all-contacts entry from that list and shows the rest as SimpleArrayAdapter
 * rows. Tapping a row stores that group in mNewGroup, and the radio buttons set mRbSelected
 * through onClick; the OK handler reads both fields. After a move or copy, the chosen group is
 * saved as the current group and GroupListActivity is started for it.
 */
package alrono.quickdial.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

/**
 * The fragment must be shown with arguments, because getArguments() is used without a null check
 * and a missing bundle would throw in onCreateDialog.
 */
public class ContactMoveGroup extends DialogFragment implements View.OnClickListener {
    public ListView mLvGroupContacts;
    /**
     * Set only in the one-entry branch below, from the adapter's default group name.
     */
    public String mDefaultGroup;
    /**
     * Holds -1 for no mode, or Globals.CONTACT_MOVE_TO_GROUP or CONTACT_COPY_TO_GROUP. The OK
     * handlers compare it against these two constants to choose the action.
     */
    int mRbSelected = -1;
    private Context mContext;
    private MainAdapter mMainAdapter;
    /**
     * mNewGroup stays null until a list row is tapped, because only SimpleArrayAdapter's row
     * listener assigns it. Both OK handlers return early while it is null.
     */
    private String mNewGroup, mDefault;
    private GetPreferences mGetPreferences;

    public ContactMoveGroup() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_contact_move_group,
                null);
        builder.setView(view);
        // show() builds and displays the dialog at once, so the OK and Cancel handlers can close
        // this same instance through mDialog, which is also what the method returns.
        AlertDialog mDialog = builder.show();
        mDialog.show();
        mLvGroupContacts = (ListView) view.findViewById(R.id.lvMoveGroup);
        Button btnCancel = view.findViewById(R.id.btnDialogCopyMoveCancel);
        Button btnOK = view.findViewById(R.id.btnDialogCopyMoveOk);
        mContext = getContext();
        mGetPreferences = new GetPreferences(getActivity(), getResources());
        // This adapter is built without a list and is used only for its data operations: edit,
        // add, duplicate check and default group name.
        mMainAdapter = new MainAdapter(null, mContext);
        RadioButton rbMove = view.findViewById(R.id.rbMove);
        rbMove.setOnClickListener(this);
        RadioButton rbCopy = view.findViewById(R.id.rbCopy);
        rbCopy.setOnClickListener(this);
        // Checking the button from code does not fire its click listener, so mRbSelected is set by
        // hand to match the preselected Move mode.
        rbMove.setChecked(true);
        mRbSelected = Globals.CONTACT_MOVE_TO_GROUP;
        final Bundle bundle = getArguments();
        final Contact contact = new Contact();
        // Missing long keys read as 0, and a missing photo reads as null; the copy branches handle
        // a null photo.
        final long contact_id = bundle.getLong("contactid");
        final long contact_list_id = bundle.getLong("contactlistid");
        final String contactName;
        final String contactPhoto = bundle.getString(
                "contactphoto",
                null
        );
        final String contactPhone;
        final String contactEmail;
        final String contactGroup;
        // Missing text keys fall back to resource defaults. The group falls back to the default
        // group name from preferences, so the removal below still drops a sensible entry.
        contactName = bundle.getString("contactname",
                requireActivity().getResources().getString(R.string.default_name));
        contactPhone = bundle.getString("contactphone",
                requireActivity().getResources().getString(R.string.default_phone));
        contactEmail = bundle.getString("contactemail",
                requireActivity().getResources().getString(R.string.default_mail));
        contactGroup = bundle.getString("contactgroup", new GetPreferences(mContext, getResources()).getDefaultGroupName());
        final int position = bundle.getInt("position");
        TextView header = view.findViewById(R.id.tvCopyMoveHeader);
        header.setText(contactName);
        // "group_list" must be present because its size is read directly. The removals below
        // change this list before it is handed to the adapter.
        ArrayList<String> mGroupsList = bundle.getStringArrayList("group_list");
        // A one-entry list is handled without the duplicate check. Removing the current group can
        // leave it empty, in which case no row can be tapped, mNewGroup stays null and OK does
        // nothing.
        if (mGroupsList.size() == 1) {
            mDefaultGroup = mMainAdapter.getDefaultGroupName();
            // remove(Object) drops only the first equal entry and does nothing when the name is
            // absent.
            mGroupsList.remove(contactGroup);
            mGroupsList.remove(mContext.getResources().getString(R.string.all_contacts_list));
            ArrayAdapter<String>
                    adapter1 = new SimpleArrayAdapter(mContext, mGroupsList,
                    "");
            mLvGroupContacts.setAdapter(adapter1);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no group row tapped there is nowhere to move or copy to.
                    if (mNewGroup == null) return;
                    // The contact is rebuilt from the argument values on each OK tap, so a
                    // rejected earlier tap leaves nothing behind.
                    contact.setContactId(contact_id);
                    contact.setContactListId(contact_list_id);
                    contact.setContactPhotoURL(contactPhoto);
                    contact.setContactName(contactName);
                    contact.setContactPhoneNumber(contactPhone);
                    contact.setContactEmail(contactEmail);
                    contact.setContactsGroup(contactGroup);
                    // Move keeps the contact's id and only changes its group before saving it
                    // through editContact.
                    if (mRbSelected == Globals.CONTACT_MOVE_TO_GROUP) {
                        contact.setContactsGroup(mNewGroup);
                        mMainAdapter.editContact(contact);
                    } else if (mRbSelected == Globals.CONTACT_COPY_TO_GROUP) {
                        File contactImageFile = Utils.getContactPictureRootFolderFileById(mContext, contact_id);
                        String newImageName = contactImageFile != null ? contactImageFile.getName() : "";
                        long newID = Utils.getUniqueGuestID();
                        String[] contactImageFileName = contactPhoto != null ? contactPhoto.split("/") : new String[0];

                        // The copy gets a fresh id so it does not collide with the original. Its
                        // group field still holds the old group, and the target group is passed
                        // separately in the next call.
                        contact.setContactId(newID);


                        mMainAdapter.addContactToContactsGroupList(contact, mNewGroup);
                    }
                    // This runs after either action, and also when mRbSelected matches neither
                    // mode. It saves mNewGroup as the current group, closes the dialog and opens
                    // that group's list.
                    Bundle bundleGL = new Bundle();
                    bundleGL.putInt("group_list_activity_back", Globals.GROUPS_CONTACTS_LIST_BACK_UP);
                    bundleGL.putString("contactgroup", mNewGroup);
                    mGetPreferences.setCurrentGroupName(mNewGroup);
                    mDialog.dismiss();
                    Intent intent = new Intent(getActivity(), GroupListActivity.class);
                    intent.putExtras(bundleGL);
                    new GroupListActivity(mNewGroup, position);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the launched list out of the back stack once
                    // the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            });
        } else {
            // Same filtering as the one-entry branch, but OK here first checks whether the target
            // group already holds the contact.
            mGroupsList.remove(contactGroup);
            mGroupsList.remove(mContext.getResources().getString(R.string.all_contacts_list));
            ArrayAdapter<String>
                    adapter = new SimpleArrayAdapter(mContext, mGroupsList,
                    "");
            mLvGroupContacts.setAdapter(adapter);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no group row tapped there is nowhere to move or copy to.
                    if (mNewGroup == null) return;
                    contact.setContactId(contact_id);
                    contact.setContactListId(contact_list_id);
                    contact.setContactPhotoURL(contactPhoto);
                    contact.setContactName(contactName);
                    contact.setContactPhoneNumber(contactPhone);
                    contact.setContactEmail(contactEmail);
                    contact.setContactsGroup(contactGroup);

                    // A contact with the same phone number and name already in the target group
                    // leads to the error toast in the else branch. Nothing is stored, and the
                    // dialog stays open so another group can be picked.
                    if (!mMainAdapter.isContactInGroupByPhonenumberAndName(mContext, contactPhone, contactName, mNewGroup)) {
                        if (mRbSelected == Globals.CONTACT_MOVE_TO_GROUP) {
                            contact.setContactsGroup(mNewGroup);
                            mMainAdapter.editContact(contact);
                        } else if (mRbSelected == Globals.CONTACT_COPY_TO_GROUP) {
                            // The copy is a separate Contact with a new id and the target group.
                            // Its photo URL is set only after the picture file is copied, so with
                            // no pictures folder or no source file the copy has no photo.
                            Contact newContact = new Contact();
                            long newID = Utils.getUniqueGuestID();

                            newContact.setContactId(newID);
                            newContact.setContactListId(contact_list_id);
                            newContact.setContactName(contactName);
                            newContact.setContactPhoneNumber(contactPhone);
                            newContact.setContactEmail(contactEmail);
                            newContact.setContactsGroup(mNewGroup);

                            String rootPath = Utils.getRootFolderPath(mContext);
                            File contactsImagesFolder = new File(rootPath + File.separator + mContext.getResources().getString(
                                    R.string.contacts_pictures) + File.separator);
                            // The picture is copied only when the pictures folder exists; the
                            // contact is added either way.
                            if (contactsImagesFolder.exists()) {
                                File fileToCopyPath = Utils.getContactPictureRootFolderFileById(mContext, contact_id);
                                // The copied picture is named after the new id inside the pictures
                                // folder. For example, new id 42 gives the file "42" there.
                                File fileToCreatePath = new File(contactsImagesFolder, String.valueOf(newID));


                                if (fileToCopyPath != null) {
                                    try {
                                        Utils.copy(fileToCopyPath, fileToCreatePath);
                                        newContact.setContactPhotoURL(Uri.parse(fileToCreatePath.getAbsolutePath()).getPath());
                                    } catch (IOException e) {
                                        // A failed copy escapes the click handler as an unchecked
                                        // exception, so the copy is not added and no navigation
                                        // follows.
                                        throw new RuntimeException(e);
                                    }
                                }
                            }

                            mMainAdapter.addContactToContactsGroupList(newContact, mNewGroup);

                        }
                        // The success toast uses the name from the rebuilt contact, which matches
                        // the copy's name in both modes.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_rate_right_100);
                        Utils.showCustomToast(mContext, bitmap,
                                contact.getContactName() + "\n" + getResources().getString(R.string.has_added), Globals.GRAVITY_CENTER, 0);
                        Bundle bundleGL = new Bundle();
                        bundleGL.putInt("group_list_activity_back", Globals.GROUPS_CONTACTS_LIST_BACK_UP);
                        bundleGL.putString("contactgroup", mNewGroup);
                        mGetPreferences.setCurrentGroupName(mNewGroup);
                        mDialog.dismiss();
                        Intent intent = new Intent(getActivity(), GroupListActivity.class);
                        intent.putExtras(bundleGL);
                        new GroupListActivity(mNewGroup, position);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_error_filled_100);
                        Utils.showCustomToast(mContext, bitmap,
                                contact.getContactName() + "\n" + getResources().getString(R.string.exists_already_in) + " " + mNewGroup, Globals.GRAVITY_CENTER, 1);
                    }
                }
            });
        }
        // Cancel only closes the dialog, and no contact or preference is changed.
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        return mDialog;
    }

    private void backToGroups() {
        onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Shared click handler of the two radio buttons; the cast assumes only RadioButtons register
     * it. Tapping rbCopy while it is checked sets CONTACT_COPY_TO_GROUP. Any other view id resets
     * the mode to -1, which makes both OK branches skip the action.
     */
    @Override
    public void onClick(View v) {
        boolean isChecked = ((RadioButton) v).isChecked();
        switch (v.getId()) {
            case R.id.rbMove:
                if (isChecked)
                    mRbSelected = Globals.CONTACT_MOVE_TO_GROUP;
                break;
            case R.id.rbCopy:
                if (isChecked)
                    mRbSelected = Globals.CONTACT_COPY_TO_GROUP;
                break;
            default:
                mRbSelected = -1;
                break;
        }
    }

    /**
     * Single-choice list of group names. selectedIndex is -1 until a row is tapped and then holds
     * the one checked row.
     */
    public class SimpleArrayAdapter extends ArrayAdapter<String>  {
        private final Context context;
        private final ArrayList<String> values;
        private final String selectedText;
        int selectedIndex = -1;

        public SimpleArrayAdapter(Context context, ArrayList<String> values, String selectedText) {
            super(context, R.layout.dialog_fragment_group_set_to_default_item, values);
            this.context = context;
            this.values = values;
            this.selectedText = selectedText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, so each row's checked state comes only from
            // selectedIndex.
            View rowView = inflater.inflate(R.layout.dialog_fragment_group_set_to_default_item, parent, false);
            CheckedTextView checkedTextView = rowView.findViewById(R.id.cTsetAsDef);
            checkedTextView.setText(values.get(position));
            // Tapping row 2 sets selectedIndex to 2 and refreshes the list so that only row 2
            // shows checked. It also hands that name to the fragment's mNewGroup for the OK
            // handler.
            checkedTextView.setOnClickListener(v -> {
                setSelectedIndex(position);
                notifyDataSetChanged();
                mNewGroup = values.get(position);
            });

            if (selectedIndex == position) {
                checkedTextView.setChecked(true);
            } else {
                checkedTextView.setChecked(false);
            }

            return rowView;
        }

        /**
         * Changes only the stored index; the caller must call notifyDataSetChanged for the rows to
         * redraw.
         */
        public void setSelectedIndex(int ind) {
            this.selectedIndex = ind;
        }
    }
}
