/*
 * Shows a multi-choice list of one contact's phone numbers, split from the "contact_phones"
 * argument, and adds each checked number to the target group as its own contact. OK checks every
 * selected number with isContactInGroupByPhonenumberAndName, shows an error toast for a duplicate,
 * and otherwise adds the contact and starts ContactActivity. Cancel, back-cancellation and plain
 * dismissal all lead to ContactActivity too. mListStarted keeps onDismiss from starting it again
 * after another path already has.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.List;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.ContactActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

public class ContactDialogPhoneNumberOptions extends DialogFragment {
    private Context mContext;
    private MainAdapter mMainAdapter;
    private long mContactListID;
    // Set once OK, Cancel or onCancel has started ContactActivity, so onDismiss does not start it
    // again.
    private boolean mListStarted;
    String mContactGroup = "";
    String mIconName = "";
    Bitmap mBitmap;
    int mPosition;
    boolean[] checkedPhones;
    ListView mLvContactPhones;
    private String mContactName,
            mContactPhoto,
            mContactEmail;


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View myView = inflater.inflate(R.layout.dialog_fragment_contact_phone_number_options, null);

        mLvContactPhones = myView.findViewById(R.id.lvCntctPhnNmbrOptns);
        /**definition of mMainAdapter class*/
        mContext = getContext();
        mMainAdapter = new MainAdapter(null, mContext);

        Bundle bundle = getArguments();

        mContactListID = bundle.getLong("contactlistid");
        // Missing keys fall back to fixed marker strings rather than null.
        mContactName = bundle.getString("contactname", "-984");
        mContactPhoto = bundle.getString("contactphoto", null);
        if (mContactPhoto != null)
            mBitmap = Utils.convertToBitmap(mContactPhoto);
        mContactEmail = bundle.getString("contactemail", "-981");

        mContactGroup = bundle.getString("contactgroup", "-980");

        // If the key is missing, the fallback string becomes a single list item after the split.
        String contact_phones = bundle.getString("contact_phones", "-979");
        mPosition = bundle.getInt("position");

        String[] contactPhones = new String[0];
        try {
            // A run of '|' and the spaces around it count as one separator, so "111 | 222||333"
            // gives three numbers.
            contactPhones = contact_phones.split("\\s*[|]+\\s*");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One flag per number, all starting unchecked; index j in checkedPhones, contactPhones and
        // phoneList refers to the same number.
        checkedPhones = new boolean[contactPhones.length];
        for (int i = 0; i < contactPhones.length; i++) {
            checkedPhones[i] = false;
        }

        // Arrays.asList wraps the same array, so phoneList.get(j) is contactPhones[j].
        final List<String> phoneList = Arrays.asList(contactPhones);

        TextView placeHolder = new TextView(getActivity());
        placeHolder.setHeight(300);
        builder.setView(placeHolder);

        // Records each toggle so the OK handler can see which numbers were chosen.
        builder.setMultiChoiceItems(contactPhones, checkedPhones, (dialogInterface, which, isChecked) -> {
            checkedPhones[which] = isChecked;
        });

        builder.setCancelable(false);
        // Each checked number is handled on its own. Each number that is added starts
        // ContactActivity once, so two new numbers start it twice. If nothing is added,
        // mListStarted stays false and onDismiss starts it instead.
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            for (int j = 0; j < checkedPhones.length; j++) {
                if (checkedPhones[j]) {
                    /**We check if contact already exists in target group*/
                    boolean contactInGroup = mMainAdapter.isContactInGroupByPhonenumberAndName(mContext, phoneList.get(j), mContactName, mContactGroup);
                    if (contactInGroup) {
                        Bitmap errorIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_error_filled_100);
                        Utils.showCustomToast(mContext, errorIcon, (mContactName + "\n" + getResources().getString(R.string.exists_in_current_group)), Globals.GRAVITY_CENTER, Toast.LENGTH_SHORT);
                    } else {
                        // Each added contact gets id 0, the chosen number, and the name, photo,
                        // email and group from the arguments.
                        mMainAdapter.addContactToContactsGroupList(new Contact(0, mContactListID, mContactPhoto,
                                mContactName,
                                phoneList.get(j),
                                mContactEmail,
                                mContactGroup), mContactGroup);

                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("position", mPosition);
                        bundle1.putString("contact_name", mContactName);
                        bundle1.putString("contact_group", mContactGroup);
                        Intent intent = new Intent(getActivity(), ContactActivity.class);
                        intent.putExtras(bundle1);
                        // Only the constructor runs here with the group, position and name; the
                        // shown activity comes from the Intent.
                        new ContactActivity(mContactGroup, mPosition, mContactName, mContext);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        mListStarted = true;
                    }
                }
            }
        });

        // Cancel starts ContactActivity with an empty name and no extras.
        builder.setNeutralButton(R.string.cancel, (dialog, which) -> {
            Intent intent = new Intent(getActivity(), ContactActivity.class);
            new ContactActivity(mContactGroup, mPosition, "", mContext);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            mListStarted = true;
        });

        builder.setTitle(requireActivity().getResources().getString(R.string.choose_client_phones) + "\n\n")
                .setView(myView);
        return builder.create();
    }

    /**
     * Appends the name's uppercase letters to mIconName until it holds two, so "John Smith" gives
     * "JS" and "ann lee" gives "". Calling it again adds nothing once two letters are held.
     */
    private void getContactIconName() {
        for (int i = 0; i < mContactName.length(); i++) {
            if (Character.isUpperCase(mContactName.charAt(i)) && mIconName.length() < 2)
                mIconName += mContactName.charAt(i);
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Only when OK added nothing: OK, Cancel and onCancel start ContactActivity themselves.
        if (!mListStarted) {
            Intent intent = new Intent(getActivity(), ContactActivity.class);
            new ContactActivity(mContactGroup, mPosition, "", mContext);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    /**
     * Cancellation runs before the dismissal that follows it, so setting the flag here keeps
     * onDismiss from starting ContactActivity a second time.
     */
    @Override
    public void onCancel(@NonNull final DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        new ContactActivity(mContactGroup, mPosition, "", mContext);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        mListStarted = true;
    }
}
