package alrono.quickdial.models;

import android.graphics.Bitmap;

/**
 * The type Contacts group.
 */
public class ContactsGroup {

    private long mGroupId;
    private String mGroupName;
    private Bitmap mContactGroupPhoto;
    /**
     * Any group built without an explicit flag reports "notdef". Callers test the flag by string
     * comparison.
     */
    private String mIsDefaultGroup = "notdef";

    /**
     * Instantiates a new Contacts group.
     */
    public ContactsGroup() {

    }

    /**
     * Instantiates a new Contacts group.
     *
     * @param groupId           the group id
     * @param groupName         the group name
     * @param contactGroupPhoto the contact group photo
     */
    public ContactsGroup(long groupId, String groupName, Bitmap contactGroupPhoto) {
        mGroupId = groupId;
        mGroupName = groupName;
        mContactGroupPhoto = contactGroupPhoto;
    }

    /**
     * Instantiates a new Contacts group.
     *
     * @param groupId           the group id
     * @param groupName         the group name
     * @param contactGroupPhoto the contact group photo
     * @param isDefaultGroup    the is default group
     */
    public ContactsGroup(long groupId, String groupName, Bitmap contactGroupPhoto, String isDefaultGroup) {
        mGroupId = groupId;
        mGroupName = groupName;
        mContactGroupPhoto = contactGroupPhoto;
        mIsDefaultGroup = isDefaultGroup;
    }

    /**
     * Gets group id.
     *
     * @return the group id
     */
    public long getGroupId() {
        return mGroupId;
    }

    /**
     * Sets group id.
     *
     * @param groupId the group id
     */
    public void setGroupId(long groupId) {
        this.mGroupId = groupId;
    }

    /**
     * Get group name string.
     *
     * @return the string
     */
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * Sets group name.
     *
     * @param groupName the group name
     */
    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    /**
     * Gets contact group photo.
     *
     * @return the contact group photo
     */
    public Bitmap getContactGroupPhoto() {
        return mContactGroupPhoto;
    }

    /**
     * Sets contact group photo.
     *
     * @param contactGroupPhoto the contact group photo
     */
    public void setContactGroupPhoto(Bitmap contactGroupPhoto) {
        this.mContactGroupPhoto = contactGroupPhoto;
    }

    /**
     * Is contact group default string.
     *
     * @return the string
     */
    public String isContactGroupDefault() {
        return mIsDefaultGroup;
    }

    /**
     * Sets contact group default.
     *
     * @param isDefaultGroup the is default group
     */
    public void setContactGroupDefault(String isDefaultGroup) {
        this.mIsDefaultGroup = isDefaultGroup;
    }
}
