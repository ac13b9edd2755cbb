package alrono.quickdial.models;

import android.net.Uri;

/**
 * The type Contact.
 */
public class Contact {
    private long mContactId;
    private long mContactListId;
    private String mContactPhoto;
    private String mContactName;
    private String mContactPhoneNumber;
    private String mContactEmail;
    private String mContactsGroupName;
    /**
     * No constructor sets this, so it is 0 until setContactColor is called.
     */
    private long mContactColor;
    /**
     * Only the constructors that take a checked argument, the setter or toggleChecked change this.
     */
    private boolean mContactChecked = false;
    private Uri mUri;

    /**
     * Instantiates a new Contact.
     */
    public Contact() {
    }


    /**
     * Instantiates a new Contact.
     *
     * @param contactId          the contact id
     * @param contactListId      the contact list id
     * @param contactPhoto       the contact photo
     * @param contactName        the contact name
     * @param contactPhoneNumber the contact phone number
     * @param contactEmail       the contact email
     * @param contactsGroup      the contacts group
     */
    public Contact(long contactId, long contactListId, String contactPhoto, String contactName, String contactPhoneNumber, String contactEmail, String contactsGroup) {
        mContactId = contactId;
        mContactListId = contactListId;
        mContactPhoto = contactPhoto;
        mContactName = contactName;
        mContactPhoneNumber = contactPhoneNumber;
        mContactEmail = contactEmail;
        mContactsGroupName = contactsGroup;
    }

    /**
     * Instantiates a new Contact.
     *
     * @param contactId          the contact id
     * @param contactListId      the contact list id
     * @param uri                the uri
     * @param contactName        the contact name
     * @param contactPhoneNumber the contact phone number
     * @param contactEmail       the contact email
     * @param contactsGroup      the contacts group
     */
    public Contact(long contactId, long contactListId, Uri uri, String contactName, String contactPhoneNumber, String contactEmail, String contactsGroup) {
        mContactId = contactId;
        mContactListId = contactListId;
        mUri = uri;
        mContactName = contactName;
        mContactPhoneNumber = contactPhoneNumber;
        mContactEmail = contactEmail;
        mContactsGroupName = contactsGroup;
    }

    /**
     * Instantiates a new Contact.
     *
     * @param contactsId         the contacts id
     * @param contactPhoto       the contact photo
     * @param contactName        the contact name
     * @param contactPhoneNumber the contact phone number
     * @param contactEmail       the contact email
     * @param contactsGroupName  the contacts group name
     */
    public Contact(long contactsId, String contactPhoto, String contactName, String contactPhoneNumber, String contactEmail, String contactsGroupName) {
        mContactId = contactsId;
        mContactPhoto = contactPhoto;
        mContactName = contactName;
        mContactPhoneNumber = contactPhoneNumber;
        mContactEmail = contactEmail;
        mContactsGroupName = contactsGroupName;
    }

    /**
     * Instantiates a new Contact.
     *
     * @param contactPhoto       the contacts photo
     * @param contactName        the contact name
     * @param contactPhoneNumber the contact phone number
     * @param contactEmail       the contact email
     * @param contactsGroupName  the contacts group name
     */
    public Contact(String contactPhoto, String contactName, String contactPhoneNumber, String contactEmail, String contactsGroupName) {
        mContactPhoto = contactPhoto;
        mContactName = contactName;
        mContactPhoneNumber = contactPhoneNumber;
        mContactEmail = contactEmail;
        mContactsGroupName = contactsGroupName;
    }

    /**
     * Instantiates a new Contact.
     *
     * @param contactPhoto       the contact photo
     * @param contactName        the contact name
     * @param contactPhoneNumber the contact phone number
     * @param contactEmail       the contact email
     * @param contactsGroupName  the contacts group name
     * @param checked            the checked
     */
    public Contact(String contactPhoto, String contactName, String contactPhoneNumber, String contactEmail, String contactsGroupName, boolean checked) {
        mContactPhoto = contactPhoto;
        mContactName = contactName;
        mContactPhoneNumber = contactPhoneNumber;
        mContactEmail = contactEmail;
        mContactsGroupName = contactsGroupName;
        mContactChecked = checked;
    }

