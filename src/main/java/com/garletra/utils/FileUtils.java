/*
 * Lists, counts, creates and deletes files under external storage, parses firmware file names, and
 * builds MediaStore entries for the app's media folder. Below API 30, files are found by listing a
 * folder directly. From API 30, getFilesList instead queries MediaStore through getCursor for rows
 * whose path contains AppConfig.app_media_folder_new, and keeps only images and videos. A new
 * media file goes through getContentValue, then getUri, which inserts the row as pending, then
 * setPending, which clears that flag in the values. Paths given to isDirExist and makeDir are
 * resolved against the external storage root by getFile.
 */
package com.garletra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.braravia.ab.screens.AppConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FileUtils {

    private static final String TAG = ".FileUtils";
    /**
     * Stripped by parseDeviceName and parseDeviceVersion; String.replace removes every occurrence,
     * not only a leading one.
     */
    private static final String prefix = "atn_";

    /**
     * get List of files where the specified folder
     * from SDK 30 on the files come from the media store, see getFilesList(context)
     * @param folderPath: path
     * @return List<File>: files
     */
    public static List<File> getFilesList(String folderPath, Context context) {
        Log.i(TAG, "getListOfFiles " + folderPath);
        List<File> list = new ArrayList<>();

        // From API 30 the folderPath argument is ignored and MediaStore results are returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getFilesList(context);
        } else {
            File folder = new File(folderPath);
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null) {
                for (File listOfFile : listOfFiles) {
                    // Only direct children that are regular files are kept; subfolders are skipped
                    // and not searched.
                    if (listOfFile.isFile()) {
                        list.add(listOfFile);
                    }
                }
            }
        }
        return list;
    }

    /**
     * get list of file name in source directory into array
     * @param directory:  path
     * @return List<String>: files
     */
    public static List<String> getListOfFiles(String directory) {
        Log.i(TAG, "getListOfFiles " + directory);
        List<String> list = new ArrayList<>();

        File folder = new File(directory);
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles != null) {
            for (File listOfFile : listOfFiles) {
                if (listOfFile.isFile()) {
                    // Stores names only, without the folder path, unlike the extension variant,
                    // which returns absolute paths.
                    list.add(listOfFile.getName());
                }
            }
        }
        return list;
    }

    /**
     * @return list of files with extension: *ext, or null if the folder can't be listed
     */
    private static List<String> getListOfFiles(String dir, String ext) {
        Log.w(TAG, "path: " + dir + " ext: " + ext);
        List<String> list = new ArrayList<>();

        // Adds the dot so that bin and .bin select the same files; the suffix match is
        // case-sensitive.
        if (!ext.startsWith(".")) {
            ext = "." + ext;
        }

        final String suffix = ext;
        FilenameFilter filenameFilter = (dir1, name) -> name.endsWith(suffix);

        File folder = new File(dir);
        File[] listOfFiles = folder.listFiles(filenameFilter);
        if (listOfFiles != null) {
            for (File listOfFile : listOfFiles) {
                list.add(listOfFile.getAbsolutePath());
                Log.w("val", listOfFile.getAbsolutePath());
                System.out.println(listOfFile);
            }
        } else {
            // Returns null, not an empty list, when listFiles fails, for instance when the folder
            // is missing or is not a directory, so callers must tell the two apart.
            return null;
        }
        return list;
    }

    /**
     * get real path from file
     * @param context: context
     * @param contentUri: uri
     * @return String: path
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

            // requireNonNull turns a null query result into a NullPointerException; the finally
            // block still runs but has nothing to close.
            int column_index = Objects.requireNonNull(cursor).getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Check if folder exist
     * @param path: path
     * @return Boolean: check exist
     */
    public static boolean isDirExist(String path) {
        // getFile joins this path straight onto the storage root string, so without the slash a
        // name like rootdocs would result instead of root/docs.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        File dir = getFile(path);
        return dir.exists();
    }

    /**
     * Create folder
     * @param path: paths
     * @return Boolean: check make directory
     */
    public static boolean makeDir(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        File folder = getFile(path);
        // mkdirs returns false if the folder already exists, so false does not always mean
        // failure.
        return folder.mkdirs();
    }

    /**
     * append dir for downloads
     */
    public static void initAppDir() {
        // Stores the work folder in the static AppConfig.dir field and creates it with any missing
        // parents; the mkdirs result is not checked.
        AppConfig.dir = new File(Environment.getExternalStorageDirectory() + "/atn.ab.temp");
        Log.w(TAG, "work dir: " + AppConfig.dir.toString());

        if (!AppConfig.dir.exists()) {
            AppConfig.dir.mkdirs();
        }
    }

    public static int getCountFile(int type) {
        final File dir = new File(Environment.getExternalStorageDirectory(), "");
        int count = 0;
        if (dir.exists()) {
            // Counts every entry in the storage root, files and folders alike; requireNonNull
            // throws if the root cannot be listed.
            count = Objects.requireNonNull(dir.list()).length;
        }
        return count;
    }

    //files with the given extension in a folder of external storage
    public static List<String> getAppFolderExtList(String folder, String ext) {
        // The folder is appended as given, so it needs a leading slash; the result can be null, as
        // from getListOfFiles(dir, ext).
        String path = Environment.getExternalStorageDirectory() + folder;
        return getListOfFiles(path, ext);
    }

    //file size in mb
    public static long getFileSize(String dir) {
        final File file = new File(dir);
        long size = file.length();
        if (size > 0) {
            // Integer division truncates, so 3,500,000 bytes gives 3 and any file under 1 MB gives
            // 0; a missing file also gives 0 because length() returns 0.
            size = size / 1048576; //mb
        }
        return size;
    }

    //DELETE
    private static boolean deleteDir(File dir) {
        // Works depth-first: children are deleted before their folder, and the first failure stops
        // the walk, leaving whatever was already removed deleted.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String string : Objects.requireNonNull(children)) {
                boolean success = deleteDir(new File(dir, string));
                if (!success) {
                    return false;
                }
            }
        }
        MediaStore.Files.getContentUri(TAG);
        // A plain file skips the loop and is deleted here; a null dir throws NullPointerException.
        return Objects.requireNonNull(dir).delete();
    }

    /**
     * Rename folder
     * @param path: paths
     * @param pathNew: newPaths
     * */
    public void renameDirectory(String path, String pathNew) {
        File file = new File(path);
        // Reports the outcome only on standard output and returns nothing; a missing or non-folder
        // source just prints a message.
        if (file.exists() && file.isDirectory()) {
            File newFile = new File(pathNew);
            if (file.renameTo(newFile)) {
                System.out.println("Success!");
            } else {
                System.out.println("Error");
            }
        } else {
            System.out.println("Directory does not exist: " + path);
        }
    }

    /**
     * Clear folder
     * @param dir: paths
     * @return Boolean: result clear file
     */
    public static boolean clearDir(File dir) {
        // Empties the folder through deleteDir and then deletes the folder itself, so the folder
        // does not remain; a failure on any child returns false with the folder partly emptied.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String string : Objects.requireNonNull(children)) {
                boolean success = deleteDir(new File(dir, string));
                if (!success) {
                    return false;
                }
            }
        }
        return Objects.requireNonNull(dir).delete();
    }

    /**
     * Delete file from source path.
     * only file path !!!
     * uri string "//"
     * @param txt_path: path
     * @return Boolean: result delete file
     */
    public static boolean deleteFile(String txt_path) {
        boolean isDeleted = false;
        String temp = txt_path.replace("file:///", "");
        if (!txt_path.isEmpty()) {
            File f = new File(temp);
            isDeleted = f.delete();
        }
        return isDeleted;
    }

    //Parse file name
    // atn_xsight4k_2_2_0_15.bin
    public String parseDeviceName(String fileName) {
        // return xsight4k
        String model = "";
        if (!(fileName == null || fileName.isEmpty())) {
            String aux = fileName.replace(prefix, "");
            // The model is the text up to the first underscore once the prefix is removed; a name
            // with no underscore makes substring throw StringIndexOutOfBoundsException.
            model = aux.substring(0, aux.indexOf("_"));
            Log.w(TAG, ">> Model: " + model);
        }
        // An empty model, as in a name that starts with an underscore after the prefix, returns
        // the placeholder.
        return (model.isEmpty()) ? "(no name)" : model;
    }

    public String parseDeviceVersion(String fileName) {
        // return the part after the model, "_" replaced by "."
        String version = "";
        if (!(fileName == null || fileName.isEmpty())) {
            String aux = fileName.replace(prefix, "");
            int i = aux.indexOf("_");
            // Drops the extension, e.g. xsight4k_2_2_0_15.bin gives 2_2_0_15, which becomes
            // 2.2.0.15; a name with no extension throws StringIndexOutOfBoundsException.
            version = aux.substring(i + 1, aux.lastIndexOf("."));
            version = version.replace("_", ".");
            aux.substring(0, i);//model separated version
            Log.w(TAG, ">> Version: " + version);
        }
        // An empty version, as in atn_x_.bin, where nothing lies between the underscore and the
        // dot, returns the placeholder.
        return (version.isEmpty()) ? "(0.0.0.0)" : version;
    }

    /**
     * Get file from path.
     * @param path : path to file
     * @return File: file
     */
    private static File getFile(String path) {
        return new File(Environment.getExternalStorageDirectory() + path);
    }

    public static ContentValues getContentValue(final String fileName) {
        return contentValuesFiles(fileName);
    }
    public static Uri getUri(final Context context, ContentValues values) {

        final Uri imageCollection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

        // The row is inserted as pending, which keeps it hidden from other apps until IS_PENDING
        // is set back to false.
        values.put(MediaStore.Images.Media.IS_PENDING, true);
        return context.getContentResolver().insert(imageCollection, values);
    }
    public static ContentValues setPending(final ContentValues values) {
        // Changes only the given values; the row itself changes once these values are applied with
        // a ContentResolver update.
        values.put(MediaStore.Images.Media.IS_PENDING, false);
        return values;
    }
    private static ContentValues contentValuesFiles(final String name) {

        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + AppConfig.app_media_folder_new);
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, the unit MediaStore uses
        // for each column.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        return values;
    }
    public static Cursor getCursor(Context context) {
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE};
        // A SQL LIKE on the full file path, so any path containing the folder name matches, not
        // only paths directly under it.
        String selection = MediaStore.Files.FileColumns.DATA + " like ? ";
        String[] selectionArgs = new String[]{"%" + AppConfig.app_media_folder_new + "%"};

        final Uri queryUri = MediaStore.Files.getContentUri("external");
        final CursorLoader cursorLoader = new CursorLoader(context, queryUri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        // loadInBackground runs the query on the calling thread and returns its cursor, newest
        // first by DATE_ADDED.
        return cursorLoader.loadInBackground();
    }
    //images and videos of the app media folder
    public static List<File> getFilesList(Context context) {
        List<File> list = new ArrayList<>();
        try {
            // A null cursor or any exception yields an empty or partly filled list rather than an
            // error.
            final Cursor cursor = getCursor(context);
            if (cursor == null) {
                return list;
            }
            final int pathColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            final int typeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            if (cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(typeColumn);
                    // Other media types in the same folder, such as audio or plain files, are
                    // skipped.
                    if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE || type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        final String path = cursor.getString(pathColumn);
                        Log.d(TAG, "path = " + path);
                        list.add(new File(path));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
