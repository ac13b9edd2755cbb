/*
 * Shows a dialog offering ways to add a contact to a group, using the group name and a permission
 * flag taken from the fragment arguments. The manual option opens AddContactActivity and passes it
 * the group name. When the flag is true, a second button opens ContactActivity instead. Both paths
 * start the new activity in a cleared task and then finish the hosting activity.
 */
package alrono.quickdial.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.AddContactActivity;
import alrono.quickdial.activities_app.ContactActivity;

public class AddContactDialog extends DialogFragment implements android.view.View.OnClickListener
{
    /**
     * Because this field is static, every instance shares it. addContact sends whichever name the
     * latest onCreateDialog stored, which is null when the arguments had no group_name.
     */
    static String mGroupName = "";
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        // Получаем раскладку
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_add_contact, null);

        Bundle args = getArguments();


        // Without arguments, the dialog is built with neither the view nor any buttons.
        if(args != null)
        {
            mGroupName = args.getString("group_name");
            Boolean isPermission = args.getBoolean("isPermissions");

            // The neutral button for choosing from the phone's contacts is added only when
            // isPermissions is true; a missing key reads as false.
            if(isPermission)
            {
                builder.setTitle("").setView(view)
                        .setPositiveButton(R.string.add_contact_manually, (dialog, which) ->
                        {
                            addContact();
                        })
                        .setNeutralButton(R.string.add_contact_from_contacts, (dialog, which) ->
                        {
                            goToContactActivity();
                        });
            }
            else
            {
                builder.setTitle("").setView(view)
                        .setPositiveButton(R.string.add_contact_manually, (dialog, which) ->
                        {
                            addContact();
                        });
            }
        }

        return builder.create();
    }

    private void addContact()
    {
        Bundle bundle = new Bundle();
        bundle.putString("group_name", mGroupName);
        Intent intent = new Intent(getActivity(), AddContactActivity.class);
        intent.putExtras(bundle);
        new AddContactActivity();
        // NEW_TASK combined with CLEAR_TASK clears the existing task before AddContactActivity
        // starts, so pressing back does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }

    private void goToContactActivity()
    {
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }

    @Override
    public void onClick(View view)
    {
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