    /**
     * Instantiates a new Contact.
     *
     * @param contactPhoto       the contact photo
     * @param contactName        the contact name
     * @param contactPhoneNumber the contact phone number
     * @param contactEmail       the contact email
     * @param checked            the checked
     * @param uri                the uri
     */
    public Contact(String contactPhoto, String contactName, String contactPhoneNumber, String contactEmail, boolean checked, Uri uri) {
        mContactPhoto = contactPhoto;
        mContactName = contactName;
        mContactPhoneNumber = contactPhoneNumber;
        mContactEmail = contactEmail;
        mContactChecked = checked;
        mUri = uri;
    }

    /**
     * Instantiates a new Contact.
     *
     * @param phName the contact name
     * @param phNumber the contact phone number
     */
    public Contact(String phName, String phNumber) {
        mContactName = phName;
        mContactPhoneNumber = phNumber;
    }

    /**
     * Gets contact _id.
     *
     * @return the contact _id
     */
    public long getContactId() {
        return mContactId;
    }

    /**
     * Sets contact _id.
     *
     * @param mContactId the contact _id
     */
    public void setContactId(long mContactId) {
        this.mContactId = mContactId;
    }

    /**
     * Gets contact list _id.
     *
     * @return the contact list _id
     */
    public long getContactListId() {
        return mContactListId;
    }

    /**
     * Sets contact list _id.
     *
     * @param mContactListId the contact list _id
     */
    public void setContactListId(long mContactListId) {
        this.mContactListId = mContactListId;
    }

    /**
     * Get contact photo string.
     *
     * @return the string
     */
    public String getContactPhotoURL() {
        return mContactPhoto;
    }

    /**
     * Sets contact photo.
     *
     * @param contactPhotoURL the contact photo url
     */
    public void setContactPhotoURL(String contactPhotoURL) {
        this.mContactPhoto = contactPhotoURL;
    }

    /**
     * Get contact name string.
     *
     * @return the string
     */
    public String getContactName() {
        return mContactName;
    }

    /**
     * Sets contact name.
     *
     * @param contactName the contact name
     */
    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    /**
     * Gets contact phone number.
     *
     * @return the contact phone number
     */
    public String getContactPhoneNumber() {
        return mContactPhoneNumber;
    }

    /**
     * Sets contact phone number.
     *
     * @param contactNPhoneNumber the contact phone number
     */
    public void setContactPhoneNumber(String contactNPhoneNumber) {
        this.mContactPhoneNumber = contactNPhoneNumber;
    }

    /**
     * Gets contact email.
     *
     * @return the contact email
     */
    public String getContactEmail() {
        return mContactEmail;
    }

    /**
     * Sets contact email.
     *
     * @param contactEmail the contact email
     */
    public void setContactEmail(String contactEmail) {
        this.mContactEmail = contactEmail;
    }

    /**
     * Gets contacts group name.
     *
     * @return the contacts group name
     */
    public String getContactsGroup() {
        return mContactsGroupName;
    }

    /**
     * Sets contacts group name.
     *
     * @param contactsGroupName the contacts group name
     */
    public void setContactsGroup(String contactsGroupName) {
        this.mContactsGroupName = contactsGroupName;
    }

    /**
     * Gets contact color.
     *
     * @return the contact color
     */
    public long getContactColor() {
        return mContactColor;
    }

    /**
     * Sets contact color.
     *
     * @param mContactColor the contact color
     */
    public void setContactColor(long mContactColor) {
        this.mContactColor = mContactColor;
    }

    /**
     * Gets contact is checked.
     *
     * @return the contact checked
     */
    public boolean getContactChecked() {
        return mContactChecked;
    }

    /**
     * Sets contact checked.
     *
     * @param mContactChecked the contact checked
     */
    public void setContactChecked(boolean mContactChecked) {
        this.mContactChecked = mContactChecked;
    }

    /**
     * Gets uri.
     *
     * @return the uri
     */
    public Uri getUri() {
        return  mUri;
    }

    /**
     * Sets uri.
     *
     * @param mUri the Uri
     */
    public void setUri(Uri mUri) {
        this.mUri = mUri;
    }

    /**
     * Toggle checked.
     */
    public void toggleChecked() {
        // Flips the current state. Calling it twice restores the original value.
        mContactChecked = !mContactChecked;
    }
}
