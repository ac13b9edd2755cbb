/*
 * Shows a dialog for naming and adding a contacts group. Each OK tap fills one ContactsGroup with
 * a fresh id, the default group icon and the typed name, or a default name when the field is
 * blank. The group is added through MainAdapter only when no group of that name exists. Either way
 * GroupActivity is started, with "new_group_name" after an add or "new_group_name_exists"
 * otherwise, and OK does not itself close the dialog.
 */
package alrono.quickdial.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.Utils;

/**
 * Displays a simple dialog for creating a new group
 */
public class GroupDialogCreateNew extends DialogFragment implements View.OnClickListener {
    /**
     * Created once per dialog, so every OK tap overwrites the id and name on this same object.
     */
    private ContactsGroup mContactsGroup;
    private String mNewGroupName;
    /**
     * Default group icon, decoded once and given to every group created here.
     */
    private Bitmap mGroupBitmap;
    private EditText mEtEditName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_group_create_new, null);
        ImageView imageView = view.findViewById(R.id.ivNewGroupDialog);
        mEtEditName = view.findViewById(R.id.et_group_name);
        Button btnCancel = view.findViewById(R.id.btnNewGroupDialogCancel);
        Button btnOK = view.findViewById(R.id.btnNewGroupDialogOk);
        imageView.setOnClickListener(this);

        mGroupBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_contact_groups_filled_100);
        mContactsGroup = new ContactsGroup();

        builder.setView(view);

        // show() displays the dialog at once so Cancel can close this instance, which is also
        // returned.
        final AlertDialog dialog = builder.show();
        imageView.setOnClickListener(view1 -> {
        });

        // Places the cursor after any text already in the field.
        mEtEditName.setSelection(mEtEditName.getText().length());
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new id is drawn on every OK tap, including taps that end in the exists branch.
                long newId = Utils.getUniqueGuestID();
                mNewGroupName = mEtEditName.getText().toString();
                mContactsGroup.setGroupId(newId);
                mContactsGroup.setContactGroupPhoto(mGroupBitmap);
                // A blank name falls back to the default group name, and the existence check below
                // uses the name actually given to the group.
                if (mNewGroupName != null && !mNewGroupName.equalsIgnoreCase("")) {
                    mContactsGroup.setGroupName(mNewGroupName);
                } else {
                    mContactsGroup.setGroupName(getResources().getString(R.string.new_contacts_group_name));
                }

                MainAdapter mainAdapter = new MainAdapter(null,
                        getContext());

                // The check uses the name the group actually received. For example, a second blank
                // submission checks the default name again, finds it, and takes the exists branch.
                if (!mainAdapter.isGroupWithTheNameExists(mContactsGroup.getGroupName())) {
                    mainAdapter.addGroupToGroupsList(mContactsGroup);
                    // The typed name is cleared, and "new_group_name" carries the name the group
                    // was given.
                    mNewGroupName = "";
                    Intent i = new Intent();
                    i.putExtra("new_group_name", mNewGroupName);
                    Intent intent = new Intent(getActivity(),
                            GroupActivity.class);
                    // Carries the stored group name, which is the default name when the field was
                    // blank.
                    intent.putExtra("new_group_name", mContactsGroup.getGroupName());
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_in_right);
                } else {
                    Intent intent = new Intent(getActivity(),
                            GroupActivity.class);
                    // Tells GroupActivity the name was taken, and no group is added in this
                    // branch.
                    intent.putExtra("new_group_name_exists", mContactsGroup.getGroupName());
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_in_right);
                }
            }
        });
        // Asks the system to hide the soft keyboard, using the window token of the inflated view.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {

    }
}
