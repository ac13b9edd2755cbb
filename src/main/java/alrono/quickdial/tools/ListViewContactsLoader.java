/*
 * Reads all device contacts on a background thread as soon as it is constructed and streams them
 * to the main thread one at a time. The worker walks the contacts provider in display-name order
 * and collects each contact's mobile, home and work numbers and last email from its data and email
 * rows. It then posts one Runnable per contact to a Handler on the main looper. That Runnable
 * appends the contact to Globals.CONTACTS_LIST and calls the listener with the whole list. Unlike
 * ContactsLoader, this class reads no photo rows and writes nothing to the cache.
 */
package alrono.quickdial.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import alrono.quickdial.models.Contact;
import alrono.quickdial.utils.Globals;

public class ListViewContactsLoader {

    ContentResolver mContentResolver;
    Context mContext;

    /**
     * Invoked on the main thread once per loaded contact, never from the worker thread.
     */
    OnListViewContactsLoaderResponse mListViewContactsLoaderResponse;

    /**
     * Uptime stamps from the constructor. Because execute returns at once, the span between them
     * covers only queuing the work, not the load itself.
     */
    long startnow;
    long endnow=0;


    public ListViewContactsLoader(ContentResolver contentResolver, Context context, OnListViewContactsLoaderResponse listViewContactsLoaderResponse) {
        mContentResolver = contentResolver;
        mContext = context;

        mListViewContactsLoaderResponse = listViewContactsLoaderResponse;

        startnow = android.os.SystemClock.uptimeMillis();

        // A fresh single-thread executor per instance, so each constructed loader runs its own
        // full scan.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so posted callbacks run on the UI thread whatever thread built
        // this object.
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String mime = "";
                Cursor cur = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                        null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC ");

                // Counts every contact row before any is skipped for lacking data rows, so the
                // list the listener receives may end up shorter than this count.
                Globals.CONTACTS_LIST_CURCOR_LENGHT = cur.getCount();

                if (cur.moveToFirst()) {

                    do {

                        long id = cur.getLong(cur.getColumnIndex("_ID"));
                        String lookupKey = String.valueOf(id);

                        // All of this contact's data rows; only phone rows are used below, and
                        // rows of any other MIME type are walked past.
                        Cursor phones = mContentResolver.query(
                                ContactsContract.Data.CONTENT_URI,
                                null,
                                ContactsContract.Data.CONTACT_ID + "=" + id,
                                null,
                                null);

                        Cursor emails = null;
                        emails = mContentResolver.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{lookupKey}, null);


                        // Photo URI string from the contact row, handed straight to the Contact.
                        String photo_uri =  cur.getString(cur.getColumnIndex("photo_uri"));

                        if (phones != null) {
                            try {
                                if (phones.moveToFirst()) {
                                    String name = phones.getString(phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                                    String phoneNumberMobile = "";
                                    String email = "";


                                    String phoneNumberHome = "";
                                    String phoneNumberWork = "";


                                    // For each of the three phone types only the last matching
                                    // row's number survives; other phone types are ignored.
                                    do {

                                        mime = phones.getString(phones.getColumnIndex(ContactsContract.Data.MIMETYPE));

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

                                        // Drained while the first data row is handled, so later
                                        // passes find the cursor already at its end; email keeps
                                        // the last address or stays empty.
                                        if (emails != null) {
                                            while (emails.moveToNext()) {
                                                email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                                            }
                                        }

                                    } while (phones.moveToNext());

                                    // Here the contact id goes in the second argument, whereas
                                    // ContactsLoader passes it first. Entries are appended on the
                                    // main thread to the shared global list, which must exist
                                    // before loading and is not cleared here.
                                    final Contact contact = new Contact(0,
                                            id,
                                            photo_uri,
                                            name,
                                            getPhones(phoneNumberMobile, phoneNumberHome, phoneNumberWork),
                                            email,
                                            ""
                                    );



                                    // Posted once per contact, each time adding it and handing over
                                    // the whole shared list, so the listener sees the list grow. It
                                    // is never called if no contact has data rows.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Globals.CONTACTS_LIST.add(contact);
                                            mListViewContactsLoaderResponse.processListViewContactsLoaderFinish(Globals.CONTACTS_LIST);
                                        }
                                    });

                                }

                            } catch (Exception e) {
                                // A failure for one contact is printed and the scan moves on, so
                                // that contact is never posted.
                                e.printStackTrace();
                            }
                        }

                        // Closed whether or not reading succeeded, before the outer cursor
                        // advances to the next contact.
                        if (phones != null) {
                            phones.close();
                        }
                        if (emails != null) {
                            emails.close();
                        }
                    } while (cur.moveToNext());
                }
                cur.close();
            }
        });
        // The queued work still runs; the thread ends once it is done.
        executor.shutdown();

        endnow = android.os.SystemClock.uptimeMillis();
        long time = (endnow - startnow)/1000;





    }

    /**
     * The list handed over is the shared Globals.CONTACTS_LIST itself, which keeps growing after
     * each call as later contacts arrive.
     */
    public interface OnListViewContactsLoaderResponse {
        void processListViewContactsLoaderFinish(ArrayList<Contact> contactArrayList);
    }

    /**
     * Same joining rule as in ContactsLoader: non-empty numbers in the order mobile, home, work,
     * separated by " | ". For example, mobile "555" and work "777" give "555 | 777". It uses
     * String.equals, so every argument must be non-null.
     */
    private String getPhones(String phoneNumberMobile, String phoneNumberHome, String phoneNumberWork){
        StringBuilder builderPhones = new StringBuilder();

        if(!phoneNumberMobile.equals("")) {
            builderPhones.append(phoneNumberMobile);
        }

        if(!phoneNumberHome.equals("") && builderPhones.length() > 0 ) {
            builderPhones.append(" | ");
            builderPhones.append(phoneNumberHome);
        } else if (!phoneNumberHome.equals("")) {
            builderPhones.append(phoneNumberHome);
        }

        if(!phoneNumberWork.equals("") && builderPhones.length() > 0 ) {
            builderPhones.append(" | ");
            builderPhones.append(phoneNumberWork);
        } else if (!phoneNumberWork.equals("")) {
            builderPhones.append(phoneNumberWork);
        }

        return builderPhones.toString();
    }
}
