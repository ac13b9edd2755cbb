/*
 * Offers the group names from the "group_list" argument, without the all-contacts entry, as a
 * single-choice list with the current default preselected. OK clears every default flag in the
 * database, marks the chosen group, stores its name in the preferences and reopens GroupActivity.
 */
package alrono.quickdial.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.GroupActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.utils.GetPreferences;

/**
 * Single-choice list of the group names ("group_list"); OK makes the chosen group the default one
 * in the database and in the preferences, then reopens GroupActivity.
 */
public class GroupDialogSetAsDefault extends DialogFragment {
    private String mChosenGroup;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The argument list is copied because remove would otherwise change the caller's list;
        // getStringArrayList returning null would throw here.
        ArrayList<String> groups = new ArrayList<>(requireArguments().getStringArrayList("group_list"));
        groups.remove(getString(R.string.all_contacts_list));
        GetPreferences preferences = new GetPreferences(requireContext(), getResources());
        mChosenGroup = preferences.getDefaultGroupName();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                R.layout.dialog_fragment_group_set_to_default_item, R.id.cTsetAsDef, groups);
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(adapter, groups.indexOf(mChosenGroup),
                        (dialogInterface, which) -> mChosenGroup = groups.get(which))
                .setPositiveButton(R.string.ok, (dialogInterface, id) -> {
                    MainAdapter mainAdapter = new MainAdapter(null, getContext());
                    // Clearing first leaves exactly one group flagged as the default.
                    mainAdapter.resetGroupDefaultStatus();
                    mainAdapter.setGroupAsTheDefaultByName(mChosenGroup);
                    preferences.setAsDefaultGroupName(mChosenGroup);
                    startActivity(new Intent(getActivity(), GroupActivity.class));
                    requireActivity().overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_in_right);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
