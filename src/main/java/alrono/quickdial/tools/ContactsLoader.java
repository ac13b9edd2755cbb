/*
 * Loads the device's contacts off the main thread for the androidx Loader framework and returns
 * them as Contact objects. loadInBackground walks the contacts provider in display-name order. For
 * each contact it reads the data rows and email rows, keeps one mobile, one home and one work
 * number plus the last email, and writes any embedded photo to the app cache as a PNG. Each built
 * Contact is appended to the shared Globals.CONTACTS_LIST, and that same list is what the load
 * returns. The other overrides follow the Loader lifecycle: the cached result is redelivered on
 * start, a running load is cancelled on stop, and the cache is dropped on reset.
 */
package alrono.quickdial.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.Globals;

public class ContactsLoader extends AsyncTaskLoader<List<Contact>> {

    /**
     * Last result handed out, set both by loadInBackground and by deliverResult; while it is
     * non-null, onStartLoading can redeliver it at once.
     */
    private List<Contact> mData;
    public ContentResolver mContentResolver;
    private final Context mContext;

    public ContactsLoader(Context context) {
        super(context);
        mContentResolver = context.getContentResolver();
        mContext = context;
    }

    @Override
    public List<Contact> loadInBackground() {

        mData = new ArrayList<>();
        String mime = "";

        // All contacts sorted by display name ascending. Its row count goes to Globals and still
        // includes contacts that are later skipped for having no data rows.
        Cursor cur = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC ");

        Globals.CONTACTS_LIST_CURCOR_LENGHT = cur.getCount();

        if (cur.moveToFirst()) {

            do {

                // The contact id keys both child queries below and also names the cached photo
                // file.
                long id = cur.getLong(cur.getColumnIndex("_ID"));
                String lookupKey = String.valueOf(id);

                // Every data row of this contact, of any MIME type; phone and photo rows are told
                // apart by MIMETYPE inside the loop.
                Cursor phones = mContentResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.CONTACT_ID + "=" + id,
                        null,
                        null);

                Cursor emails = null;
                // Opened once per contact, and closed with the data cursor.
                emails = mContentResolver.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{lookupKey}, null);


                // Taken from the contact row rather than the data rows and passed through
                // unchanged into the Contact.
                String photo_uri =  cur.getString(cur.getColumnIndex("photo_uri"));

                if (phones != null) {
                    try {
                        if (phones.moveToFirst()) {
                            // The name is read once, from the first data row, before the loop
                            // starts moving the cursor.
                            String name = phones.getString(phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                            String phoneNumberMobile = "";
                            String email = "";


                            String phoneNumberHome = "";
                            String phoneNumberWork = "";


                            // One data row per pass; a later number of the same type overwrites an
                            // earlier one, so with two mobile rows only the second is kept.
                            do {

                                mime = phones.getString(phones.getColumnIndex(ContactsContract.Data.MIMETYPE));

                                // This literal is the phone item MIME type; phone types other than
                                // mobile, home and work fall through the switch and are dropped.
                                if (mime.equals("vnd.android.cursor.item/phone_v2")) {
                                    int numberType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                                    switch (numberType) {

                                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                            phoneNumberMobile = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                            phoneNumberHome  = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                            phoneNumberWork  = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            break;
                                    }
                                }

                                // The email cursor is drained on the first pass, and moveToNext
                                // stays false on later passes, so email ends as the last address
                                // row or stays empty.
                                if (emails != null) {
                                    while (emails.moveToNext()) {
                                        email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                                    }
                                }


                                // Photo rows hold the image bytes inline; they are re-encoded to
                                // <cacheDir>/wpta_<id>.png, overwriting any earlier file for that
                                // id. A write failure is printed and the contact is still added.
                                if (phones.getString(phones.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals("vnd.android.cursor.item/photo")) {

                                    byte[] data = phones.getBlob(phones.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

                                    if (data != null) {
                                        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        File cDir = mContext.getCacheDir();
                                        File tmpFile = new File(cDir.getPath() + "/wpta_" + id + ".png");
                                        try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                                            // PNG is lossless, so the quality value of 100 has no
                                            // effect on the output.
                                            photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                            fos.flush();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            } while (phones.moveToNext());

                            // The shared list must already be non-null; an exception here lands in
                            // the catch below, so this contact is skipped while the scan goes on.
                            Globals.CONTACTS_LIST.add(new Contact(id,
                                    0,
                                    photo_uri,
                                    name,
                                    getPhones(phoneNumberMobile, phoneNumberHome, phoneNumberWork),
                                    email,
                                    ""
                            ));

                            // The result is the global list object itself, so the client and
                            // Globals share it. If no contact has data rows, the empty list
                            // created at the start is returned.
                            mData = Globals.CONTACTS_LIST;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Both child cursors are closed for every contact, including when reading threw,
                // because the catch above swallows the exception.
                if (phones != null) {
                    phones.close();
                }
                if (emails != null) {
                    emails.close();
                }
            } while (cur.moveToNext());
        }
        cur.close();
        return mData;
    }

    @Override
    public void deliverResult(List<Contact> data) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseResources(data);
            return;
        }

        // After a normal load, oldData is the same list that loadInBackground stored in mData, so
        // it equals data and is not released below.
        List<Contact> oldData = mData;
        mData = data;

        if (isStarted()) {
            // If the Loader is in a started state, have the superclass deliver the
            // results to the client.
            super.deliverResult(data);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached result is delivered before any reload, so a restarted client does not wait
        // for the provider.
        if (mData != null) {
            deliverResult(mData);
        }

        if (takeContentChanged() || mData == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // Clearing the cache means the next onStartLoading finds mData null and forces a fresh
        // load.
        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }
    }

    @Override
    public void onCanceled(List<Contact> data) {
        super.onCanceled(data);

        // Attempt to cancel the current asynchronous load.
        releaseResources(data);
        onCancelLoad();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }


    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    private void releaseResources(List<Contact> data) {

    }

    /**
     * Joins the non-empty numbers in the fixed order mobile, home, work, with " | " added only
     * when the builder already holds something. For example, mobile "", home "123" and work "456"
     * give "123 | 456"; all three empty give "".
     */
    private String getPhones(String phoneNumberMobile, String phoneNumberHome, String phoneNumberWork){
        StringBuilder builderPhones = new StringBuilder();

        if(!Objects.equals(phoneNumberMobile, "")) {
            builderPhones.append(phoneNumberMobile);
        }

        if(!Objects.equals(phoneNumberHome, "") && builderPhones.length() > 0 ) {
            builderPhones.append(" | ");
            builderPhones.append(phoneNumberHome);
        } else if (!Objects.equals(phoneNumberHome, "")) {
            builderPhones.append(phoneNumberHome);
        }

        if(!Objects.equals(phoneNumberWork, "") && builderPhones.length() > 0 ) {
            builderPhones.append(" | ");
            builderPhones.append(phoneNumberWork);
        } else if (!Objects.equals(phoneNumberWork, "")) {
            builderPhones.append(phoneNumberWork);
        }

        return builderPhones.toString();
    }
}
