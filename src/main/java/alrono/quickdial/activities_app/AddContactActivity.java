/*
 * A form that adds one contact to a named group. The group name arrives in the "group_name" extra
 * and is shown as the action bar subtitle. Three text watchers copy each field's current text into
 * a field. The add button fills empty values with string resources, stores the contact through
 * MainAdapter, and opens GroupListActivity with the group name and a back code in its extras. The
 * background comes from stored preferences, and Back returns to GroupListActivity in a fresh task.
 */
package alrono.quickdial.activities_app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import alrono.quickdial.R;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

public class AddContactActivity extends AppCompatActivity {

    /**
     * Static, so the value outlives this activity instance; when the intent has no extras, the
     * group name from an earlier launch in the same process is kept.
     */
    static String mGroupName = "";
    private Context mContext;
    public LinearLayout mLinearLayoutBase;
    public EditText mEtContactName,mEtContactPhone,mEtContactMail;
    public Button mBtnAddContact;
    /**
     * Each stays null until the user types in its field; the add button handler replaces null or
     * empty values.
     */
    private String mContactName,mContactPhone,mContactEmail;
    private GetPreferences mGetPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            mGroupName = extras.getString("group_name");
        }

        Drawable d;
        // From API 23 the color is resolved against the activity theme; older versions use the
        // one-argument getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            d = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
        } else {
            d = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        // requireNonNull throws a NullPointerException right away if the theme provides no action
        // bar, rather than failing later.
        ActionBar actionbar = Objects.requireNonNull(getSupportActionBar());
        actionbar.setBackgroundDrawable(d);
        Objects.requireNonNull(getSupportActionBar()).setSubtitle(mGroupName);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Utils.setListTitle(AddContactActivity.this, " " + getResources().getString(R.string.add_contact));
        // The application context, not the activity, is what the add button hands to MainAdapter.
        mContext = getApplicationContext();
        mGetPreferences = new GetPreferences(AddContactActivity.this, getResources());
        mLinearLayoutBase = (LinearLayout) findViewById(R.id.llBase);
        mBtnAddContact = (Button) findViewById(R.id.btnAddContact);
        mEtContactName = (EditText) findViewById(R.id.etContactName);
        mEtContactPhone = (EditText) findViewById(R.id.etContactPhone);
        mEtContactMail = (EditText) findViewById(R.id.etContactMail);
        // onTextChanged rereads the whole field on every edit, so mContactName always holds the
        // latest text, including "" after the field is cleared; afterTextChanged sets the IME
        // action label to "Next".
        mEtContactName.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mContactName = mEtContactName.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                mEtContactName.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        mEtContactPhone.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mContactPhone = mEtContactPhone.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                mEtContactPhone.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        mEtContactMail.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mContactEmail = mEtContactMail.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                mEtContactMail.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        mBtnAddContact.setOnClickListener(v -> {
            MainAdapter mainAdapter = new MainAdapter(null, mContext);
            // Example: the user types only a phone number, so the name is "" or null and becomes
            // R.string.default_name, and the email likewise becomes R.string.default_mail.
            if(mContactName == null || mContactName.length() == 0){
                mContactName =  getResources().getString(R.string.default_name);
            }

            if(mContactPhone == null || mContactPhone.length() == 0){
                mContactPhone =  getResources().getString(R.string.default_phone);
            }

            if(mContactEmail == null || mContactEmail.length() == 0){
                mContactEmail =  getResources().getString(R.string.default_mail);
            }
            Contact contact =  new Contact(null, mContactName, mContactPhone, mContactEmail,mGroupName);
            // The contact is added under mGroupName, which is the same value passed to the Contact
            // constructor.
            mainAdapter.addContactToContactsGroupList(contact,mGroupName);
            Bundle bundle = new Bundle();
            // GroupListActivity receives Globals.GROUPS_CONTACTS_LIST_BACK_UP under
            // "group_list_activity_back" and the group under "contactgroup".
            bundle.putInt("group_list_activity_back",Globals.GROUPS_CONTACTS_LIST_BACK_UP);
            bundle.putString("contactgroup",mGroupName);
            Intent intent = new Intent(this, GroupListActivity.class);
            intent.putExtras(bundle);
            // FLAG_ACTIVITY_NO_HISTORY keeps the opened list out of the back stack once the user
            // navigates away from it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        });

        // It must run after mGetPreferences and mLinearLayoutBase are assigned, because it reads
        // both.
        SetCustomBackground();
    }

    private void SetCustomBackground(){

        // Utils builds the drawable from the stored preferences and the app resources, and it is
        // applied to the root layout.
        Drawable drawable = Utils.getCustomBackground(this.getResources(), mGetPreferences);
        mLinearLayoutBase.setBackground(drawable);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,GroupListActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
        // GroupListActivity starts as the new root; it gets no extras, so no group name is passed
        // back.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_in_right);
        finish();
    }
}
