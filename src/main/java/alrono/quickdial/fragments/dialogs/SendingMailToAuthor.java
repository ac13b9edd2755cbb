/*
 * Shows a feedback form as a fragment. onCreateView inflates the layout, sets the action bar title
 * and icon, applies the background chosen from preferences, and pre-fills the recipient and
 * subject fields. The send button copies the subject and body into an ACTION_SEND intent and opens
 * a chooser. The cancel button hides the soft keyboard through hideKeyboard and then starts
 * SettingsActivity. onResume empties the body, so emailtext, which is assigned in onCreateView,
 * must be set before that runs.
 */
package alrono.quickdial.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Objects;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.SettingsActivity;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Utils;

/**
 * The type Sending mail to author.
 */
public class SendingMailToAuthor extends Fragment {
    /**
     * The container layout.
     */
    public LinearLayout mLinearLayout;
    /**
     * Message body, kept as a field so that both the send listener and onResume can reach it.
     */
    private EditText emailtext;
    private TextView subject;

    /**
     * New instance sending mail to author.
     *
     * @return the sending mail to author
     */
    public static SendingMailToAuthor newInstance() {
        // No arguments bundle is set, because all content comes from resources in onCreateView.
        return new SendingMailToAuthor();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mail_to_author, container, false);
        Utils.setListTitle(requireActivity(), getActivity().getResources().getString(R.string.feedback));

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // requireNonNull throws at once if the hosting activity has no support action bar, before
        // setIcon is reached.
        Objects.requireNonNull(actionBar).setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(R.mipmap.ab_send_wishes_filled_50);

        // This preferences reader is passed to Utils.getCustomBackground to pick the drawable for
        // the container.
        GetPreferences getPreferences = new GetPreferences(getActivity(), getResources());

        mLinearLayout = rootView.findViewById(R.id.container);
        Drawable backgroundImage = Utils.getCustomBackground(getResources(), getPreferences);
        mLinearLayout.setBackground(backgroundImage);

        Button sendBtn = rootView.findViewById(R.id.emailsendbutton);
        Button cancelBtn = rootView.findViewById(R.id.btnEmailSendCancel);
        TextView to = rootView.findViewById(R.id.emailaddress);
        to.setText(getResources().getString(R.string.email_to_developer));
        subject = rootView.findViewById(R.id.emailsubject);
        subject.setText(getResources().getString(R.string.app_name_feedback));
        emailtext = rootView.findViewById(R.id.emailtext);

        // The subject and body are read when the button is clicked, so any edits the user made to
        // either field are sent.
        sendBtn.setOnClickListener(v -> {
            //----send---------------
            Intent itSend = new Intent(android.content.Intent.ACTION_SEND);
            itSend.setType("plain/text");
            // EXTRA_EMAIL takes a String array of recipients, hence the one-element array.
            itSend.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            // Add the subject
            itSend.putExtra(android.content.Intent.EXTRA_SUBJECT, subject.getText().toString());
            // Add the message
            itSend.putExtra(android.content.Intent.EXTRA_TEXT, emailtext.getText().toString());
            // Send it
            startActivity(Intent.createChooser(itSend, "..."));
        });

        // The keyboard is hidden before SettingsActivity starts, using whichever view has focus in
        // the hosting activity.
        cancelBtn.setOnClickListener(v -> {
            hideKeyboard(requireActivity());
            Intent it = new Intent(getActivity(), SettingsActivity.class);
            startActivity(it);
        });

        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly.
        mgr.hideSoftInputFromWindow(sendBtn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_instruction, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.btn_skip_instaction);
        // clear() removes every item, including the ones inflated above, so this fragment adds
        // nothing to the options menu.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including a return from the share chooser, starts with an empty body, while
        // the subject keeps its text.
        emailtext.setText("");
    }

    /**
     * Hide keyboard.
     *
     * @param activity the activity
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flags of 0 hide the keyboard no matter how it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
