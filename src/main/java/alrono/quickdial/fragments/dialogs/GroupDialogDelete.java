/*
 * Asks the user to confirm deleting a group and does the deletion. The group's id, name, photo,
 * default flag, list position and contact count come from the arguments, and the count chooses the
 * dialog wording. OK records the group's contacts in Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP,
 * removes each from the group, deletes the group, then starts GroupActivity with the group's
 * details and a GROUP_BACK_UP marker. Cancel starts GroupActivity with no extras.
 */
package alrono.quickdial.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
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

import alrono.quickdial.R;
import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

/**
 * Displays a simple dialog deleting the specified group
 */
public class GroupDialogDelete extends DialogFragment {
    /**
     * List position taken from "gr_position" and passed back to GroupActivity on both buttons.
     */
    int mPosition;
    /**
     * Chooses the wording: 0 names the group only in the question, and a positive count names it
     * in the header and states the count in the question. A negative count leaves both texts
     * empty.
     */
    int mContactsCountInGroup;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_fragment_delete, null);
        TextView headerText = view.findViewById(R.id.tvHeaderDialogDelete);
        ImageView imageView = view.findViewById(R.id.iVDialogDelete);
        TextView tVSecondHeader = view.findViewById(R.id.tvNameDialogDelete);
        Bitmap groupBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_contact_groups_filled_100);
        ContactsGroup contactsGroup;
        contactsGroup = new ContactsGroup();
        imageView.setOnClickListener(view1 -> {
        });
        Bundle mBundle = getArguments();
        final long groupId = mBundle.getLong("groupid");
        // Missing keys fall back to fixed placeholder strings, which are carried unchanged into
        // the bundle built on OK.
        final String groupName = mBundle.getString("groupname",
                "-987");
        final String groupPhoto = mBundle.getString("groupphoto",
                "-986");
        String groupDefault = mBundle.getString("groupdefault",
                "-985");
        mPosition = mBundle.getInt("gr_position");
        mContactsCountInGroup = mBundle.getInt("contacts_in_the_group");
        StringBuilder header = new StringBuilder();
        if (mContactsCountInGroup == 0) {
            header.append(requireContext().getResources().getString(R.string.del_contacts_group));
        } else if (mContactsCountInGroup > 0) {
            header.append(requireContext().getResources().getString(R.string.del_contacts_group));
            header.append("\n");
            header.append(groupName);

        }
        StringBuilder question = new StringBuilder();
        if (mContactsCountInGroup == 0) {
            question.append(groupName);
            question.append(" ?");
        } else if (mContactsCountInGroup > 0) {
            question.append(requireContext().getResources().getString(R.string.and));
            question.append(" ");
            question.append(mContactsCountInGroup);
            question.append(" ");
            question.append(requireContext().getResources().getString(R.string.your_contacts));
            question.append(" ?");
        }
        // The photo string from the arguments is turned into the image through
        // Utils.convertToBitmap.
        imageView.setImageBitmap(Utils.convertToBitmap(groupPhoto));
        headerText.setText(header.toString());
        tVSecondHeader.setText(question.toString());
        builder.setTitle("")
                .setView(view)
                .setPositiveButton(R.string.ok, (dialogInterface, id) -> {
                    MainAdapter mainAdapter = new MainAdapter(
                            null,
                            getContext());
                    // The members are read before the removals below, so this static list holds
                    // the group's contacts as they were before the delete.
                    Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP = mainAdapter.getContactsListOfTheGroup(
                            getContext(),
                            groupName);
                    for (Contact contact : Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP) {
                        long contactId = contact.getContactId();
                        // Each contact leaves the group by id. The group itself is deleted by id
                        // only after its memberships are cleared.
                        mainAdapter.removeContactFromTheGroup(contactId,
                                groupName);
                    }
                    mainAdapter.deleteGroupFromGroupsList(groupId);

                    // Repeats every value read from the arguments, plus the GROUP_BACK_UP marker,
                    // for GroupActivity.
                    final Bundle mBundle1 = new Bundle();
                    mBundle1.putInt("group_backup",
                            Globals.GROUP_BACK_UP);
                    mBundle1.putLong("groupid",
                            groupId);
                    mBundle1.putString("groupname",
                            groupName);
                    mBundle1.putString("groupphoto",
                            groupPhoto);
                    mBundle1.putString("groupdefault",
                            groupDefault);
                    mBundle1.putInt("gr_position",
                            mPosition);

                    Intent intent = new Intent(getActivity(),
                            GroupActivity.class);
                    intent.putExtras(mBundle1);
                    GroupActivity groupActivity = new GroupActivity(
                            mPosition);
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_in_right);

                })
                .setNegativeButton(R.string.cancel, (dialogInterface, id) -> {
                    Intent intent = new Intent(getActivity(),
                            GroupActivity.class);
                    GroupActivity groupActivity = new GroupActivity(
                            mPosition);
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_in_right);
                });
        // create() rather than show(), so the DialogFragment itself displays the dialog.
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
