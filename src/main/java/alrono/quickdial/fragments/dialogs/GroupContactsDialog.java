/*
 * Shows a read-only dialog titled with a group name and listing the names that MainAdapter's
 * getGroupNameList returns for that group. The group name comes from the "group_name" argument,
 * and the result is shown in a plain one-line-per-item list.
 */
package alrono.quickdial.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import alrono.quickdial.R;
import alrono.quickdial.adapters.MainAdapter;

/**
 * Displays a simple dialog with a list of contacts in a group
 */
public class GroupContactsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_groupcontacts, null);
        TextView tvGroupName = view.findViewById(R.id.tvGroupContacts);
        ListView listView = view.findViewById(R.id.lvGroupcontacts);
        Context context = getContext();
        String groupName;
        MainAdapter mainAdapter = new MainAdapter(null,
                context);
        Bundle bundle = getArguments();
        // A missing key falls back to a fixed placeholder string. That string is then both the
        // title and the lookup key.
        groupName = bundle.getString("group_name", "-987");
        tvGroupName.setText(groupName);
        ArrayList<String> groupNameList = mainAdapter.getGroupNameList(context,
                groupName);
        // An empty result is replaced by one message row so the list is not blank; that row is
        // plain text like the others.
        if (groupNameList.size() == 0) {
            groupNameList.add(getResources().getString(R.string.no_contacts_in_group));
        }
        final ArrayAdapter<String>
                adapter = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_list_item_1,
                groupNameList);
        listView.setAdapter(adapter);
        builder.setView(view);
        // Asks the system to hide the soft keyboard, using the window token of the inflated view.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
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
