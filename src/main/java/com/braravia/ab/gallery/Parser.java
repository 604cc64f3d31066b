package com.braravia.ab.gallery;

import android.util.Log;

import com.braravia.amba.network.DeviceNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Reads the device's media listing, the reply to LS (1282). The reply has the form
 * <pre>
 * {"rval":0,"msg_id":1282,"listing":[{"NAME":"SIZE bytes|yyyy-MM-dd HH:mm:ss|FPS fps|DURATION sec"}, ...]}
 * </pre>
 * where the "|FPS fps|DURATION sec" parts are present only for videos (MP4, MOV). Each listing
 * entry is an object with one key, the file name. The caller removes "{}" pairs first, so the
 * array may hold empty slots (",]"), which are skipped. A part that cannot be read leaves 0, or
 * a null date.
 */
public class Parser {

    private final String TAG = ".gallery.Parser";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String PART_SEPARATOR = "\\|";

    private final String reply;
    private final ArrayList<ContentFile> filesList = new ArrayList<>();

    public Parser(String reply) {
        this.reply = reply;
    }

    /**
     * Fills the files list from the reply; a reply without a readable listing leaves it empty.
     */
    public void readMediaList() {
        // Clearing first lets readMediaList run again on the same parser without doubling the
        // list.
        filesList.clear();
        try {
            // optJSONArray returns null instead of throwing when the key is missing or is not an
            // array. A reply that is not JSON at all throws and is logged below.
            JSONArray listing = new JSONObject(reply).optJSONArray(DeviceNetwork.listingKey);
            if (listing == null) {
                Log.w(TAG, "No listing in the reply " + reply);
                return;
            }
            for (int i = 0; i < listing.length(); i++) {
                // Slots left empty by the "{}" removal read as null and are skipped.
                Object entry = listing.opt(i);
                if (!(entry instanceof JSONObject)) {
                    continue;
                }
                JSONObject file = (JSONObject) entry;
                // Each entry should hold only the file name as its key, but every key is read, so
                // an object with two keys gives two files.
                Iterator<String> names = file.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    filesList.add(readFile(name, file.optString(name)));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unable to read the media listing " + reply);
            e.printStackTrace();
        }
    }

    public ArrayList<ContentFile> getFilesList() {
        return filesList;
    }

    /**
     * Builds the entry from "SIZE bytes|DATE[|FPS fps|DURATION sec]"; the size is not kept.
     */
    private ContentFile readFile(String name, String description) {
        // split takes a regex, which is why the pipe is escaped. A video entry such as "4096
        // bytes|DATE|30 fps|125 sec" splits into four parts; a photo entry splits into two.
        String[] parts = description.split(PART_SEPARATOR);
        Date dateTime = null;
        if (parts.length > 1) {
            try {
                // Locale.US keeps the date parsed with ASCII digits and English conventions
                // whatever the phone's locale. A new formatter is made for each file, so no
                // instance is shared.
                dateTime = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(parts[1].trim());
            } catch (ParseException e) {
                Log.w(TAG, "Unreadable date of " + name + ": " + parts[1]);
            }
        }
        // Photos have only two parts, so fps and duration stay 0.
        int fps = parts.length > 2 ? readNumber(parts[2]) : 0;
        int duration = parts.length > 3 ? readNumber(parts[3]) : 0;
        return new ContentFile(name, duration, fps, dateTime);
    }

    /**
     * The leading number of a part such as "30 fps" or "125 sec"; 0 if there is none.
     */
    private int readNumber(String part) {
        try {
            // For example, " 30 fps" trims to "30 fps" and gives 30, while a part with no leading
            // number such as "n/a" gives 0.
            return Integer.parseInt(part.trim().split(" ")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
