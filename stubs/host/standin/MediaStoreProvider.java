/*
 * Stand-in for the phone's media store provider (authority "media"), which Robolectric lacks.
 * It offers only what the app uses on API 30 and later (garletra/utils/FileUtils and
 * ab/update/FileDirectDownload): insert into the files collection with RELATIVE_PATH,
 * DISPLAY_NAME, DATE_ADDED, DATE_TAKEN and IS_PENDING; openOutputStream (and openFile) on the
 * returned Uri; update of those columns (setPending); query of the files by a selection on
 * _data; delete. The rows live in an in-memory SQLite table, the files under the phone's external
 * storage folder (a temporary folder under Robolectric), at
 * <external storage>/<relative path>/<display name>. As on the phone, pending rows and rows whose
 * file was deleted do not show in queries.
 *
 * Tests and runs register it with MediaStoreProvider.register().
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";

    private SQLiteDatabase database;

    /**
     * Creates the provider and registers it under the authority "media".
     */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE " + TABLE + " ("
                + FileColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FileColumns.DATA + " TEXT, "
                + FileColumns.RELATIVE_PATH + " TEXT, "
                + FileColumns.DISPLAY_NAME + " TEXT, "
                + FileColumns.TITLE + " TEXT, "
                + FileColumns.MIME_TYPE + " TEXT, "
                + FileColumns.MEDIA_TYPE + " INTEGER, "
                + FileColumns.DATE_ADDED + " INTEGER, "
                + FileColumns.DATE_TAKEN + " INTEGER, "
                + FileColumns.IS_PENDING + " INTEGER)");
        return true;
    }

    /**
     * Adds a row for the file <relative path>/<display name>; the file is created by openFile.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String relativePath = values.getAsString(FileColumns.RELATIVE_PATH);
        if (relativePath == null) {
            relativePath = Environment.DIRECTORY_DOWNLOADS;
        }
        if (!relativePath.endsWith("/")) {
            relativePath = relativePath + "/";
        }
        String name = values.getAsString(FileColumns.DISPLAY_NAME);
        File folder = new File(Environment.getExternalStorageDirectory(), relativePath);
        folder.mkdirs();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";

        ContentValues row = new ContentValues();
        // Two inserts with the same relative path and display name share one file here, while the
        // real media store gives the second a new name, such as "a (1).jpg".
        row.put(FileColumns.DATA, new File(folder, name).getAbsolutePath());
        row.put(FileColumns.RELATIVE_PATH, relativePath);
        row.put(FileColumns.DISPLAY_NAME, name);
        row.put(FileColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put(FileColumns.MIME_TYPE, mimeType(extension));
        row.put(FileColumns.MEDIA_TYPE, mediaType(extension));
        row.put(FileColumns.DATE_ADDED, values.containsKey(FileColumns.DATE_ADDED)
                ? values.getAsLong(FileColumns.DATE_ADDED) : System.currentTimeMillis() / 1000);
        row.put(FileColumns.DATE_TAKEN, values.getAsLong(FileColumns.DATE_TAKEN));
        row.put(FileColumns.IS_PENDING, Boolean.TRUE.equals(values.getAsBoolean(FileColumns.IS_PENDING)) ? 1 : 0);
        long id = database.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Uri item = ContentUris.withAppendedId(uri, id);
        // openOutputStream gets a plain stream on the file: a stream on openFile's descriptor
        // fails when closed under Robolectric on Java 17 without --add-opens java.base/java.io.
        File file = new File(folder, name);
        Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        return item;
    }

    /**
     * Rows of the files that exist and are not pending, filtered by the caller's selection.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try (Cursor rows = database.query(TABLE, new String[]{FileColumns._ID, FileColumns.DATA},
                FileColumns.IS_PENDING + " = 0", null, null, null, null)) {
            while (rows.moveToNext()) {
                if (!new File(rows.getString(1)).exists()) {
                    database.delete(TABLE, FileColumns._ID + " = ?", new String[]{rows.getString(0)});
                }
            }
        }
        String where = where(uri, selection);
        where = FileColumns.IS_PENDING + " = 0" + (where == null ? "" : " AND " + where);
        return database.query(TABLE, projection, where, whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /**
     * Changes the pending flag and the dates; the file keeps its place.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Columns other than IS_PENDING and the two dates are ignored here, while the real media
        // store moves or renames the file when RELATIVE_PATH or DISPLAY_NAME changes.
        ContentValues row = new ContentValues();
        if (values.containsKey(FileColumns.IS_PENDING)) {
            row.put(FileColumns.IS_PENDING, Boolean.TRUE.equals(values.getAsBoolean(FileColumns.IS_PENDING)) ? 1 : 0);
        }
        if (values.containsKey(FileColumns.DATE_ADDED)) {
            row.put(FileColumns.DATE_ADDED, values.getAsLong(FileColumns.DATE_ADDED));
        }
        if (values.containsKey(FileColumns.DATE_TAKEN)) {
            row.put(FileColumns.DATE_TAKEN, values.getAsLong(FileColumns.DATE_TAKEN));
        }
        if (row.size() == 0) {
            return 0;
        }
        return database.update(TABLE, row, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /**
     * Deletes the rows and their files.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = database.query(TABLE, new String[]{FileColumns.DATA}, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return database.delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, FileColumns.DATA);
        if (path == null) {
            throw new FileNotFoundException("No media store row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return column(uri, FileColumns.MIME_TYPE);
    }

    /**
     * The column of the row that an item Uri (".../<id>") names, or null.
     */
    private String column(Uri uri, String column) {
        if (!isItem(uri)) {
            return null;
        }
        try (Cursor row = database.query(TABLE, new String[]{column}, FileColumns._ID + " = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /**
     * The caller's selection, narrowed to the row of an item Uri; whereArgs gives its arguments.
     */
    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection == null ? null : "(" + selection + ")";
        }
        String item = FileColumns._ID + " = ?";
        return selection == null ? item : item + " AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("[0-9]+");
    }

    /**
     * Only these four extensions get a type here, while the real media store derives MIME and
     * media type from any known extension, such as png as image/png.
     */
    private static String mimeType(String extension) {
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "mp4":
                return "video/mp4";
            case "mov":
                return "video/quicktime";
            default:
                return "application/octet-stream";
        }
    }

    private static int mediaType(String extension) {
        switch (extension) {
            case "jpg":
            case "jpeg":
                return FileColumns.MEDIA_TYPE_IMAGE;
            case "mp4":
            case "mov":
                return FileColumns.MEDIA_TYPE_VIDEO;
            default:
                return FileColumns.MEDIA_TYPE_NONE;
        }
    }
}
