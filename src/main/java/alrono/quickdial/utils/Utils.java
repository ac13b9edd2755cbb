/*
 * Gathers static helpers for the app's screens and storage. It makes numeric IDs from the clock
 * plus a random offset, measures the usable window size, and derives two-letter initials. It loads
 * background and contact pictures with a bundled fallback image, and converts bitmaps to and from
 * Base64 PNG text. The file helpers build paths under the app's external files directory, where a
 * root folder holds background images and two subfolders hold contact pictures named by decimal
 * IDs; copy and copyFile do the byte copying for every add method. Contact lists are stored as
 * Gson JSON in default shared preferences, and group names go through GetPreferences.
 */
package alrono.quickdial.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import alrono.quickdial.R;
import alrono.quickdial.ShowCustomToastActivity;
import alrono.quickdial.models.Contact;
import alrono.quickdial.models.ContactsGroup;

/**
 * Provides utility methods.
 */
public class Utils {

    /**
     * Provides unique ID.
     *
     * @return long ID
     */
    public static long getUniqueGuestID() {
        // Builds the random offset in three draws: high falls in 10000..999999, low in 100..9999,
        // and result in low..high-1. The smallest high exceeds the largest low by one, so high -
        // low is at least 1 and nextInt never gets a non-positive bound. Example: high 50000 and
        // low 500 give a result between 500 and 49999.
        Random rand = new Random();
        int high = rand.nextInt(990000) + 10000;
        int low = rand.nextInt(9900) + 100;
        int result = rand.nextInt(high - low) + low;
        final long timeStamp;
        // From API 26 the current time is formatted and parsed back with the same pattern through
        // getMilliFromDate; the pattern has no 'S' letter, so the timestamp keeps no part below
        // the second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss:ms");
            String dateString = formatter.format(Calendar.getInstance().getTime());
            timeStamp = getMilliFromDate(dateString);
        } else {
            // Before API 26 the parse input is the text of Date.toString(), and the pattern is
            // picked by whether that text contains a dash.
            String date = Calendar.getInstance().getTime().toString();
            Date convertedDate = new Date();
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf;
            if (date.contains("-")) {
                sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
            } else {
                sdf = new SimpleDateFormat("HH:mm");
            }
            // If parsing throws, convertedDate keeps the current time it was created with, so cal
            // still gets a time and the method returns normally.
            try {
                convertedDate = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.setTime(convertedDate);
            timeStamp = cal.getTimeInMillis();
        }
        // The offset adds at most 999998 milliseconds, just under seventeen minutes, to the
        // timestamp.
        return timeStamp + result;
    }

    /**
     * Converts string date to long.
     *
     * @param dateInString the string date to be converted.
     * @return the long date.
     */
    public static long getMilliFromDate(String dateInString) {
        // Starts from the current time so that a string the formatter cannot parse yields now
        // instead of an exception; the ParseException is only printed.
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss:ms");
        try {
            date = formatter.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Provides width of screen display.
     *
     * @param activity used to get screen display width.
     * @return display width in integer.
     */
    public static int getDisplayWidth(Activity activity) {
        int width;
        // From API 30 the width is the window bounds minus the left and right system-bar insets,
        // counted even while the bars are hidden; bounds 1080 wide with zero side insets give
        // 1080. Older releases use the default display's width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            width = windowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            width = activity.getWindowManager()
                    .getDefaultDisplay()
                    .getWidth();
        }
        return width;
    }

    /**
     * Provides height of screen display.
     *
     * @param activity used to get screen display height.
     * @return display height in integer.
     */
    public static int getDisplayHeight(Activity activity) {
        int height;
        // Mirrors getDisplayWidth on the vertical axis: bounds 2400 high minus a 63 top inset and
        // a 126 bottom inset give 2211.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            height = windowMetrics.getBounds().height() - insets.top - insets.bottom;
        } else {
            height = activity.getWindowManager()
                    .getDefaultDisplay()
                    .getHeight();
        }
        return height;
    }

