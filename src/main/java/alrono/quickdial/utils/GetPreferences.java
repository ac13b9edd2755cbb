/*
 * Reads and writes the app's settings in the context's default SharedPreferences, with a getter
 * and setter per key. Each call looks up the preferences afresh, and setters use apply(). When a
 * key is unset, getters fall back to defaults from Globals, from a string resource or from fixed
 * literals. Per-contact picture paths live in the same file, keyed by the contact id's decimal
 * string.
 */
package alrono.quickdial.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import alrono.quickdial.R;

public class GetPreferences {

    /**
     * Every method needs mContext; mResources is only set by the two-argument constructor.
     */
    Context mContext;
    Resources mResources;

    public GetPreferences(Context context) {
        mContext = context;
    }

    public GetPreferences(Context context, Resources resources) {
        mContext = context;
        mResources = resources;
    }

    public String getDefaultGroupName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns an empty string when no default group has been saved.
        return prefs.getString("default_group_name", "");
    }

    public void setAsDefaultGroupName(String defaultName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("default_group_name", defaultName);
        // apply() returns before the disk write finishes, but a following getter on the same
        // preferences already sees the new value.
        editor.apply();
    }

    public String getCurrentGroupName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // When unset, falls back to the default_contacts_group string resource in the current
        // locale, unlike getDefaultGroupName, which falls back to empty.
        return prefs.getString("current_group_name", mContext.getResources().getString(R.string.default_contacts_group));
    }

    public void setCurrentGroupName(String defaultName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("current_group_name", defaultName);
        editor.apply();
    }

    public int getDisplayWidth() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns 700 until setDisplayWidth has stored a value.
        return prefs.getInt("display_width", 700);
    }

    public void setDisplayWidth(int displayWidth) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("display_width", displayWidth);
        editor.apply();
    }

    public String getColorValue() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return "";
    }

    public void setColorValue(String colorValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();

        editor.apply();
    }

    public String getColorName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return "";
    }

    public void setColorName(String colorName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();

        editor.apply();
    }

    public void setBackgroundPicturePath(String bgPicturePath) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("background_picture_path", bgPicturePath);
        editor.apply();
    }

    public String getBackgroundPicturePath() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Null, not an empty string, means no background picture has been chosen.
        return prefs.getString("background_picture_path", null);
    }



    public void setContactPicturePath(long contactId, String picturePath) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is just the id's digits, so contact 42 is stored under "42" in the same file as
        // the named settings.
        editor.putString(String.valueOf(contactId), picturePath);
        editor.apply();
    }

    public String getContactPicturePath(long contactId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Null when no picture path was stored for this contact.
        return prefs.getString(String.valueOf(contactId), null);
    }





    public int getContactsInRowNum() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to 2 and is returned as stored, without clamping to the 1 to 5 range kept in
        // Globals.
        return prefs.getInt("contacts_in_row", Globals.CONTACTS_IN_ROW_DEFAULT_VALUE);
    }

    public void setContactsInRowNum(int contactsInRowNum) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("contacts_in_row", contactsInRowNum);
        editor.apply();
    }

    public String getFontSizeGroupName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Stored and read as a String with default "24", while the contact font sizes are ints.
        // SharedPreferences throws ClassCastException when a key is read with a different type, so
        // each key must keep one type.
        return prefs.getString("font_size_group_name", Globals.GROUP_NAME_TEXT_SIZE_DEFAULT_VALUE);
    }

    public void setFontSizeGroupName(String fontSizeGroupName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("font_size_group_name", fontSizeGroupName);
        editor.apply();
    }

    public int getFontSizeContactName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to 16, inside Globals' 12 to 36 range, and is returned as stored.
        return prefs.getInt("font_size_contact_name", Globals.CONTACTS_NAME_TEXT_SIZE_DEFAULT_VALUE);
    }

    public void setFontSizeContactName(int fontSizeContactName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("font_size_contact_name", fontSizeContactName);
        editor.apply();
    }

    public int getFontSizeContactNumber() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to 12, inside Globals' 10 to 24 range, and is returned as stored.
        return prefs.getInt("font_size_contact_number", Globals.CONTACTS_NUMBER_TEXT_SIZE_DEFAULT_VALUE);
    }

    public void setFontSizeContactNumber(int fontSizeContactNumber) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("font_size_contact_number", fontSizeContactNumber);
        editor.apply();
    }

}
