/*
 * Shows the group's photo and name and saves a rename only when the new name is non-empty, differs
 * ignoring case and is not already in use. A rename updates the group row, moves every contact
 * stored under the old name to the new one, and carries the name over in the current and default
 * group preferences. In every branch except the unchanged-name one, GroupActivity is started
 * again. For non-default groups a delete button passes the same arguments, plus the number of
 * contacts in the group, on to GroupDialogDelete.
 */
package alrono.quickdial.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Utils;

/**
 * Renames a group (its contacts and the group preferences follow the new name) or hands it on to
 * GroupDialogDelete. Arguments: groupid, groupname, groupphoto, groupdefault, gr_position.
 */
public class GroupDialogEdit extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the dialog was shown without its argument Bundle; each string
        // falls back to "" when its key is absent.
        final Bundle args = requireArguments();
        final long groupId = args.getLong("groupid");
        final String groupName = args.getString("groupname", "");
        final String groupPhoto = args.getString("groupphoto", "");
        final String groupDefault = args.getString("groupdefault", "");
        final MainAdapter mainAdapter = new MainAdapter(null, getContext());

        // The create-new layout is reused; a null root is allowed here because AlertDialog
        // supplies the parent.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_group_create_new, null);
        ImageView imageView = view.findViewById(R.id.ivNewGroupDialog);
        EditText etName = view.findViewById(R.id.et_group_name);
        Button btnCancel = view.findViewById(R.id.btnNewGroupDialogCancel);
        Button btnOK = view.findViewById(R.id.btnNewGroupDialogOk);
        imageView.setImageBitmap(Utils.convertToBitmap(groupPhoto));
        etName.setText(groupName);
        etName.setSelection(etName.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        // The default group is not deleted, so it gets no delete button.
        if (!mainAdapter.isGroupTheDefaultByID(groupId)) {
            builder.setNeutralButton(R.string.delete, (dialogInterface, id) -> {
                // Copying the Bundle passes every key on unchanged, so only contacts_in_the_group
                // has to be added.
                Bundle deleteArgs = new Bundle(args);
                deleteArgs.putInt("contacts_in_the_group", mainAdapter.getGroupListLength(getContext(), groupName));
                GroupDialogDelete groupDialogDelete = new GroupDialogDelete();
                groupDialogDelete.setArguments(deleteArgs);
                groupDialogDelete.show(getParentFragmentManager(), "");
            });
        }
        final AlertDialog dialog = builder.create();
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnOK.setOnClickListener(v -> {
            String newName = etName.getText().toString();
            Intent intent = new Intent(getActivity(), GroupActivity.class);
            // A case-only change such as "work" to "Work" counts as unchanged, so the dialog just
            // closes.
            if (newName.equalsIgnoreCase(groupName) || newName.equals("")) {
                dialog.dismiss();
                return;
            }
            // A name clash saves nothing; GroupActivity gets the clashing name under
            // new_group_name_exists instead.
            if (mainAdapter.isGroupWithTheNameExists(newName)) {
                intent.putExtra("new_group_name_exists", newName);
            } else {
                mainAdapter.editGroup(new ContactsGroup(groupId, newName, Utils.convertToBitmap(groupPhoto), groupDefault));
                // The contacts are looked up by the old name after the group row is renamed; this
                // works because each contact still stores the old name until it is rewritten here.
                for (Contact contact : mainAdapter.getContactsListOfTheGroup(getContext(), groupName)) {
                    contact.setContactsGroup(newName);
                    mainAdapter.editContact(contact);
                }
                GetPreferences preferences = new GetPreferences(requireContext(), getResources());
                // The preferences hold group names, not ids, so they would point at a name that no
                // longer exists unless they are updated.
                if (preferences.getCurrentGroupName().equals(groupName)) {
                    preferences.setCurrentGroupName(newName);
                }
                if (preferences.getDefaultGroupName().equals(groupName)) {
                    preferences.setAsDefaultGroupName(newName);
                }
            }
            startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_in_right);
        });
        return dialog;
    }
}
