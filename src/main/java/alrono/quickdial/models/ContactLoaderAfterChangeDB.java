package alrono.quickdial.models;

/**
 * The type Contact loader after change db.
 */
public class ContactLoaderAfterChangeDB {
    private long mId;
    private String mName;
    private String mPhoto;

    /**
     * Instantiates a new Contact loader after change db.
     */
    public ContactLoaderAfterChangeDB() {
    }

    /**
     * Instantiates a new Contact loader after change db.
     *
     * @param id    the id
     * @param name  the name
     * @param photo the photo
     */
    public ContactLoaderAfterChangeDB(long id, String name, String photo) {
        mId = id;
        mName = name;
        mPhoto = photo;
    }

    /**
     * Get contact after change db id long.
     *
     * @return the long
     */
    public long getContactAfterChangeDBId() {
        return mId;
    }

    /**
     * Get contact after change db name string.
     *
     * @return the string
     */
    public String getContactAfterChangeDBName() {
        return mName;
    }

    /**
     * Get contact after change db photo string.
     *
     * @return the string
     */
    public String getContactAfterChangeDBPhoto() {
        return mPhoto;
    }


}
