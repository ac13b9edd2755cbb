package alrono.quickdial.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.ContactActivity;
import alrono.quickdial.activities_app.SlideMainActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.adapters.MainFragmentAdapter;
import alrono.quickdial.fragments.dialogs.ContactMoveGroup;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.PermissionCodes;
import alrono.quickdial.utils.Utils;

/**
 * Main view
 */

public class SlideMainFragment extends Fragment
        implements View.OnTouchListener,
        View.OnClickListener,
        MainFragmentAdapter.OnListFragmentInteractionListener {

    // Adapter used to access the contacts database
    private MainAdapter mMainAdapter;
    public LinearLayout mLinearLayoutHead;
    // Set the background to slide main fragment
    public LinearLayout mLinearLayout;
    // RecyclerView contains the action buttons
    public RecyclerView mRecyclerView;
    // Spacing decoration of the contacts grid
    public SlideMainActivity.GridSpacingItemDecoration mGridSpacingItemDecoration;
    // Floating action button to add new contact to group
    private FloatingActionButton mFloatingActionButton;
    // Tip text shown next to the fab button
    private TextView mTVfab;
    // Frame around the fab tip text
    private FrameLayout mFabFrame;
    // Deleted contact kept for the Undo action
    private Contact mContactBU;
    // Used for empty contacts list in the group condition
    private LinearLayout mLLEmpty;
    // Text for empty contacts list in the group condition
    private TextView mTvEmpty;
    // Default shared preferences
    private SharedPreferences prefs;
    // Bottom navigation bar used for the Undo actions
    private BottomNavigationView mNavigation;
    // "Sort By A,B,C..." button
    private Button mBtnABC;
    // Whether the application has been started before
    boolean mIsPreviouslyStarted;
    // List of the contacts for every group which are appear in RecyclerView
    private ArrayList<Contact> mContactsGroupList;
    // Host activity
    private Activity mActivity;
    // Defines the context for the application
    Context mContext;
    int mIndex;
    // Number of contacts in a grid row
    private int mContactsInRow;
    // Scroll position in the contacts list
    public static int mPosition = -1;
    // Listener passed to the contacts list adapter
    private final MainFragmentAdapter.OnListFragmentInteractionListener mOnListFragmentInteraction = this;
    // Contact selected in the list
    private Contact mSelectedContact;
    // Contact being added
    Contact newContact;
    // Object to edit contact
    Contact _NewEditedContact;
    // Edit contact
    String _NewEditedContactName;
    String _NewEditedContactPhone;
    String _NewEditedContactEmail;
    String _NewEditedContactPhoto;
    // Image view object of adding contact
    ImageView ivAddContactDialog;
    // Image view object of editing contact
    ImageView _ivNewEditedContact;
    // Permission flag checked by the fab click handler
    boolean isPermissions = false;

    // The fragment argument representing the section number for a fragment.
    private static final String ARG_SECTION_NUMBER = "section_number";

    // Google Ad Network object
    public AdView mAdView;

    /**
     * The framework uses this constructor when it recreates the fragment. The listener is then
     * taken from the host activity in onCreateView.
     */
    public SlideMainFragment() {
    }

    /**
     * mPosition is static, so this sets the scroll position for every instance.
     */
    public SlideMainFragment(int position, OnSlideMainFragmentListener onSlideMainFragmentListener) {
        mPosition = position;
        mOnSlideMainFragmentListener = onSlideMainFragmentListener;
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static SlideMainFragment newInstance() {
        // The arguments bundle is empty, so onCreateView reads a null "title" from it.
        SlideMainFragment fragment = new SlideMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments
        Bundle args = getArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slide_main_fragent, container, false);
        initViews(rootView);

        // Requires arguments holding "title". A page made without the two-argument constructor
        // (recreated by the framework, or by newInstance) reports to its host activity instead.
        // The page loads its own group. The current group is the selected page's, which
        // SlideMainActivity stores, and the other methods read it through Utils.getCurrentGroup.
        final String groupTitle = getArguments().getString("title");
        if (mOnSlideMainFragmentListener == null && mActivity instanceof OnSlideMainFragmentListener) {
            mOnSlideMainFragmentListener = (OnSlideMainFragmentListener) mActivity;
        }
        mOnSlideMainFragmentListener.onSlideMainFragmentInteraction(groupTitle);

        mContactsGroupList = mMainAdapter.getContactsByGroupName(mContext, groupTitle);

        // Display size settings
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Posted so it runs after onCreateView has returned. Any failure here is dropped
            // without logging.
            try {
                // Find device display size
                int mDisplayWidth = Utils.getDisplayWidth(mActivity);
                // Set Display size
                getPreferences().setDisplayWidth(mDisplayWidth);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }, 0);

        // Custom background settings
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // Set the background of SlideMainFragment
                setCustomBackground();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }, 0);

        // Check up all necessary Application permissions
        checkPermissions();

        boolean isPermissions = false;
        // Any one flag set to 1 is enough. The flags are static and the shown code never resets
        // them to 0, so once set they hold for the process.
        if (PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS == 1 ||
                PermissionCodes.HAVE_PERMISSION_CODE_CAMERA == 1 ||
                PermissionCodes.HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE == 1 ||
                PermissionCodes.HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE == 1 ||
                PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE == 1 ||
                PermissionCodes.HAVE_PERMISSION_CODE_INTERNET == 1) {
            isPermissions = true;
        }

        if (isPermissions) {
            // This is used for the toast message.
            // Shows how to use the FAB button
            seconds = 3;

            // Show FAB button
            mFloatingActionButton.setVisibility(View.VISIBLE);

            // Use FAB to add new contact
            // This replaces the listener set in initViews. Once any permission flag is 1, FAB taps
            // go here and not to onClick.
            mFloatingActionButton.setOnClickListener((View view) -> {

                AlertDialog alert;
                AlertDialog.Builder builder;
                View layout_dialog = getLayoutInflater().inflate(R.layout.dialog_fragment_add_new_contact, null);
                builder = new AlertDialog.Builder(mContext);
                builder.setView(layout_dialog);
                alert = builder.create();
                alert.show();

                // Button "Add contact from list"
                Button mBtnAddFromListContacts = layout_dialog.findViewById(R.id.btnAddFromListContacts);
                // Button "Add contact manually"
                Button mBtnAddContactManually = layout_dialog.findViewById(R.id.btnAddContactManually);

                if (PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS == 1) {
                    // Show button "Add Contact from the List"
                    mBtnAddFromListContacts.setVisibility(View.VISIBLE);
                } else {
                    // Hide button "Add Contact from the List"
                    mBtnAddFromListContacts.setVisibility(View.GONE);
                }

                // Add new contact from the contacts list
                mBtnAddFromListContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commit and close the dialog
                        alert.dismiss();
                        // Launch add contact activity
                        goToContactActivity();
                    }
                });

                // Add new contact manually
                mBtnAddContactManually.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commit and close the dialog
                        alert.dismiss();
                        // Open the add contact dialog
                        addContact();
                    }
                });
            });

            mRecyclerView.setScrollbarFadingEnabled(true);

            // Sort list by A, B, ... sequence
            Globals.ABC = Globals.AZ;
            mBtnABC.setBackgroundResource(R.mipmap.ic_za_100);

            // Toggles Globals.ABC between 50 and 51 and reloads with the new order.
            mBtnABC.setOnClickListener((View view1) -> {
                if (Globals.ABC == Globals.AZ) {
                    Globals.ABC = Globals.ZA;
                    mBtnABC.setBackgroundResource(R.mipmap.ic_az_100);
                    setUp(Globals.ABC);
                } else if (Globals.ABC == Globals.ZA) {
                    Globals.ABC = Globals.AZ;
                    mBtnABC.setBackgroundResource(R.mipmap.ic_za_100);
                    setUp(Globals.ABC);
                }
            });

            // This runs before setUpBackupIntents. On first launch it makes the default group
            // current, and backup arguments can then override that choice.
            initDefaultGroup();

            navigationViewGone(0);

            // Also need to know which tab to open Undo set interface
            setUpBackupIntents();

            // Initialize contacts ListView
            setUpOnCreate();

        } else {
            checkPermissions();
        }

        // Posted with delay 0, so it runs after onCreateView returns and the views exist. The show
        // timer is posted before the close timer, and posts with equal delay run in posting order.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // Shows how to use the FAB button, add new contacts to list
                seconds = 1;
                showFabTextTip(1);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }, 0);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // Close the FAB button tip
                seconds = 3;
                closeFabTextTip(3);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }, 0);

        // Get Google Ad Network object identity
        mAdView = rootView.findViewById(R.id.adViewGroupListBanner);
        // Create Google network ad request
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // If there is the Internet connection
        if (Utils.isNetworkAvailable(mContext)) {
            // Show Google Ad Network advertisement
            mAdView.setVisibility(View.VISIBLE);
            // Load Google Ad Network advertisement
            mAdView.loadAd(adRequest);
        } else {
            // Set Google Ad Network visibility to GONE
            mAdView.setVisibility(View.GONE);
        }

        // This runs after the network check, so an empty group hides the ad even when online.
        if (mContactsGroupList.size() == 0) {
            // Set Google Ad Network visibility to GONE
            mAdView.setVisibility(View.GONE);
        }

        return rootView;
    }

    // Listener for showing up "Undo delete group" on click object
    private final NavigationBarView.OnItemSelectedListener mNavigationUndoContactsGroupMenuListener
            = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Only the Undo item acts. Tapping the text item does nothing.
            if (item.getItemId() == R.id.navigation_undo_btn) {
                // Undo deleting group of the contacts
                int contactsGroupListSize = Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.size();
                // Each backed-up contact is re-added to the current group, and its picture is
                // moved back from the backup folder.
                for (int i = 0; i < contactsGroupListSize; i++) {
                    // Insert to the database
                    mMainAdapter.addContactToContactsGroupList(
                            Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i),
                            Utils.getCurrentGroup(mContext));
                    // Insert contact picture file to the root folder by backup file link
                    Utils.addContactPictureFileToRootFolder(mContext, Utils.getContactPictureBackUpRootFolderFileById(
                            mContext, Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId()));
                    // Delete contact picture file from the backup root folder
                    Utils.deleteContactPictureFileFromBackupRootFolderByID(mContext,
                            Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.get(i).getContactId());
                }
                // Delete the backup root folder and hide the navigation bar
                Utils.deleteContactPictureBackUpRootFolder(mContext);
                navigationViewGone(0);
                // If there is Google Ad Network advertisement
                if (mAdView != null) {
                    // Create Google network ad request
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    // If there is the Internet connection
                    if (Utils.isNetworkAvailable(mContext)) {
                        // Show Google Ad Network advertisement
                        mAdView.setVisibility(View.VISIBLE);
                        // Load Google Ad Network advertisement
                        mAdView.loadAd(adRequest);
                    } else {
                        // Set Google Ad Network visibility to GONE
                        mAdView.setVisibility(View.GONE);
                    }
                }
                // Delete the backup root folder later
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The backup folder is deleted again after Globals.SPLASH_TIME_2 ms, in
                        // case it still exists then.
                        Utils.deleteContactPictureBackUpRootFolder(mContext);
                    }
                }, Globals.SPLASH_TIME_2);
                // Clear backup data array list
                Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP.clear();
                // Refresh Contacts by Group ListView
                setUpOnCreate();
            }
            // Returning false leaves the item unselected, so the bar never shows a selected state.
            return false;
        }
    };

    /**
     * Set up "Undo delete group" on click object
     */
    public void setNavigationUndoContactsGroupMenu(String mGroupTitle, Bitmap mIconBitmap) {

        // The menu is cleared first so repeated calls do not stack items.
        mNavigation.getMenu().clear();

        mNavigation.setOnItemSelectedListener(mNavigationUndoContactsGroupMenuListener);

        // getColor(int) is deprecated from API 23, so ContextCompat.getColor is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNavigation.setItemTextColor(
                    ColorStateList.valueOf(ContextCompat.getColor(mContext,
                            R.color.colorAccent)));
        } else {
            //noinspection deprecation
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }

        mNavigation.getMenu().add(Menu.NONE, R.id.navigation_undo_txt, Menu.NONE,
                mGroupTitle + " " + getResources().getString(R.string.contacts) + " " + getResources().getString(R.string.deleted))
                .setIcon(R.mipmap.ic_contact_groups_filled_100);
        // Order 1 puts Undo after the text item, which has order 0 (Menu.NONE).
        mNavigation.getMenu().add(Menu.NONE, R.id.navigation_undo_btn, 1,
                getResources().getString(R.string.undo))
                .setIcon(R.mipmap.ic_undo_100);

        mActivity.invalidateOptionsMenu();

    }

    /**
     * Opens the Adding Contact Dialog
     */
    private void goToContactActivity() {
        Intent intent = new Intent(mActivity, ContactActivity.class);
        new ContactActivity(Utils.getCurrentGroup(mContext));
        // CLEAR_TASK finishes the current task, so Back does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // Strings for work with new added contact
    String addContactName = "", addContactPhone = "", addContactEmail = "";
    Uri uri;
    String realPath;
    String[] realPathArr;
    boolean isValid = false;

    private void addContact() {
        AlertDialog alert;
        AlertDialog.Builder builder;

        View dialog_layout = getLayoutInflater().inflate(R.layout.add_contact, null);
        builder = new AlertDialog.Builder(mContext);
        builder.setView(dialog_layout);
        alert = builder.create();
        alert.show();

        // Image
        ivAddContactDialog = dialog_layout.findViewById(R.id.ivContactDialog);
        // Button
        Button mBtnAddContact = dialog_layout.findViewById(R.id.btnAddContact);
        Button mBtnAddContactCancel = dialog_layout.findViewById(R.id.btnAddContactCancel);
        // ET
        EditText mEtContactName = dialog_layout.findViewById(R.id.etContactName);
        EditText mEtContactPhone = dialog_layout.findViewById(R.id.etContactPhone);
        EditText mEtContactEmail = dialog_layout.findViewById(R.id.etContactMail);
        // A pick or text from an earlier, cancelled dialog must not carry over to this one.
        isValid = false;
        addContactName = addContactPhone = addContactEmail = "";

        // The id is taken when the dialog opens, so a cancelled dialog still uses one id.
        long mContactId = Utils.getUniqueGuestID();
        newContact = new Contact();
        newContact.setContactId(mContactId);

        ivAddContactDialog.setOnClickListener((View v) -> {
            openGallery();
        });

        mEtContactName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addContactName = mEtContactName.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtContactName.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        mEtContactPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addContactPhone = mEtContactPhone.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtContactPhone.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        mEtContactEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addContactEmail = mEtContactEmail.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEtContactEmail.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        // Cancel adding the contact to the contacts group
        mBtnAddContactCancel.setOnClickListener((View v) -> {
            alert.dismiss();
        });

        // Complete adding the contact to the contacts group
        mBtnAddContact.setOnClickListener((View v) -> {
            MainAdapter adapter = new MainAdapter(null, mContext);

            // Empty fields are stored as default resource strings. A saved contact never has an
            // empty name, phone or email.
            if (addContactName == null || addContactName.length() == 0)
                addContactName = getResources().getString(R.string.default_name);
            if (addContactPhone == null || addContactPhone.length() == 0) {
                addContactPhone = getResources().getString(R.string.default_phone);
            }
            if (addContactEmail == null || addContactEmail.length() == 0) {
                addContactEmail = getResources().getString(R.string.default_mail);
            }

            newContact.setContactName(addContactName);
            newContact.setContactPhoneNumber(addContactPhone);
            newContact.setContactEmail(addContactEmail);

            newContact.setContactsGroup(Utils.getCurrentGroup(mContext));
            if (isValid) {
                if (ivAddContactDialog != null) {
                    // Sets the Bitmap to null
                    ivAddContactDialog.setImageBitmap(null);
                    // Add contact picture file to root folder from the real source URI
                    if (realPathArr.length == 2) {
                        Utils.addContactPictureToRootFolderByUri(mContext, uri, newContact.getContactId());
                        // Add contact picture file to root folder from the real source path
                    } else if (realPathArr.length > 2) {
                        Utils.addContactPictureToRootFolderByRealSourcePath(mContext, realPath, newContact.getContactId());
                    }
                    // realPath may be a MIME type rather than a path. It stays the URL only when
                    // no copied file is found below.
                    newContact.setContactPhotoURL(realPath);

                    // Set contact's photo URL
                    File mContactPictureFile = Utils.
                            getContactPictureRootFolderFileById(mContext, newContact.getContactId());
                    if (mContactPictureFile != null) {
                        newContact.setContactPhotoURL(mContactPictureFile.getAbsolutePath());
                        setContactPicturePath(mContactPictureFile.getAbsolutePath());
                    }
                }
            } else {
                if (ivAddContactDialog != null) {
                    // Sets the Bitmap to null
                    ivAddContactDialog.setImageBitmap(null);
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                    ivAddContactDialog.setImageBitmap(bitmap);
                }
            }
            adapter.addContactToContactsGroupList(newContact, Utils.getCurrentGroup(mContext));

            //clear text
            mEtContactName.setText("");
            mEtContactPhone.setText("");
            mEtContactEmail.setText("");
            // Commit and close the dialog
            alert.dismiss();
            // Refresh Contacts by Group ListView
            setUp();
        });
    }

    /**
     * Opens the Edit Contact Dialog
     */
    private void editContact(final Contact mContact, int position) {
        // Cursor position in the RecyclerView list
        mPosition = position;
        AlertDialog alert;
        AlertDialog.Builder builder;

        try {
            LayoutInflater inflater = getLayoutInflater();
            Bitmap bitmap = null;
            View layout_dialog = inflater.inflate(R.layout.dialog_fragment_contact_edit, null);
            builder = new AlertDialog.Builder(mContext);
            builder.setView(layout_dialog);

            alert = builder.create();
            alert.show();
            _ivNewEditedContact = layout_dialog.findViewById(R.id.ivContactDialog);
            TextView mTvContactName = layout_dialog.findViewById(R.id.tvNameContactDialog);
            EditText _EtEditContactName = layout_dialog.findViewById(R.id.etEditContactName);
            EditText _EtEditContactPhone = layout_dialog.findViewById(R.id.etEditContactPhone);
            EditText _EtEditContactEmail = layout_dialog.findViewById(R.id.etEditContactMail);
            Button mBtnDialogEditContactCancel = layout_dialog.findViewById(R.id.btnDialogEditContactCancel);
            Button mBtnDialogEditContactDelete = layout_dialog.findViewById(R.id.btnDialogEditContactDelete);
            Button mBtnDialogEditContactEdit = layout_dialog.findViewById(R.id.btnDialogEditContactEdit);

            // This replaces the fragment-wide adapter, which the Edit button later uses.
            mMainAdapter = new MainAdapter(null, mContext);
            // A pick made for an earlier contact must not carry over to this one.
            isValid = false;
            _NewEditedContact = new Contact();
            // Added to find edited  _NewEditedContact
            _NewEditedContact.setContactId(mContact.getContactId());
            _NewEditedContact.setContactListId(mContact.getContactListId());
            _NewEditedContact.setContactPhotoURL(mContact.getContactPhotoURL());
            _NewEditedContact.setContactName(mContact.getContactName());
            _NewEditedContact.setContactPhoneNumber(mContact.getContactPhoneNumber());
            _NewEditedContact.setContactEmail(mContact.getContactEmail());
            _NewEditedContact.setContactsGroup(mContact.getContactsGroup());


            mTvContactName.setText(mContact.getContactName());
            // If user set up a picture for a contact...
            _NewEditedContactPhoto = mContact.getContactPhotoURL();
            if (_NewEditedContactPhoto != null) {
                Uri contactPictureUri = Uri.parse(_NewEditedContactPhoto);
                try {
                    // MediaStore.Images.Media.getBitmap is used below API 28, where ImageDecoder
                    // is not available.
                    if (Build.VERSION.SDK_INT < 28) {
                        bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), contactPictureUri);
                    } else {
                        ImageDecoder.Source source = ImageDecoder.createSource(mActivity.getContentResolver(), contactPictureUri);
                        bitmap = ImageDecoder.decodeBitmap(source);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If decoding fails, the copy in the root folder is tried next, then the default
                // icon.
                if (bitmap != null) {
                    _ivNewEditedContact.setImageBitmap(bitmap);
                } else {
                    // Set contact's photo URL
                    File mContactPictureFile = Utils.
                            getContactPictureRootFolderFileById(mContext, _NewEditedContact.getContactId());
                    if (mContactPictureFile != null) {
                        setContactPicturePath(mContactPictureFile.getAbsolutePath());
                    } else {
                        Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                        _ivNewEditedContact.setImageBitmap(defaultBitmap);
                    }
                }
            } else {
                // Set contact's photo URL
                File mContactPictureFile = Utils.
                        getContactPictureRootFolderFileById(mContext, mContact.getContactId());
                if (mContactPictureFile != null) {
                    setContactPicturePath(mContactPictureFile.getAbsolutePath());
                } else {
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                    _ivNewEditedContact.setImageBitmap(defaultBitmap);
                }
            }

            _EtEditContactName.setText(mContact.getContactName());
            _EtEditContactPhone.setText(mContact.getContactPhoneNumber());
            _EtEditContactEmail.setText(mContact.getContactEmail());


            _ivNewEditedContact.setOnClickListener((View v) -> {
                openGallery();
            });

            // The cursor is placed after the existing name.
            _EtEditContactName.setSelection(_EtEditContactName.getText().length());

            _EtEditContactName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    _NewEditedContactName = _EtEditContactName.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    _EtEditContactName.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });

            _EtEditContactPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    _NewEditedContactPhone = _EtEditContactPhone.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    _EtEditContactPhone.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });

            _EtEditContactEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    _NewEditedContactEmail = _EtEditContactEmail.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    _EtEditContactEmail.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
                }
            });

            // Cancel editing the contact to the contacts group
            mBtnDialogEditContactCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commit and close the dialog
                    alert.dismiss();
                }
            });

            // Delete the contact from the contacts group
            mBtnDialogEditContactDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainAdapter adapter = new MainAdapter(null, mContext);

                    // Remember and add to backup array particular list
                    // of the contacts from particular group which must be deleted
                    ArrayList<Contact> mContactList =
                            adapter.getContactsByGroupName(mContext,
                                    mContact.getContactsGroup());

                    // The group is queried before removeContactFromTheGroup, so the backup list
                    // still contains the contact being deleted.
                    Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP = mContactList;

                    // Back up selected contact picture
                    File mContactPictureFile = Utils.
                            getContactPictureRootFolderFileById(mContext, mContact.getContactId());
                    if (mContactPictureFile != null) {
                        // Add contact picture file to backup root folder
                        Utils.addContactPictureToBackUpRootFolderByRealSourcePath(mContext, mContactPictureFile.getAbsolutePath(), mContact.getContactId());
                    }
                    // Delete contact picture file from the root folder
                    Utils.deleteContactPictureFileFromRootFolderByID(mContext, mContact.getContactId());

                    adapter.removeContactFromTheGroup(mContact.getContactId(), mContact.getContactsGroup());

                    // Insert backup flag to know where is for now...
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("contact_backup", Globals.CONTACT_BACK_UP);
                    mBundle.putLong("contactid", mContact.getContactId());
                    mBundle.putLong("contactlistid", mContact.getContactListId());
                    mBundle.putString("contactname", mContact.getContactName());
                    mBundle.putString("contactphoto", mContact.getContactPhotoURL());
                    mBundle.putString("contactphone", mContact.getContactPhoneNumber());
                    mBundle.putString("contactemail", mContact.getContactEmail());
                    // Add group backup flag
                    mBundle.putString("contactgroup", mContact.getContactsGroup());
                    mBundle.putInt("position", mPosition);

                    // Commit and close the dialog
                    alert.dismiss();
                    // This page is the live one: it takes the backup, reloads and shows the undo.
                    requireArguments().putAll(mBundle);
                    setUpBackupIntents();
                }
            });

            // Edit contact
            mBtnDialogEditContactEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The fields are read directly rather than taken from the watchers,
                        // because the watchers only fire on a change. An unchanged field keeps the
                        // value shown in the dialog.
                        _NewEditedContactName = _EtEditContactName.getText().toString();
                        _NewEditedContactPhone = _EtEditContactPhone.getText().toString();
                        _NewEditedContactEmail = _EtEditContactEmail.getText().toString();

                        // Needed to manager to new passing object
                        _NewEditedContact.setContactId(mContact.getContactId());
                        _NewEditedContact.setContactListId(mContact.getContactListId());
                        // The original photo URL is kept unless a newly picked picture is copied
                        // below.
                        _NewEditedContact.setContactPhotoURL(_NewEditedContactPhoto);
                        _NewEditedContact.setContactName(_NewEditedContactName);
                        _NewEditedContact.setContactPhoneNumber(_NewEditedContactPhone);
                        _NewEditedContact.setContactEmail(_NewEditedContactEmail);
                        _NewEditedContact.setContactsGroup(mContact.getContactsGroup());

                        if (isValid) {
                            if (_ivNewEditedContact != null) {
                                // Sets the Bitmap to null
                                _ivNewEditedContact.setImageBitmap(null);

                                // Add contact picture file to root folder from the real source URI
                                if (realPathArr.length == 2) {
                                    Utils.addContactPictureToRootFolderByUri(mContext, uri, _NewEditedContact.getContactId());
                                    // Add contact picture file to root folder from the real source path
                                } else if (realPathArr.length > 2) {
                                    Utils.addContactPictureToRootFolderByRealSourcePath(mContext, realPath, _NewEditedContact.getContactId());
                                }

                                // Set contact's photo URL
                                File mContactPictureFile = Utils.
                                        getContactPictureRootFolderFileById(mContext, _NewEditedContact.getContactId());
                                if (mContactPictureFile != null) {
                                    _NewEditedContact.setContactPhotoURL(mContactPictureFile.getAbsolutePath());
                                    setContactPicturePath(mContactPictureFile.getAbsolutePath());
                                }
                            }
                        } else {
                            if (_ivNewEditedContact != null) {
                                // Sets the Bitmap to null
                                _ivNewEditedContact.setImageBitmap(null);
                                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                                _ivNewEditedContact.setImageBitmap(bitmap);
                            }
                        }

                        mMainAdapter.editContact(_NewEditedContact);

                        // Cleanup
                        _NewEditedContactName = "";
                        _NewEditedContactPhone = "";
                        _NewEditedContactEmail = "";

                        // Commit and close the dialog
                        alert.dismiss();
                        // Refresh Contacts by Group ListView
                        setUp();
                    } catch (Exception e) {
                    }
                }
            });

            // Hide keyboard on screen
            InputMethodManager imm = (InputMethodManager)
                    mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(layout_dialog.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set the background contact picture
    private void setContactPicturePath(String mPath) {
        Drawable mDrawable = Utils.getContactPictureDrawable(getResources(), mPath);
        // Both image views are fields that the shown code never clears. When both have been set,
        // both are updated.
        if (ivAddContactDialog != null) { // when adding contact
            // Sets the Bitmap to null
            ivAddContactDialog.setImageBitmap(null);
            // An intrinsic width of -1 means the drawable has no size, and that is treated as a
            // failed load. The default icon replaces it.
            if (mDrawable.getIntrinsicWidth() == -1) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                ivAddContactDialog.setImageBitmap(bitmap);
            } else {
                // The picture goes into the background after the image bitmap is cleared, so it is
                // not covered by an image.
                ivAddContactDialog.setBackground(mDrawable);
            }
        }
        if (_ivNewEditedContact != null) { // when editing contact
            // Sets the Bitmap to null
            _ivNewEditedContact.setImageBitmap(null);
            if (mDrawable.getIntrinsicWidth() == -1) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                _ivNewEditedContact.setImageBitmap(bitmap);
            } else {
                _ivNewEditedContact.setBackground(mDrawable);
            }
        }
    }

    // Image picker methods

    ActivityResultLauncher<Intent> loadImageFromStorageResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled pick is ignored, leaving uri, realPath and isValid unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        loadImageFromStorageOperations(data);
                    }
                }
            });

    private void openGallery() {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type is offered. Acceptance is decided after the pick against
        // Globals.TYPE_AVAILABLE.
        intent.setType("image/*");
        // Start the Intent
        loadImageFromStorageResultLauncher.launch(intent);
    }

    private void loadImageFromStorageOperations(Intent data) {
        try {
            // A null Intent throws here, and the empty catch below leaves everything unchanged.
            uri = data.getData();

            // When an Image is picked from local storage....
            realPath = getRealPathFromURI(uri);
            // Split the real path
            realPathArr = realPath.split("/");

            for (int i = 0; i < Globals.TYPE_AVAILABLE.length; i++) {
                // Index 1 is the subtype for a MIME value ("jpeg") but the first folder for a path
                // ("storage"). An empty realPath splits to [""], so this index throws, and the
                // outer catch leaves the dialog images as they were.
                if (Globals.TYPE_AVAILABLE[i].equals(realPathArr[1])) {
                    // isValid is a field shared by the add and edit dialogs. Only this line sets
                    // it true; both Add and Edit read it later to decide whether to copy the
                    // picked picture.
                    isValid = true;
                }
            }

            if (isValid) {
                // If this is adding the contact view
                if (ivAddContactDialog != null) {
                    // Sets the Bitmap to null
                    ivAddContactDialog.setImageBitmap(null);
                    Bitmap bitmap = null;
                    try {
                        if (Build.VERSION.SDK_INT < 28) {
                            bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), uri);
                        } else {
                            ImageDecoder.Source source = ImageDecoder.createSource(mActivity.getContentResolver(), uri);
                            bitmap = ImageDecoder.decodeBitmap(source);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ivAddContactDialog.setImageBitmap(bitmap);
                }
                // If this is editing the contact view
                if (_ivNewEditedContact != null) {
                    // Sets the Bitmap to null
                    _ivNewEditedContact.setImageBitmap(null);
                    Bitmap bitmap = null;
                    try {
                        if (Build.VERSION.SDK_INT < 28) {
                            bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), uri);
                        } else {
                            ImageDecoder.Source source = ImageDecoder.createSource(mActivity.getContentResolver(), uri);
                            bitmap = ImageDecoder.decodeBitmap(source);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    _ivNewEditedContact.setImageBitmap(bitmap);
                }
            } else {
                // If this is adding the contact view
                if (ivAddContactDialog != null) {
                    // Sets the Bitmap to null
                    ivAddContactDialog.setImageBitmap(null);
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                    ivAddContactDialog.setImageBitmap(bitmap);
                }
                // If this is editing the contact view
                if (_ivNewEditedContact != null) {
                    // Sets the Bitmap to null
                    _ivNewEditedContact.setImageBitmap(null);
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                    _ivNewEditedContact.setImageBitmap(bitmap);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Returns the MIME type of an image URI, or its path when it can't be queried
     */
    private String getRealPathFromURI(Uri uri) {
        String path;
        Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
        // ContentResolver.query returns null when no provider serves the URI, for example a file:
        // URI. The raw path is used then, which gives the longer split.
        if (cursor == null) {
            path = uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                // If the cursor has no MIME_TYPE column, getColumnIndex returns -1 and
                // getString(-1) throws. The cursor is closed and the exception reaches the
                // caller's catch.
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                path = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    // Denied permissions found by checkPermission, requested together by checkPermissions
    private final ArrayList<String> mPermissionsToRequest = new ArrayList<>();

    /**
     * Check up necessary permissions
     */
    private void checkPermissions() {
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            mPermissionsToRequest.clear();
            checkPermission(Manifest.permission.READ_CONTACTS, PermissionCodes.PERMISSION_CODE_READ_CONTACTS);

            checkPermission(Manifest.permission.CAMERA, PermissionCodes.PERMISSION_CODE_CAMERA);

            checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionCodes.PERMISSION_CODE_READ_EXTERNAL_STORAGE);

            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionCodes.PERMISSION_CODE_WRITE_EXTERNAL_STORAGE);

            checkPermission(Manifest.permission.CALL_PHONE, PermissionCodes.PERMISSION_CODE_CALL_PHONE);

            checkPermission(Manifest.permission.INTERNET, PermissionCodes.PERMISSION_CODE_INTERNET);

            // One request for all of them: a request made while another is pending comes back
            // empty.
            if (!mPermissionsToRequest.isEmpty()) {
                ActivityCompat.requestPermissions(mActivity, mPermissionsToRequest.toArray(new String[0]), PermissionCodes.PERMISSION_CODE_READ_CONTACTS);
            }
        } else {
            // Below API 23, permissions are granted at install time, so every flag is set to 1
            // without asking.
            PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_CAMERA = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE = 1;
            PermissionCodes.HAVE_PERMISSION_CODE_INTERNET = 1;
        }
    }

    public void checkPermission(String permission, int requestCode) {

        if (ContextCompat.checkSelfPermission(mActivity, permission)
                == PackageManager.PERMISSION_DENIED) {
            // checkPermissions requests it with the others. The answer arrives later, outside this
            // method. Until then the flag keeps whatever value it had.
            mPermissionsToRequest.add(permission);
        } else {
            if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                PermissionCodes.HAVE_PERMISSION_CODE_READ_CONTACTS = 1;
            }
            if (permission.equals(Manifest.permission.CAMERA)) {
                PermissionCodes.HAVE_PERMISSION_CODE_CAMERA = 1;
            }
            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionCodes.HAVE_PERMISSION_CODE_READ_EXTERNAL_STORAGE = 1;
            }
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionCodes.HAVE_PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 1;
            }
            if (permission.equals(Manifest.permission.CALL_PHONE)) {
                PermissionCodes.HAVE_PERMISSION_CODE_CALL_PHONE = 1;
            }
            if (permission.equals(Manifest.permission.INTERNET)) {
                PermissionCodes.HAVE_PERMISSION_CODE_INTERNET = 1;
            }
        }
    }

    /**
     * Set background
     */
    private void setCustomBackground() {
        // Set the background of SlideMainFragment
        Drawable mDrawable = Utils.getCustomBackground(getResources(), getPreferences());
        mLinearLayout.setBackground(mDrawable);

        // Set the background of the head
        Drawable mDrawableHead = Utils.getBaseBackground(getResources(), getPreferences());
        mLinearLayoutHead.setBackground(mDrawableHead);
    }

    /**
     * Set initial parameters of the view
     */
    private void setUpOnCreate() {

        mContactsGroupList = getContactsByGroupName(requireArguments().getString("title"));

        final Executor mainExecutor = ContextCompat.getMainExecutor(mActivity);

        ScheduledExecutorService newSingleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
        // The sort runs on a worker thread and mutates mContactsGroupList in place. The UI reads
        // the list only after that, through the main executor.
        newSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // Sort list by A, B, ... sequence
                sortListByABC(0);

                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        showContactsList();

                        mActivity.invalidateOptionsMenu();

                    }
                });
            }
        });
        newSingleThreadExecutor.shutdown();
    }

    /**
     * Get backup intents
     */
    private void setUpBackupIntents() {
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            int mBackUpContactType = mArgs.getInt("contact_backup", 999);
            int mBackUpGroupType = mArgs.getInt("group_backup", 979);
            int mBackUpGroupContactsType = mArgs.getInt("group_list_activity_back", 989);

            // Keys and flag mirror the bundle built by the delete button in editContact. A missing
            // key yields the given fallback, which is then compared with the Globals constant.
            if (mBackUpContactType == Globals.CONTACT_BACK_UP) {
                // Added to manipulate correctly after backup data group.....
                String mGroup = mArgs.getString("contactgroup");
                // The current group is stored before the list reload at the end of this method, so
                // the reload shows the restored contact's group.
                Utils.setCurrentGroup(mContext, mGroup);
                // Added to manipulate correctly after backup data ....
                String mContactPhoto = mArgs.getString("contactphoto", null);
                long mContactID = mArgs.getLong("contactid");
                long mContactListID = mArgs.getLong("contactlistid");
                String mContactName = mArgs.getString("contactname", "-985");
                String mContactPhone = mArgs.getString("contactphone", "-983");
                String mContactEmail = mArgs.getString("contactemail", "-982");
                // Get the Contact backup
                mContactBU = new Contact(mContactID, mContactListID, mContactPhoto,
                        mContactName, mContactPhone, mContactEmail, mGroup);

                mPosition = mArgs.getInt("position");

                // Show "Undo back up contact" navigation screen....
                navigationViewVisible();
                // Setting up "Undo back up contact" navigation screen
                setNavigationUndoContactMenu(mContactName, null);

                // Delete all back ups in the backup root folder
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        // The backup picture lives only for Globals.SPLASH_TIME_2 ms. An Undo
                        // after that re-adds the contact but finds no backup file to restore.
                        Utils.deleteContactPictureFileFromBackupRootFolderByID(mContext, mContactID);
                        Utils.deleteContactPictureBackUpRootFolder(mContext);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }, Globals.SPLASH_TIME_2);

                // Remove backup contact flag from arguments
                mArgs.remove("contact_backup");

            }

            if (mBackUpGroupContactsType == Globals.GROUPS_CONTACTS_LIST_BACK_UP) {
                // Added to manipulate correctly after backup data ....
                String mGroup = mArgs.getString("contactgroup");
                // Set selected list of group of the contacts
                Utils.setCurrentGroup(mContext, mGroup);
            }

        } else {
            mActivity.invalidateOptionsMenu();
        }

        // The page reloads its own group.
        mContactsGroupList = getContactsByGroupName(requireArguments().getString("title"));

        final Executor mainExecutor = ContextCompat.getMainExecutor(mActivity);

        ScheduledExecutorService newSingleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
        newSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // Sort list by A, B, ... sequence
                sortListByABC(0);

                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        showContactsList();

                        mActivity.invalidateOptionsMenu();

                    }
                });
            }
        });
        newSingleThreadExecutor.shutdown();
    }

    // Listener for showing up UNDO on click object
    private final NavigationBarView.OnItemSelectedListener mNavigationUndoContactMenuListener
            = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (item.getItemId() == R.id.navigation_undo_btn) {
                try {
                    // First, we need to know which group
                    String mContactGroup = mContactBU.getContactsGroup();

                    // Insert to the database
                    mMainAdapter.addContactToContactsGroupList(mContactBU,
                            mContactGroup);
                    // Insert contact picture file to the root folder by backup file link
                    Utils.addContactPictureFileToRootFolder
                            (mContext, Utils.getContactPictureBackUpRootFolderFileById(mContext, mContactBU.getContactId()));
                    // Delete contact picture file from the backup root folder
                    Utils.deleteContactPictureFileFromBackupRootFolderByID(mContext, mContactBU.getContactId());

                    // Delete the message: "Add contacts to this group"
                    if (mContactsGroupList.size() > 0) {
                        // This checks the list loaded before the contact is re-added.
                        emptyViewGone();
                        mTVfab.setVisibility(View.GONE);
                    }

                    // Hide the navigation bar and contact Undo button
                    navigationViewGone(0);

                    // navigationViewGone(0) posted its hide first. This post has the same delay,
                    // so the bar is hidden before the group is restored and the list is sorted
                    // with Globals.ABC.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            // Set last selected list
                            Utils.setCurrentGroup(mContext, mContactGroup);
                            // Refresh Contacts by Group ListView
                            // sort list
                            setUp(Globals.ABC);
                        }
                    }, 0);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            return false;
        }
    };

    public void setNavigationUndoContactMenu(String contactName, Bitmap mIconBitmap) {

        mNavigation.getMenu().clear();

        mNavigation.setOnItemSelectedListener(mNavigationUndoContactMenuListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent, mActivity.getTheme())));
        } else {
            mNavigation.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }

        // The menu text is the contact name followed by the "deleted" string.
        mNavigation.getMenu().add(Menu.NONE, R.id.navigation_undo_txt, Menu.NONE,
                contactName + " " + getResources().getString(R.string.deleted))
                .setIcon(R.mipmap.ic_contacts_filled_100);
        mNavigation.getMenu().add(Menu.NONE, R.id.navigation_undo_btn, 1,
                getResources().getString(R.string.undo))
                .setIcon(R.mipmap.ic_undo_100);

        mActivity.invalidateOptionsMenu();

    }

    /**
     * Reload the contacts of the current group and show them.
     */
    private void setUp() {

        mContactsGroupList = getContactsByGroupName(Utils.getCurrentGroup(mContext));

        final Executor mainExecutor = ContextCompat.getMainExecutor(mActivity);

        ScheduledExecutorService newSingleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
        newSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // Sort list by A, B, ... sequence
                sortListByABC(0);

                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        showContactsList();

                        mActivity.invalidateOptionsMenu();

                    }
                });
            }
        });
        newSingleThreadExecutor.shutdown();
    }

    private void setUp(int mSortOrder) {

        mContactsGroupList = getContactsByGroupName(Utils.getCurrentGroup(mContext));

        final Drawable colorDrawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark, mActivity.getTheme()));
        } else { //noinspection deprecation
            colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Sort list by A, B, ... sequence
        sortListByABC(mSortOrder);

        if (mContactsGroupList.size() > 0) {
            emptyViewGone();
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, mContactsInRow);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.removeItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // mPosition starts at -1, which RecyclerView treats as no position, so the list stays
            // at the top.
            mRecyclerView.scrollToPosition(mPosition);
        } else {
            emptyViewVisible();
            mTvEmpty.setText(getResources().getString(R.string.no_contacts_in_group));
        }
        mRecyclerView.setAdapter
                (new MainFragmentAdapter
                        (mContactsGroupList,
                                mActivity,
                                mContext,
                                mOnListFragmentInteraction,
                                Globals.INSERT_VIEW_GONE));
    }

    private synchronized void sortListByABC(int mSortOrder) {
        // 50 sorts A to Z, 51 sorts Z to A, and any other value sorts A to Z. Collections.sort is
        // stable, so equal names keep their loaded order.
        if (mSortOrder == Globals.AZ) {
            // Creating a comparator to sort the list by A,B,C sequence
            Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                @Override
                public int compare(Contact c1, Contact c2) {
                    // compareTo is case-sensitive and throws on a null name. Names added through
                    // addContact are never empty, because empty input is replaced by a default.
                    return c1.getContactName().compareTo(c2.getContactName());
                }
            });
        } else if (mSortOrder == Globals.ZA) {
            // Creating a comparator to sort the list by Z,Y,X sequence
            Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                @Override
                public int compare(Contact c1, Contact c2) {
                    return c2.getContactName().compareTo(c1.getContactName());
                }
            });
        } else {
            // Creating a comparator to sort the list by A,B,C sequence
            Collections.sort(mContactsGroupList, new Comparator<Contact>() {
                @Override
                public int compare(Contact c1, Contact c2) {
                    return c1.getContactName().compareTo(c2.getContactName());
                }
            });
        }
    }

    /**
     * Get a list of the contacts from group list
     */
    private ArrayList<Contact> getContactsByGroupName(String mGroupName) {
        return mMainAdapter.getContactsByGroupName(mContext, mGroupName);
    }


    /**
     * Show the contacts List on the screen
     */
    private void showContactsList() {
        if (mContactsGroupList.size() > 0) {
            emptyViewGone();
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, mContactsInRow);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.removeItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Scrolls back to the last contact acted on. mPosition is static, so the value is
            // shared by every instance of this fragment.
            mRecyclerView.scrollToPosition(mPosition);
        } else {
            emptyViewVisible();
            mTvEmpty.setText(getResources().getString(R.string.no_contacts_in_group));
        }
        mRecyclerView.setAdapter
                (new MainFragmentAdapter
                        (mContactsGroupList,
                                mActivity,
                                mContext,
                                mOnListFragmentInteraction,
                                Globals.INSERT_VIEW_GONE));
    }

    /**
     * On the first launch of the application, this will be needed in order to avoid default group duplication
     */
    private void initDefaultGroup() {

        // This runs only until the preference flag is written. mIsPreviouslyStarted is read once,
        // in initViews.
        if (!mIsPreviouslyStarted) {

            // Initial group by default for the contacts
            String defaultGroupTitle = getResources().getString(R.string.default_contacts_group);
            // Choose the group icon
            Bitmap mIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_groups_filled_100);
            // Initial ID for the contacts group
            long defaultContactsGroupID = 99999L;
            // Declare new group by default
            ContactsGroup defaultContactsGroup =
                    new ContactsGroup(defaultContactsGroupID,
                            defaultGroupTitle, mIconBitmap, "");
            // Set group by default to the Preferences
            Utils.setDefaultGroup(mContext, defaultContactsGroup);
            // Set default group to current position by the program
            Utils.setCurrentGroup(mContext, defaultGroupTitle);
            // Insert to the database
            mMainAdapter.insertFirstGroup(defaultContactsGroup);

            // Set prefs for previously started
            SharedPreferences.Editor editor = prefs.edit();
            // apply() writes asynchronously. The in-memory flag in this instance is not updated.
            editor.putBoolean(getString(R.string.pref_previously_started), true);
            editor.apply();
        }
    }

    /**
     * Show up bottom bar - the main menu on the screen
     */
    private void navigationViewVisible() {
        if (mNavigation != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    // Showing and hiding the bar works by changing its height between WRAP_CONTENT
                    // and 0, not its visibility.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mNavigation.setLayoutParams(params);
                    mActivity.invalidateOptionsMenu();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }, 0);
            // Hide the navigation UNDO again after a delay
            navigationViewGone(Globals.SPLASH_TIME);
        }
    }

    /**
     * Hide down bottom bar - the main menu from the screen
     */
    private void navigationViewGone(int mDelay) {
        if (mNavigation != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    // A height of 0 hides the bar. The hide runs after mDelay ms on the main
                    // thread.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    mNavigation.setLayoutParams(params);
                    mActivity.invalidateOptionsMenu();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }, mDelay);
        }
    }

    /**
     * Hide the empty list message
     */
    private void emptyViewGone() {
        mLLEmpty.setVisibility(View.GONE);
    }

    /**
     * Show the empty list message
     */
    private void emptyViewVisible() {
        mLLEmpty.setVisibility(View.VISIBLE);
    }

    int seconds;

    /**
     * Show up the time tips about the possible work with the application functions
     */
    private void showFabTextTip(int mCloseTime) {
        // Worked numbers: 1 * 1000L gives a 1000 ms countdown. Because the 5000 ms interval is
        // longer than the whole countdown, the text is set at most once before onFinish shows the
        // tip.
        CountDownTimer mCDT = new CountDownTimer(mCloseTime * 1000L, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mTVfab != null) {
                    mTVfab.setText(mContext.getResources().getString(R.string.add_contacts));
                }
            }

            @Override
            public void onFinish() {
                if (mFabFrame != null) {
                    mFabFrame.setBackground(null);
                }
                if (mTVfab != null) {
                    mTVfab.setVisibility(View.VISIBLE);
                }
            }
        };
        mCDT.start();
    }

    /**
     * Hide the time tips from the app. screen
     */
    private void closeFabTextTip(int mCloseTime) {
        // With 3 it runs 3000 ms and then hides the tip. Both timers start almost together from
        // posts in onCreateView, so the tip shows at about 1 s and hides at about 3 s.
        CountDownTimer mCDT = new CountDownTimer(mCloseTime * 1000L, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mTVfab != null) {
                    mTVfab.setText(mContext.getResources().getString(R.string.add_contacts));
                }
            }

            @Override
            public void onFinish() {
                if (mFabFrame != null) {
                    mFabFrame.setBackground(null);
                }
                if (mTVfab != null) {
                    mTVfab.setVisibility(View.GONE);
                }
            }
        };
        mCDT.start();
    }

    /**
     * Initialize the views and main fields of the fragment
     */
    private void initViews(View root) {
        // Initializing starting objects
        mActivity = getActivity();
        mContext = getContext();

        mFabFrame = root.findViewById(R.id.fabFrame);
        mTVfab = root.findViewById(R.id.tVfabAddContacts);
        mTVfab.setText(getResources().getString(R.string.add_contacts));
        mLinearLayoutHead = root.findViewById(R.id.head);
        mLinearLayout = root.findViewById(R.id.container);
        mRecyclerView = root.findViewById(R.id.list);
        mLLEmpty = root.findViewById(R.id.llEmptyList);
        mTvEmpty = root.findViewById(R.id.tvEmptyList1);
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mIsPreviouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);
        mContactsInRow = getPreferences().getContactsInRowNum();
        mGridSpacingItemDecoration = new SlideMainActivity.GridSpacingItemDecoration(2, 2, true);
        mNavigation = root.findViewById(R.id.navigation_start);
        mBtnABC = root.findViewById(R.id.btnABC);
        mFloatingActionButton = root.findViewById(R.id.fabAddContacts);
        // Taps go here only until onCreateView sets the FAB lambda.
        mFloatingActionButton.setOnClickListener(this);
        mMainAdapter = new MainAdapter(null, mContext);
    }

    // Initialize preferences by using GetPreferences() class
    private GetPreferences getPreferences() {
        // A new GetPreferences is built on every call.
        return new GetPreferences(mContext, getResources());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabAddContacts) {
            // This is the field, which the shown code never sets true. The local of the same name
            // in onCreateView does not affect it.
            if (isPermissions) {
                AlertDialog alert;
                AlertDialog.Builder builder;

                // This is used for the toast message.
                // Shows how to use the FAB button
                seconds = 3;

                // Use FAB to add new contact
                LayoutInflater inflater = getLayoutInflater();
                View layout_dialog = inflater.inflate(R.layout.dialog_fragment_add_new_contact, null);
                builder = new AlertDialog.Builder(mActivity);
                builder.setView(layout_dialog);
                alert = builder.create();
                alert.show();

                // Button "Add contact from list"
                Button mBtnAddFromListContacts = layout_dialog.findViewById(R.id.btnAddFromListContacts);
                // Button "Add contact manually"
                Button mBtnAddContactManually = layout_dialog.findViewById(R.id.btnAddContactManually);

                if (isPermissions) {
                    // Show button "Add Contact from the List"
                    mBtnAddFromListContacts.setVisibility(View.VISIBLE);
                } else {
                    // Hide button "Add Contact from the List"
                    mBtnAddFromListContacts.setVisibility(View.GONE);
                }

                // Add new contact from the contacts list
                mBtnAddFromListContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commit and close the dialog
                        alert.dismiss();
                        // Launch add contact activity
                        goToContactActivity();
                    }
                });

                // Add new contact manually
                mBtnAddContactManually.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commit and close the dialog
                        alert.dismiss();
                        // Open the add contact dialog
                        addContact();
                    }
                });
            }
        }
    }

    // Interface implementation to get work with the contact
    @Override
    public void onListFragmentInteraction(Contact mInteractionContact, int mInteractionAction, int mInteractionPosition) {

        // Setting up interactive contact from the list for working with it
        mSelectedContact = mInteractionContact;
        // Actions: 31 opens an SMS to the number, 32 opens email, 30 and 35 place a call, 36 and 37
        // open the edit dialog, and 38 calls moveContact.
        mPosition = mInteractionPosition;

        // Choose Message to the contact
        if (mInteractionAction == Globals.FLAG_PERMISSION_SMS) {
            // Go to choose SMS to send the contact
            try {
                // An empty number skips the SMS.
                if (!mSelectedContact.getContactPhoneNumber().equalsIgnoreCase("")) {
                    goToSmsActivity();
                }
            } catch (SecurityException e) {
                e.getStackTrace();
            }

            // Send E-mail to the contact
        } else if (mInteractionAction == Globals.FLAG_PERMISSION_EMAIL) {

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // Add the recipients
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mSelectedContact.getContactEmail()});

            // Add e-mail parameters
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            // The message/rfc822 type limits the chooser to email clients. EXTRA_EMAIL takes an
            // array.
            emailIntent.setType("message/rfc822");

            startActivity(Intent.createChooser(emailIntent,
                    getResources().getString(R.string.choose_email_client)));

        } else if (mInteractionAction == Globals.FLAG_PERMISSION_CALL) {
            // Call the contact
            try {
                if (!mSelectedContact.getContactPhoneNumber().equalsIgnoreCase("")) {
                    goToCallActivity(mSelectedContact.getContactPhoneNumber());
                }
            } catch (SecurityException e) {
                e.getStackTrace();
            }
            // Move the contact
        } else if (mInteractionAction == Globals.FLAG_MOVE) {

            moveContact(mSelectedContact, mInteractionPosition);

        } else if (mInteractionAction == Globals.FLAG_DELETE) {
            editContact(mSelectedContact, mInteractionPosition);
        } else if (mInteractionAction == Globals.FLAG_EDIT) {
            editContact(mSelectedContact, mInteractionPosition);
        } else if (mInteractionAction == Globals.FLAG_MAIN_ITEM_CLICK) {
            // Call the contact
            try {
                goToCallActivity(mSelectedContact.getContactPhoneNumber());
            } catch (SecurityException e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Go to call the contact
     */
    private void goToCallActivity(String mPhoneNumber) {
        // ACTION_CALL dials at once. startActivity throws SecurityException when CALL_PHONE is not
        // granted, and actions 30 and 35 catch it.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNumber));
        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
        startActivity(intent);
    }

    // Go to choose SMS to send the contact
    private void goToSmsActivity() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("sms:" + mSelectedContact.getContactPhoneNumber()));
        startActivity(sendIntent);
    }

    // Go to choose SMS to send the contact
    private void goToSmsActivity(String mText) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        sendIntent.setType("text/plain");
        // The argument becomes the chooser title. The shared text is empty.
        startActivity(Intent.createChooser(sendIntent, mText));
    }

    /**
     * Opens ContactMoveGroup with the contact and the names of all groups.
     */
    private void moveContact(Contact mInteractionContact, int mInteractionPosition) {
        mPosition = mInteractionPosition;
        ArrayList<String> mGroupNames = new ArrayList<>();
        for (ContactsGroup mGroup : mMainAdapter.getGroupsList(mContext)) {
            mGroupNames.add(mGroup.getGroupName());
        }
        Bundle mBundle = DynamicFragment.putContactDataInBundle(mInteractionContact, mInteractionPosition);
        mBundle.putStringArrayList("group_list", mGroupNames);
        ContactMoveGroup mMoveDialog = new ContactMoveGroup();
        mMoveDialog.setArguments(mBundle);
        mMoveDialog.show(getParentFragmentManager(), "");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event for other handlers.
        return false;
    }

    OnSlideMainFragmentListener mOnSlideMainFragmentListener;

    /**
     * Called once per onCreateView with the group title shown.
     */
    public interface OnSlideMainFragmentListener {
        void onSlideMainFragmentInteraction(String groupTitle);
    }
}
