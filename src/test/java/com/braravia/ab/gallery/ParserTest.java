/*
 * Checks that Parser turns a listing reply into ContentFile entries once the reply's empty "{}"
 * objects are removed. It compares each entry's name, date, frame rate and duration, including one
 * entry whose date and fps fields cannot be read.
 */
package com.braravia.ab.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /** An LS (1282) reply with empty entries, as the gallery hands it on after removing the "{}" pairs. */
    @Test
    public void listingGivesOneItemPerFileAndSkipsTheSlotsOfRemovedEmptyEntries() throws Exception {
        String reply = "{\"rval\":0,\"msg_id\":1282,\"listing\":[{\"IMG_0001.JPG\":\"1079 bytes|2024-05-06 07:08:09\"},{},"
                + "{\"VID_0002.MP4\":\"49 bytes|2024-05-06 07:10:00|60 fps|125 sec\"},{\"VID_0003.MP4\":\"59 bytes|not a date|x fps\"},{}]}";
        // Removing every "{}" leaves ",," inside the array and a "," before "]", so readMediaList
        // must skip those empty slots and still yield one file per named entry.
        Parser parser = new Parser(reply.replaceAll("\\{\\}", ""));
        parser.readMediaList();

        List<ContentFile> files = parser.getFilesList();
        assertEquals(3, files.size());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        assertEquals("IMG_0001.JPG", files.get(0).getFullName());
        assertEquals("2024-05-06 07:08:09", format.format(files.get(0).getDateTime()));
        // A photo entry has no fps field, so its frame rate stays 0.
        assertEquals(0, files.get(0).getFps());
        assertEquals("VID_0002.MP4", files.get(1).getFullName());
        assertEquals(60, files.get(1).getFps());
        assertEquals(125, files.get(1).getDuration());
        // The third entry holds "not a date" and "x fps", so its date comes back null and its fps
        // 0, while the entry itself stays in the list.
        assertNull(files.get(2).getDateTime());
        assertEquals(0, files.get(2).getFps());
    }
}