    /**
     * Provides contact icon name by full name text.
     *
     * @param fullName contact full name.
     * @return icon name String.
     */
    public static String getContactIconName(String fullName) {
        String result;
        // A name with a space takes the first letter of each of its first two space-separated
        // words, so "red fox" gives "RF".
        if (fullName.contains(" ")) {
            try {
                String[] str = fullName.split(" ");
                StringBuilder sb = new StringBuilder();
                String firstWord = str[0].toUpperCase();
                sb.append(firstWord.substring(0, 1));
                String secondWord = str[1].toUpperCase();
                sb.append(secondWord.substring(0, 1));
                result = sb.toString();
            } catch (Exception e) {
                result = fullName.substring(0, 2).toUpperCase();
            }
        } else {
            // Takes up to two characters, so a one-character name gives that character alone.
            result = fullName.substring(0, Math.min(2, fullName.length())).toUpperCase();
        }
        // An empty name takes the no-space branch and returns an empty string.
        return result;
    }

    /**
     * Provides custom background by filepath.
     *
     * @param res  to convert bitmap into bitmap drawable to be used by components.
     * @param pref used to get stored filepath.
     * @return Drawable background.
     */
    public static Drawable getCustomBackground(Resources res, GetPreferences pref) {
        Drawable customBg;
        // The path comes from GetPreferences; when no file exists there, or any exception is
        // thrown (new File(null) throws for a null path), the bundled im_cool image is decoded
        // instead.
        String filePath = pref.getBackgroundPicturePath();
        Bitmap backgroundBitmap;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                // decodeFile reads the whole image at full resolution, with no sampling.
                backgroundBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                customBg = new BitmapDrawable(res, backgroundBitmap);
            } else {
                backgroundBitmap = BitmapFactory.
                        decodeResource(res,
                                R.drawable.im_cool);
                customBg = new BitmapDrawable(res, backgroundBitmap);
            }
        } catch (Exception e) {
            backgroundBitmap = BitmapFactory.
                    decodeResource(res,
                            R.drawable.im_cool);
            customBg = new BitmapDrawable(res, backgroundBitmap);
            e.printStackTrace();
        }
        return customBg;
    }

    /**
     * Creates basic background.
     *
     * @param res  to convert bitmap into bitmap drawable to be used by components.
     * @param pref not used
     * @return Drawable background.
     */
    public static Drawable getBaseBackground(Resources res, GetPreferences pref) {
        // Decodes the bundled image afresh on every call, so each caller gets its own
        // BitmapDrawable.
        Drawable customBg;
        Bitmap backgroundBitmap;
        backgroundBitmap = BitmapFactory.
                decodeResource(res,
                        R.drawable.im_cool);
        customBg = new BitmapDrawable(res, backgroundBitmap);
        return customBg;
    }

    /**
     * Provides contact picture.
     *
     * @param res      to convert bitmap into bitmap drawable to be used by components.
     * @param fileName stored filepath.
     * @return Drwable contact picture.
     */
    public static Drawable getContactPictureDrawable(Resources res, String fileName) {
        // Same fallback rule as getCustomBackground, with the path given by the caller instead of
        // read from preferences.
        Drawable customBg;
        Bitmap backgroundBitmap;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                backgroundBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                customBg = new BitmapDrawable(res, backgroundBitmap);
            } else {
                backgroundBitmap = BitmapFactory.
                        decodeResource(res,
                                R.drawable.im_cool);
                customBg = new BitmapDrawable(res, backgroundBitmap);
            }
        } catch (Exception e) {
            backgroundBitmap = BitmapFactory.
                    decodeResource(res,
                            R.drawable.im_cool);
            customBg = new BitmapDrawable(res, backgroundBitmap);
            e.printStackTrace();
        }
        return customBg;
    }

    /**
     * Sets standard list title.
     *
     * @param mainActivity to get context.
     * @param listTitle    title text.
     */
    public static void setListTitle(Activity mainActivity, String listTitle) {
        mainActivity.setTitle(listTitle);
    }

    /**
     * Prepares to show custom toast.
     *
     * @param context   to get context.
     * @param bitmap    icon showed in toast.
     * @param text      text showed in toast.
     * @param position  place od toast how appearing.
     * @param toastType the type of toast.
     */
    public static void showCustomToast(Context context,
                                       Bitmap bitmap,
                                       String text,
                                       int position,
                                       int toastType) {
        // A null bitmap is replaced by Globals.BITMAP_CLASS, which selects a different
        // ShowCustomToastActivity constructor rather than passing null along.
        if (bitmap == null)
            new ShowCustomToastActivity(context, Globals.BITMAP_CLASS, text, position, toastType)
                    .showCustomAlert();
        else
            new ShowCustomToastActivity(context, bitmap, text, position, toastType)
                    .showCustomAlert();
    }

    /**
     * Prepares to show custom toast.
     *
     * @param context   to get context.
     * @param newIcon   icon showed in toast.
     * @param text      text showed in toast.
     * @param position  place od toast how appearing.
     * @param toastType the type of toast.
     */
    public static void showCustomToast(Context context,
                                       int newIcon,
                                       String text,
                                       int position,
                                       int toastType) {
        // The int icon goes to its own ShowCustomToastActivity constructor; callers in this class
        // pass Toast.LENGTH_LONG as toastType.
        new ShowCustomToastActivity(context, newIcon, text, position, toastType).showCustomAlert();
    }

    /**
     * Prepares to show custom snackbar.
     *
     * @param context   to get context.
     * @param bundle    bundle describing the snack; nothing is shown when null.
     * @param snackIcon icon showed in snack.
     */
    public static void showCustomSnack(Context context, Bundle bundle, int snackIcon) {
        if (bundle != null)
            new ShowCustomToastActivity(context, bundle, snackIcon).showSnackAlert();
    }

    /**
     * Converts bitmap to string.
     *
     * @param newContactPic bitmap to convert to string.
     * @return String converted bitmap.
     */
    public static String convertToBase64(Bitmap newContactPic) {
        // PNG is lossless, so the quality of 100 has no effect; Base64.DEFAULT wraps the text with
        // line breaks, which convertToBitmap accepts because it decodes with the same flag. A null
        // bitmap throws NullPointerException here.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        newContactPic.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Converts bitmap to string.
     *
     * @param activity      to get context.
     * @param newContactPic bitmap to convert to string.
     * @return String converted bitmap.
     */
    public static String convertToBase64(Context activity, Bitmap newContactPic) {
        // Unlike the one-argument overload, a null bitmap returns null instead of throwing.
        String result = null;
        if (newContactPic != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            newContactPic.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] b = byteArrayOutputStream.toByteArray();
            result = Base64.encodeToString(b, Base64.DEFAULT);
            // If encoding gives null, the bundled group icon is encoded through the one-argument
            // overload and returned in its place.
            if (result == null) {
                Resources res = activity.getResources();
                result = Utils.
                        convertToBase64(BitmapFactory.decodeResource(
                                res,
                                R.mipmap.ic_contact_groups_filled_100));
            }
        }
        return result;
    }

    /**
     * Converts to bitmap from string.
     *
     * @param base64Str string to convert to bitmap.
     * @return Bitmap converted from string.
     */
    public static Bitmap convertToBitmap(String base64Str) {
        // Any exception while decoding, such as malformed Base64, is printed and null is returned;
        // valid Base64 that is not an image also gives null, since decodeByteArray returns null
        // for it.
        Bitmap decodedBitmap = null;
        try {
            byte[] decodedBytes = Base64.decode(base64Str, Base64.DEFAULT);
            decodedBitmap = BitmapFactory.
                    decodeByteArray(decodedBytes,
                            0,
                            decodedBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedBitmap;
    }

    /**
     * Provides connection status.
     *
     * @param context to get system services.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 an active network is needed whose capabilities include Wi-Fi, cellular,
        // Ethernet or Bluetooth transport. Because && binds tighter than ||, the condition reads
        // "capabilities missing, or none of the four present"; a network with only other
        // transports counts as unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities == null ||
                    !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) &&
                            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return false;
            }
            return true;
        } else {
            // Before API 23 the NetworkInfo path is used: no active network, or one not connected,
            // returns false.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    /**
     * Blocks the calling thread for one second; an interrupt ends the wait early and is only
     * printed. As an instance method it needs a Utils object to call.
     */
    void timeOut() {
        try {
            TimeUnit.SECONDS.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void addDocFileToRootFolderByUri(Context activity,
                                                   Uri fileUri,
                                                   String docFileName) {
        // Copies the content behind fileUri into the root folder under docFileName; on an
        // IOException, including a Uri that cannot be opened, a long centred toast with the sad
        // icon is shown.
        String rootFolderPath = getRootFolderPath(activity) + File.separator;
        // Old background files are deleted before the copy so the new file cannot be caught by
        // that deletion; if the copy then fails, the folder is left without a background file.
        deleteBackgroundFileFromRootFolder(activity);
        File imageFile = new File(rootFolderPath, docFileName);
        try {
            copyFile(activity, imageFile, fileUri);
        } catch (IOException e) {
            Utils.showCustomToast(
                    activity,
                    BitmapFactory
                            .decodeResource(activity
                                            .getResources(),
                                    R.mipmap.sad_128),
                    activity.getResources().getString(R.string.ooops)
                            + "\n" + activity.getResources().getString(R.string.try_uploading_another_picture),
                    Globals.GRAVITY_CENTER,
                    Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    public static void addDocFileToRootFolderByRealSourcePath(
            Context activity,
            String docFileName,
            String fileToRootFolderImagePath) {
        // Here docFileName is the source path and fileToRootFolderImagePath is the name of the
        // copy inside the root folder. Unlike the Uri variant, old backgrounds are not deleted and
        // no toast is shown; an IOException is only printed.
        File imageFile = new File(docFileName);
        String rootFolderPath = getRootFolderPath(activity) + File.separator;
        File newSourceFile = new File(rootFolderPath, fileToRootFolderImagePath);
        try {
            copy(imageFile, newSourceFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File getRootFolderFileByIndex(Context activity, int index) {
        // Returns the first listed file whose lowercased name contains any Globals.TYPE_AVAILABLE
        // entry, or null when the root folder is absent, empty or has no match. File.listFiles
        // gives no fixed order, so with several matches which one returns is not fixed.
        File[] rootFolderFileList = Utils.getRootFolderFileList(activity);
        if (rootFolderFileList != null) {
            if (rootFolderFileList.length > 0) {
                for (File file : rootFolderFileList) {
                    for (int i = 0; i < Globals.TYPE_AVAILABLE.length; i++) {
                        if (file.getName().toLowerCase().contains(Globals.TYPE_AVAILABLE[i])) {
                            return file;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static void addContactPictureToRootFolderByUri(Context activity,
                                                          Uri fileUri,
                                                          long pictureFileName) {
        // The copy is named by pictureFileName in decimal with no extension, e.g. 1234 becomes a
        // file named 1234, the form getContactPictureRootFolderFileById compares IDs against. The
        // folder path already ends in a separator before another is appended; java.io.File
        // collapses the doubled separator.
        String rootFolderPath = Utils.getContactPictureRootFolderPath(activity) + File.separator;
        File imageFile = new File(rootFolderPath, String.valueOf(pictureFileName));
        try {
            copyFile(activity, imageFile, fileUri);
        } catch (IOException e) {
            // Copy failures show the same sad-icon toast as the background variant.
            showCustomToast(
                    activity,
                    BitmapFactory
                            .decodeResource(activity
                                            .getResources(),
                                    R.mipmap.sad_128),
                    activity.getResources().getString(R.string.ooops)
                            + "\n" + activity.getResources().getString(R.string.try_uploading_another_picture),
                    Globals.GRAVITY_CENTER,
                    Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    /**
     * Copies a file given by path into the contact pictures folder under the decimal
     * pictureFileName; failures are only printed.
     */
    public static void addContactPictureToRootFolderByRealSourcePath(Context activity,
                                                                     String docFileName,
                                                                     long pictureFileName) {
        File imageFile = new File(docFileName);
        String rootFolderPath = Utils.getContactPictureRootFolderPath(activity) + File.separator;

        File newSourceFile = new File(rootFolderPath, String.valueOf(pictureFileName));
        try {
            copy(imageFile, newSourceFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the previous method, but the target is the backup contact pictures folder.
     */
    public static void addContactPictureToBackUpRootFolderByRealSourcePath(Context activity,
                                                                           String docFileName,
                                                                           long pictureFileName) {
        File imageFile = new File(docFileName);
        String rootFolderPath = Utils.getContactPicturesBackUpRootFolderPath(activity) + File.separator;

        File newSourceFile = new File(rootFolderPath, String.valueOf(pictureFileName));
        try {
            copy(imageFile, newSourceFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void addContactPictureFileToRootFolder(Context activity,
                                                         File docFile) {
        // Copies docFile into the contact pictures folder keeping its own name; a null docFile
        // does nothing and an IOException is only printed.
        if (docFile != null) {
            String rootFolderPath = Utils.
                    getContactPictureRootFolderPath(activity) + File.separator;

            File newSourceFile = new File(rootFolderPath, docFile.getName());
            try {
                copy(docFile, newSourceFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the contact pictures folder for a name equal to the ID in decimal, so -7 matches a
     * file named -7. Returns null when nothing matches or the folder does not exist, since
     * listFiles then returns null.
     */
    public static File getContactPictureRootFolderFileById(Context activity, long contactId) {
        File[] fileInRoot = Utils.getContactPictureRootFile(activity).listFiles();
        if (fileInRoot != null) {
            for (File file : fileInRoot) {
                if (file.getName().equals(String.valueOf(contactId))) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup in the backup contact pictures folder.
     */
    public static File getContactPictureBackUpRootFolderFileById(Context activity, long contactId) {
        File[] fileInRoot = Utils.getContactPictureBackUpRootFile(activity).listFiles();
        if (fileInRoot != null) {
            for (File file : fileInRoot) {
                if (file.getName().equals(String.valueOf(contactId))) {
                    return file;
                }
            }
        }
        return null;
    }

    public static String getContactPictureRootFolderPath(Context activity) {
        // Builds <external files dir>/<root_folder_name>/<contacts_pictures>/ with a trailing
        // separator. getExternalFilesDir(null) returns null when shared storage is unavailable,
        // and this then throws NullPointerException.
        File filesDir = activity.getExternalFilesDir(null);
        return filesDir.getAbsolutePath() + File.separator
                + activity.getResources().getString(R.string.root_folder_name)
                + File.separator
                + activity.getResources().getString(R.string.contacts_pictures)
                + File.separator;
    }

    /**
     * The backup pictures folder sits beside the contacts pictures folder, inside the same root
     * folder.
     */
    public static String getContactPicturesBackUpRootFolderPath(Context activity) {
        File filesDir = activity.getExternalFilesDir(null);
        return filesDir.getAbsolutePath() + File.separator
                + activity.getResources().getString(R.string.root_folder_name)
                + File.separator
                + activity.getResources().getString(R.string.backup_contacts_pictures)
                + File.separator;
    }

    /**
     * Wraps the path in a File without creating the directory; listFiles on it returns null until
     * mkdirs in copy or copyFile has created it.
     */
    private static File getContactPictureRootFile(Context activity) {
        String rootFoldePath = getContactPictureRootFolderPath(activity);
        return new File(rootFoldePath);
    }

    private static File getContactPictureBackUpRootFile(Context activity) {
        String rootFoldePath = getContactPicturesBackUpRootFolderPath(activity);
        return new File(rootFoldePath);
    }

    public static void copyFile(Context activity,
                                File dst,
                                Uri src) throws IOException {
        // The input is opened before dst is touched, so a Uri that cannot be opened throws without
        // deleting the old file. Then dst is deleted, its parent folders are made, and bytes move
        // in 1024-byte chunks until read returns -1; the nested finally blocks close the output
        // and then the input even when writing fails.
        InputStream in = activity.getContentResolver().openInputStream(src);
        try {
            if (dst.exists())
                dst.delete();
            // requireNonNull fails only for a dst with no parent part; the callers in this class
            // build dst inside a folder path.
            Objects.requireNonNull(dst.getParentFile()).mkdirs();
            OutputStream out;
            // java.nio.file needs API 26 on Android, hence the FileOutputStream branch; both
            // streams truncate an existing file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                out = java.nio.file.Files
                        .newOutputStream(dst.toPath());
            } else {
                out = new FileOutputStream(dst);
            }
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void copy(File src, File dst) throws IOException {
        // Parent folders are made only when dst does not exist yet. The source is opened before
        // dst, so a missing src throws before dst is created or truncated, though the parent
        // folders may already exist by then.
        if (!dst.exists())
            Objects.requireNonNull(dst.getParentFile()).mkdirs();
        InputStream in;
        // java.nio.file streams need API 26; older releases use the java.io classes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            in = java.nio.file.Files
                    .newInputStream(src.toPath());
        } else {
            in = new FileInputStream(src);
        }
        try {
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                out = java.nio.file.Files
                        .newOutputStream(dst.toPath());
            } else {
                out = new FileOutputStream(dst);
            }
            try {
                // Same 1024-byte loop and close order as copyFile, so an existing dst is
                // overwritten.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Root folder path with trailing separator; the background and contact picture paths in this
     * class all start from it.
     */
    public static String getRootFolderPath(Context activity) {
        File filesDir = activity.getExternalFilesDir(null);
        return filesDir.getAbsolutePath() + File.separator
                + activity.getResources().getString(R.string.root_folder_name)
                + File.separator;
    }

    /**
     * Unlike the contact pictures backup folder, this backup folder sits directly in the external
     * files directory, beside the root folder rather than inside it.
     */
    public static String getRootFolderBackupPath(Context activity) {
        File filesDir = activity.getExternalFilesDir(null);
        return filesDir.getAbsolutePath() + File.separator
                + activity.getResources().getString(R.string.backup)
                + File.separator;
    }

    public static void deleteBackgroundFileFromRootFolder(Context activity) {
        // Deletes each top-level entry whose lowercased name contains any Globals.TYPE_AVAILABLE
        // entry; a name matching several entries gets delete called again, which then just returns
        // false. A matching subfolder is removed only if empty, since File.delete does not remove
        // non-empty directories.
        File[] rootFolderFileList = getRootFolderFileList(activity);
        if (rootFolderFileList != null) {
            // delete old background files
            if (rootFolderFileList.length > 0) {
                for (File file : rootFolderFileList) {
                    for (int i = 0; i < Globals.TYPE_AVAILABLE.length; i++) {
                        if (file.getName().toLowerCase().contains(Globals.TYPE_AVAILABLE[i])) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes every entry in the contact pictures folder, ignoring each delete result; the folder
     * itself stays.
     */
    public static void deleteContactPictureFileFromRootFolder(Context activity) {
        File[] rootFolderFileList = getRootFolderContactPicturesFileList(activity);
        if (rootFolderFileList != null) {
            // delete all contact picture files
            if (rootFolderFileList.length > 0) {
                for (File file : rootFolderFileList) {
                    file.delete();
                }
            }
        }
    }

    public static void deleteContactPictureBackUpRootFolder(Context activity) {
        // Empties the backup contact pictures folder but keeps the folder; a missing folder is
        // skipped by the isDirectory check.
        File dir = getContactPictureBackUpRootFile(activity);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
    }

    /**
     * Deletes only the picture whose name equals the contact ID in decimal; other files stay.
     */
    public static void deleteContactPictureFileFromRootFolderByID(Context activity, long contactId) {
        File[] rootFolderFileList = getRootFolderContactPicturesFileList(activity);
        if (rootFolderFileList != null) {
            // delete the picture file of the given contact
            if (rootFolderFileList.length > 0) {
                for (File file : rootFolderFileList) {
                    if (file.getName().equals(String.valueOf(contactId))) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Same as the previous method, for the backup contact pictures folder.
     */
    public static void deleteContactPictureFileFromBackupRootFolderByID(Context activity, long contactId) {
        File[] rootFolderFileList = getRootBackupFolderContactPicturesFileList(activity);
        if (rootFolderFileList != null) {
            // delete the backup picture file of the given contact
            if (rootFolderFileList.length > 0) {
                for (File file : rootFolderFileList) {
                    if (file.getName().equals(String.valueOf(contactId))) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * listFiles returns null when the folder does not exist or cannot be read, which is why
     * callers check for null before the length.
     */
    public static File[] getRootFolderFileList(Context activity) {
        File rooFolderFile = getRootFolder(activity);
        return rooFolderFile.listFiles();
    }

    /**
     * Lists the contact pictures folder, with null under the same conditions as
     * getRootFolderFileList.
     */
    public static File[] getRootFolderContactPicturesFileList(Context activity) {
        File rooFolderFile = getContactPictureRootFile(activity);
        return rooFolderFile.listFiles();
    }

    public static File[] getRootBackupFolderContactPicturesFileList(Context activity) {
        File rooFolderFile = getContactPictureBackUpRootFile(activity);
        return rooFolderFile.listFiles();
    }

    public static File getRootFolder(Context activity) {
        String rootFoldePath = getRootFolderPath(activity);
        return new File(rootFoldePath);
    }

    public static void saveGroupsContactsList(String key,
                                              ArrayList<Contact> value,
                                              Context activity) {
        // Serialises the list with Gson and stores it under key with apply, which writes to disk
        // asynchronously. An empty list writes nothing, so any value already under key stays; a
        // null list throws at value.size().
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        if (value.size() > 0) {
            editor.putString(key, json);
            editor.apply();
        }
    }

    /**
     * Same as the keyed overload with the fixed key save_group_contacts_list; pass that key to
     * getSaveGroupsContactsList to read it back.
     */
    public static void saveGroupsContactsList(ArrayList<Contact> newGroup,
                                              Context activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(newGroup);
        if (newGroup.size() > 0) {
            editor.putString("save_group_contacts_list", json);
            editor.apply();
        }
    }

    public static String getSaveGroupsContactsListInString(String key, Context activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        Gson gson = new Gson();
        // Returns the stored JSON text unparsed, or null when nothing was saved under key.
        return pref.getString(key, null);
    }

    public static ArrayList<Contact> getSaveGroupsContactsList(String key, Context activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        Gson gson = new Gson();
        // The TypeToken carries the generic ArrayList<Contact> type Gson needs to build Contact
        // objects. A missing key gives a null string, for which Gson.fromJson returns null;
        // malformed JSON throws JsonSyntaxException.
        Type type = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        return gson.fromJson(pref.getString(key, null), type);
    }

    /**
     * The default and current group names, as GetPreferences keeps them.
     */
    public static String getDefaultGroup(Context context) {
        return new GetPreferences(context).getDefaultGroupName();
    }

    /**
     * Stores only the group's name; a null contactsGroup throws NullPointerException.
     */
    public static void setDefaultGroup(Context context, ContactsGroup contactsGroup) {
        new GetPreferences(context).setAsDefaultGroupName(contactsGroup.getGroupName());
    }

    public static String getCurrentGroup(Context context) {
        return new GetPreferences(context).getCurrentGroupName();
    }

    /**
     * Like the other group helpers, a fresh GetPreferences is built per call; nothing is cached in
     * Utils.
     */
    public static void setCurrentGroup(Context context, String groupName) {
        new GetPreferences(context).setCurrentGroupName(groupName);
    }
}
