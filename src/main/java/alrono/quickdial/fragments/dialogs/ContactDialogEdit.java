/*
 * Shows a dialog for editing one contact's name, phone, email and picture, prefilled from the
 * fragment's arguments bundle. onCreateDialog reads the bundle and loads a picture, either from
 * the "contactphoto" URI or from the contact's file in the root picture folder. It keeps the mNew*
 * fields in step with the text boxes and wires the Cancel, Delete and Edit buttons. Tapping the
 * picture opens the content picker, and the launcher callback passes the chosen URI to
 * loadImageFromStorageOperations, which copies the image into the root folder and shows it through
 * setPicturePath. Delete and Edit both write through MainAdapter, then start GroupListActivity and
 * finish the host activity.
 */
package alrono.quickdial.fragments.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.io.File;

import alrono.quickdial.R;
import alrono.quickdial.activities_app.GroupListActivity;
import alrono.quickdial.adapters.MainAdapter;
import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.GetPreferences;
import alrono.quickdial.utils.Globals;
import alrono.quickdial.utils.Utils;

/**
 * Shared state across the dialog's lifetime: mContactId keys both the stored contact and its
 * picture file in the root folder, and the mNew* fields hold the current values of the three text
 * boxes plus the photo URI read from the arguments.
 */
public class ContactDialogEdit extends DialogFragment implements View.OnClickListener {
    public Context mContext;
    private Contact mContact;
    private EditText mEtEditContactPhone;
    private EditText mEtEditContactName;
    private EditText mEtEditContactEmail;
    private MainAdapter mMainAdapter;
    long mContactId;
    String mContactGroup = "";
    public String mContactPhotoUrl;
    private String mNewContactName;
    private String mNewContactPhoto;
    private String mNewContactPhone;
    private String mNewContactEmail;
    private GetPreferences mGetPreferences;
    int mPosition;
    String iconName = "";
    public ImageView ivEditContact;
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. The callback acts only on RESULT_OK with a non-null data
     * Intent, and hands that Intent's data URI to the Uri overload of
     * loadImageFromStorageOperations.
     */
    ActivityResultLauncher<Intent> loadImageFromStorageResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            Uri contactPictureUri = result.getData().getData();
                            loadImageFromStorageOperations(contactPictureUri);
                        }
                    }
                }
            });
    /**
     * Request code passed with the storage permission request in checkAndRequestForPermission.
     */
    static int PReqCode = 1;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View myView = inflater.inflate(R.layout.dialog_fragment_contact_edit, null);
        builder.setView(myView);
        // builder.show() both creates and shows the dialog, and this same instance is the one
        // returned at the end of the method.
        final AlertDialog alert = builder.show();
        alert.show();

        /**Definition of layout's elements*/
        ivEditContact = myView.findViewById(R.id.ivContactDialog);
        TextView tvNameContactDialog = myView.findViewById(R.id.tvNameContactDialog);
        mEtEditContactName = myView.findViewById(R.id.etEditContactName);
        mEtEditContactPhone = myView.findViewById(R.id.etEditContactPhone);
        mEtEditContactEmail = myView.findViewById(R.id.etEditContactMail);
        Button btnDialogEditContactCancel = myView.findViewById(R.id.btnDialogEditContactCancel);
        Button btnDialogEditContactDelete = myView.findViewById(R.id.btnDialogEditContactDelete);
        Button btnDialogEditContactEdit = myView.findViewById(R.id.btnDialogEditContactEdit);

        /**setting onClick Listener on picture*/
        ivEditContact.setOnClickListener(this);

        /**Object that will let me update database*/
        mContact = new Contact();

        Activity contactActivity = getActivity();
        /**definition of mMainAdapter class*/
        mContext = getContext();
        mGetPreferences = new GetPreferences(contactActivity, getResources());
        // This adapter serves as the data access for the default photo lookup below and for the
        // Edit button's editContact call.
        mMainAdapter = new MainAdapter(null, mContext);

        // The arguments bundle is required: without it the next line throws NullPointerException.
        Bundle bundle = getArguments();
        mContactId = bundle.getLong("contactid");
        long contact_list_id = bundle.getLong("contactlistid");
        // The header text is set once from the arguments and does not follow later edits to the
        // name field.
        tvNameContactDialog.setText(mNewContactName = bundle.getString("contactname",
                requireActivity().getResources().getString(R.string.default_name)));
        // Bundle.getString returns the default when the key is missing or maps to null, so the
        // adapter's stored photo is used then. The default is evaluated even when the key is
        // present.
        if ((mNewContactPhoto = bundle.getString("contactphoto", mMainAdapter.getContactPhoto(mContactId))) != null) {

            ContentResolver contentResolver = contactActivity.getContentResolver();
            Bitmap bitmap = null;
            try {
                // Below API 28 the deprecated MediaStore.getBitmap decodes the URI; from API 28
                // on, ImageDecoder does. Any decode failure leaves bitmap null and falls through
                // to the add-contact icon.
                bitmap = Build.VERSION.SDK_INT < 28 ? MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(mNewContactPhoto)) : ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, Uri.parse(mNewContactPhoto)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap != null)
                ivEditContact.setImageBitmap(bitmap);
            else {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                ivEditContact.setImageBitmap(bitmap);
            }

        } else {
            // No photo URI: the picture, if any, is the file stored for this contact id in the
            // root folder, shown through setPicturePath; without that file the add-contact icon is
            // shown.
            String contactPhotoPath;
            File contactPictureRootFolderFileById;
            contactPictureRootFolderFileById = Utils.getContactPictureRootFolderFileById(mContext, mContactId);
            if (contactPictureRootFolderFileById != null) {
                contactPhotoPath = contactPictureRootFolderFileById.getAbsolutePath();
                setPicturePath(contactPhotoPath);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_add_contact_480);
                ivEditContact.setImageBitmap(bitmap);
            }
        }
        mNewContactPhone = bundle.getString("contactphone", requireActivity().getResources().getString(R.string.default_phone));
        mNewContactEmail = bundle.getString("contactemail", requireActivity().getResources().getString(R.string.default_mail));
        // When no group was passed, the group falls back to the default group name from
        // preferences.
        mContactGroup = bundle.getString("contactgroup", (new GetPreferences(mContext, getResources())).getDefaultGroupName());
        mPosition = bundle.getInt("position");


        /*Setting input data in default values*/
        mEtEditContactName.setText(mNewContactName);
        mEtEditContactPhone.setText(mNewContactPhone);
        mEtEditContactEmail.setText(mNewContactEmail);


        // This replaces the listener set on the picture above, so the class's own empty onClick is
        // never reached for it. Both branches end in openGallery, since
        // checkAndRequestForPermission opens it too.
        ivEditContact.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= 22) {
                checkAndRequestForPermission();
            } else {
                openGallery();
            }
        });

        // Puts the cursor at the end of the prefilled name.
        mEtEditContactName.setSelection(mEtEditContactName.getText().length());
        // Each watcher copies its field's full text into the matching mNew* field on every change.
        // The Edit button rereads all three fields anyway before saving.
        mEtEditContactName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mNewContactName = mEtEditContactName.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mEtEditContactName.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);

            }
        });

        mEtEditContactPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mNewContactPhone = mEtEditContactPhone.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mEtEditContactPhone.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        mEtEditContactEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mNewContactEmail = mEtEditContactEmail.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mEtEditContactEmail.setImeActionLabel("Next", EditorInfo.IME_ACTION_NEXT);
            }
        });

        btnDialogEditContactCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alert.dismiss();
            }
        });


        // Order matters here: the group's contact list is saved to the global backup and the
        // picture is copied to the backup folder before either is removed. Only then are the root
        // file and the group entry deleted, and GroupListActivity is started with the removed
        // contact's fields plus the backup marker in its extras.
        btnDialogEditContactDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainAdapter mainAdapter = new MainAdapter(null, getContext());
                Globals.CONTACTS_LIST_OF_THE_GROUP_BACKUP = mainAdapter.getContactsByGroupName(mContext, mContactGroup);
                /**If contact PHOTO from ROOT folder exists then add it to BACK UP folder and delete it from only from ROOT folder*/
                File mRootFolderFile = Utils.getContactPictureRootFolderFileById(mContext, mContactId);
                if (mRootFolderFile != null) {
                    String realSourcePath4BackUp = mRootFolderFile.getAbsolutePath();
                    Utils.addContactPictureToBackUpRootFolderByRealSourcePath(mContext, realSourcePath4BackUp, mContactId);
                }
                // Runs whether or not a root file was found above.
                Utils.deleteContactPictureFileFromRootFolderByID(mContext, mContactId);
                mainAdapter.removeContactFromTheGroup(mContactId, mContactGroup);

                Bundle stringBundle = new Bundle();
                stringBundle.putInt("contact_backup", Globals.CONTACT_BACK_UP);
                stringBundle.putLong("contactid", mContactId);
                stringBundle.putLong("contactlistid", contact_list_id);
                stringBundle.putString("contactname", mNewContactName);
                stringBundle.putString("contactphoto", mNewContactPhoto);
                stringBundle.putString("contactphone", mNewContactPhone);
                stringBundle.putString("contactemail", mNewContactEmail);
                stringBundle.putString("contactgroup", mContactGroup);
                stringBundle.putInt("position", mPosition);
                Intent i = new Intent(getActivity(), GroupListActivity.class);
                i.putExtras(stringBundle);
                // Only the constructor runs here with the group and position; the activity
                // actually shown is the separate instance the system creates from the Intent.
                new GroupListActivity(mContactGroup, mPosition);
                startActivity(i);
                requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
                // Finishing the host activity means the back button does not return to the screen
                // that opened this dialog.
                requireActivity().finish();
            }
        });

        /**Button will allow me send data back to database*/
        btnDialogEditContactEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reading the fields directly makes the saved values match what is on screen. The
                // photo URL saved is the one from the arguments or the adapter; a picture chosen
                // in this dialog lives in the root folder file keyed by mContactId.
                mNewContactName = mEtEditContactName.getText().toString();
                mNewContactPhone = mEtEditContactPhone.getText().toString();
                mNewContactEmail = mEtEditContactEmail.getText().toString();


                mContact.setContactId(mContactId);
                mContact.setContactListId(contact_list_id);
                mContact.setContactPhotoURL(mNewContactPhoto);
                mContact.setContactName(mNewContactName);
                mContact.setContactPhoneNumber(mNewContactPhone);
                mContact.setContactEmail(mNewContactEmail);
                mContact.setContactsGroup(mContactGroup);

                mMainAdapter.editContact(mContact);

                // Clears the edited values once they have been written.
                mNewContactName = "";
                mNewContactPhone = "";
                mNewContactEmail = "";
                Bundle bundle = new Bundle();
                bundle.putInt("group_list_activity_back", Globals.GROUPS_CONTACTS_LIST_BACK_UP);
                bundle.putString("contactgroup", mContactGroup);
                Intent i = new Intent(getActivity(), GroupListActivity.class);
                i.putExtras(bundle);
                new GroupListActivity(mContactGroup, mPosition);
                // With NO_HISTORY, GroupListActivity is not kept in the back stack once the user
                // leaves it.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                requireActivity().finish();
            }
        });


        // Hides the soft keyboard so the dialog opens without it covering the fields.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return alert;
    }

    private void openGallery() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        loadImageFromStorageResultLauncher.launch(i);
    }


    /**
     * getRealPathFromURI gives a MIME type such as "image/jpeg" when a cursor exists, which splits
     * into ["image","jpeg"]. parts[1] is then checked against Globals.TYPE_AVAILABLE, and two
     * parts mean the image is copied by URI. A path like "/storage/x.jpg" splits into
     * ["","storage","x.jpg"], which tests "storage" and copies by path. Any exception, including a
     * one-part split, leaves the view as it was.
     */
    private void loadImageFromStorageOperations(Uri uri) {
        try {
            String imagePath;
            Bitmap bitmap;
            imagePath = getRealPathFromURI(uri);
            String[] parts = imagePath.split("/");
            int typeFound = 0;
            for (int i = 0; i < Globals.TYPE_AVAILABLE.length; i++) {
                if (Globals.TYPE_AVAILABLE[i].equals(parts[1]))
                    typeFound = 1;
            }
            if (typeFound != 0) {
                // The image bitmap is cleared so that the background set by setPicturePath is not
                // hidden behind it.
                ivEditContact.setImageBitmap(null);
                if (parts.length == 2)
                    Utils.addContactPictureToRootFolderByUri(mContext, uri, mContactId);
                else if (parts.length > 2)
                    Utils.addContactPictureToRootFolderByRealSourcePath(mContext, imagePath, mContactId);

                File contactPictureRootFolderFileById = Utils.getContactPictureRootFolderFileById(mContext, mContactId);
                if (contactPictureRootFolderFileById != null) {
                    setPicturePath(contactPictureRootFolderFileById.getAbsolutePath());
                }

            } else {
                /**setting default PHOTO linked to this contact*/
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_empty_480);
                ivEditContact.setImageBitmap(bitmap);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Performs the same steps as the Uri overload, applied to the Intent's data URI.
     */
    @SuppressLint("InlinedApi")
    private void loadImageFromStorageOperations(Intent intent) {
        try {
            String imagePath;
            Uri selectedImageUri;
            Bitmap bitmap;
            selectedImageUri = intent.getData();
            imagePath = getRealPathFromURI(selectedImageUri);
            String[] parts = imagePath.split("/");
            int typeFound = 0;
            for (int i = 0; i < Globals.TYPE_AVAILABLE.length; i++) {
                if (Globals.TYPE_AVAILABLE[i].equals(parts[1]))
                    typeFound = 1;
            }
            if (typeFound != 0) {
                ivEditContact.setImageBitmap(null);
                if (parts.length == 2)
                    Utils.addContactPictureToRootFolderByUri(mContext, selectedImageUri, mContactId);
                else if (parts.length > 2)
                    Utils.addContactPictureToRootFolderByRealSourcePath(mContext, imagePath, mContactId);

                File contactPictureRootFolderFileById = Utils.getContactPictureRootFolderFileById(mContext, mContactId);
                if (contactPictureRootFolderFileById != null) {
                    setPicturePath(contactPictureRootFolderFileById.getAbsolutePath());
                }

            } else {
                /**setting default PHOTO linked to this contact*/
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_empty_480);
                ivEditContact.setImageBitmap(bitmap);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With a cursor this returns the MIME_TYPE column of the first row, e.g. "image/jpeg". Without
     * a cursor it returns the URI's path. An empty cursor or a missing column makes getString
     * throw, and the callers catch that; the cursor is closed either way.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String mResult = "";
        Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            mResult = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                mResult = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
            } finally {
                cursor.close();
            }
        }
        return mResult;
    }

    /**
     * A drawable whose intrinsic width is -1 has no intrinsic size; that is treated as no usable
     * picture and replaced by the empty-contact icon. Otherwise the picture goes on the view's
     * background rather than its image.
     */
    private void setPicturePath(String picturePath) {
        Bitmap bitmap;
        final Drawable pictureDrawable = Utils.getContactPictureDrawable(getResources(), picturePath);
        if (pictureDrawable.getIntrinsicWidth() == -1) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_contact_empty_480);
            ivEditContact.setImageBitmap(bitmap);
        } else
            ivEditContact.setBackground(pictureDrawable);
    }

    /**
     * Satisfies View.OnClickListener and does nothing.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onCancel(@NonNull final DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

    /**
     * If the permission is not granted, a toast is shown when a rationale is due, and otherwise
     * the system request is made. The gallery opens either way: the content picker needs no
     * permission, and on recent versions the legacy storage permission is never granted.
     */
    private void checkAndRequestForPermission() {

        if (ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(requireActivity(), "Please Allow the Required Permissions", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PReqCode);
            }
        }
        openGallery();

    }
}
