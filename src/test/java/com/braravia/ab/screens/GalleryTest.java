/*
 * Drives the gallery end to end against the device's SD folder and the phone's media store. Before
 * each test, the SD folder is reset to the files under stubs/sd, and storage permissions are
 * granted. The first test covers listing, type filters, opening an image and a video, deleting on
 * the device, copying to the phone and sharing. The second covers the 120 fps message and failures
 * when files vanish, and the third the grid's scroll place. shown lists the adapter's names, item
 * finds a visible cell's thumbnail by name, and longPress puts the grid into check mode.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravia.ab.gallery.GridItemData;
import com.braravia.ab.views.CustomProgressDialog;
import com.braravia.ab.views.GalleryGridItemAdapter;
import com.braravia.ab.views.MediaController;
import com.braravia.obsidian4K.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.MediaStoreProvider;

public class GalleryTest extends DeviceRun {

    /**
     * Copies to the phone land in this Documents folder, where tests check their names and
     * contents.
     */
    private final File phoneFolder = new File(Environment.getExternalStorageDirectory(), "Documents/com.braravia.obsidian4K");

    @Before
    public void phoneAndCard() throws Exception {
        // Emptying the SD folder first removes files an earlier test added or deleted, such as the
        // extra images of the scroll test.
        for (File file : device.sdFolder().listFiles()) {
            file.delete();
        }
        for (File file : new File("stubs/sd").listFiles()) {
            Files.copy(file.toPath(), new File(device.sdFolder(), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The media store provider is registered before each test, so phone copies and the phone
        // listing go through it.
        MediaStoreProvider.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void galleryListsFiltersOpensPlaysDeletesCopiesAndShares() throws Exception {
        launch();
        int before = device.requests().size();
        ViewGroup banner = activity.findViewById(R.id.radar_banner_slider);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).findViewById(R.id.iv_auto_image_slider).performClick();
        await(() -> shown().size() == 3);
        // The requests since launch must go in this order: 2181, then 1283 with the ATN folder
        // path, then 1282 with -F.
        assertTrue(String.join(",", device.requests().subList(before, device.requests().size()))
                .matches(".*\"msg_id\":2181.*\"msg_id\":1283,\"param\":\"/tmp/SD0/ATN/\".*\"msg_id\":1282,\"param\":\"-F\".*"));
        // A grid path is the device's HTTP address followed by the file's folder and name.
        assertEquals("http://127.0.0.1/tmp/SD0/ATN/IMG_0001.JPG", ((GridItemData) grid().getAdapter().getItem(0)).getContentPath());

        // mediaVideo toggles videos off and leaves only the image; a second click brings them back
        // before photos are toggled off the same way.
        activity.findViewById(R.id.mediaVideo).performClick();
        await(() -> shown().equals(Collections.singletonList("IMG_0001.JPG")));
        activity.findViewById(R.id.mediaVideo).performClick();
        activity.findViewById(R.id.mediaPhoto).performClick();
        await(() -> shown().equals(Arrays.asList("VID_0002.MP4", "VID_0003.MP4")));
        activity.findViewById(R.id.mediaPhoto).performClick();
        await(() -> shown().size() == 3);

        item("IMG_0001.JPG").performClick();
        // The image screen counts as open only once its image view has a drawable.
        await(() -> screen() instanceof FragGalleryImageViewScreen
                && ((ImageView) activity.findViewById(R.id.gallery_image_view)).getDrawable() != null);
        activity.onBackPressed();
        // Back returns to the grid, and the wait ends when all three cells are laid out again.
        await(() -> grid() != null && grid().getChildCount() == 3);
        item("VID_0002.MP4").performClick();
        // The video screen is ready once a MediaController is in the window, and no progress
        // dialog may still be showing then.
        await(() -> screen() instanceof FragGalleryVideoPlayScreen && find(activity.getWindow().getDecorView(), MediaController.class) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.onBackPressed();
        await(() -> grid() != null && grid().getChildCount() == 3);

        // A long press enters check mode with the pressed video ticked, so trash deletes only that
        // file once the dialog is confirmed.
        longPress(item("VID_0002.MP4"));
        activity.findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmButton).performClick();
        await(() -> shown().equals(Arrays.asList("IMG_0001.JPG", "VID_0003.MP4")));
        // The delete is sent as message id 1281 with the full device path, and the file must be
        // gone from the SD folder.
        assertTrue(sent(1281, "/tmp/SD0/ATN/VID_0002.MP4"));
        assertFalse(new File(device.sdFolder(), "VID_0002.MP4").exists());

        // The grid stays in check mode after a delete, so a tap ticks the item.
        item("IMG_0001.JPG").performClick();
        // The checkbox sits in the cell, the thumbnail's parent.
        assertTrue(((CheckBox) ((View) item("IMG_0001.JPG").getParent()).findViewById(R.id.gallery_grid_item_checkbox)).isChecked());
        activity.findViewById(R.id.transferFiles).performClick();
        // One file in the phone folder and the transfer button enabled again together mark the end
        // of the copy.
        await(() -> phoneFolder.list() != null && phoneFolder.list().length == 1 && activity.findViewById(R.id.transferFiles).isEnabled());
        File copy = phoneFolder.listFiles()[0];
        // The copy's name is six underscore-joined timestamp fields, a double underscore and the
        // original name, e.g. 2024_05_01_10_15_00__IMG_0001.JPG.
        assertTrue(copy.getName().matches("\\d{4}(_\\d\\d){5}__IMG_0001\\.JPG"));
        assertArrayEquals(Files.readAllBytes(new File(device.sdFolder(), "IMG_0001.JPG").toPath()), Files.readAllBytes(copy.toPath()));
        // A progress dialog was shown during the copy and is closed by now.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));

        // right_button_text switches the grid to the copies on the phone.
        activity.findViewById(R.id.right_button_text).performClick();
        await(() -> shown().equals(Collections.singletonList(copy.getName())));
        // The expected URI is the file provider's media path to the copy in Documents.
        Uri shared = Uri.parse("content://com.braravia.obsidian4K.fileprovider/media/Documents/com.braravia.obsidian4K/" + copy.getName());
        item(copy.getName()).performClick();
        await(() -> screen() instanceof FragGalleryImageViewScreen);
        activity.findViewById(R.id.image_spec_share_button).performClick();
        // The share goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shared, share.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.onBackPressed();
        await(() -> grid() != null && grid().getChildCount() == 1);

        longPress(item(copy.getName()));
        activity.findViewById(R.id.shareFiles).performClick();
        // From check mode, shareFiles sends ACTION_SEND_MULTIPLE with the ticked files as a list
        // of the same URIs.
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Collections.singletonList(shared), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // The copy is still ticked, so trash deletes it from the phone and the grid ends up empty.
        activity.findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmButton).performClick();
        await(() -> shown().isEmpty());
        assertFalse(copy.exists());
    }

    @Test
    public void videosAt120FpsAndFilesGoneUnderTheAppGiveMessages() throws Exception {
        launch();
        // Position 5 of the device menu opens the gallery screen.
        openMenu(5, FragGalleryScreenNew.class);
        await(() -> grid() != null && grid().getChildCount() == 3);
        View cell = (View) item("VID_0003.MP4").getParent();
        // The 120 fps video's frame rate and 5 s length show as 120fps and 00:05.
        assertEquals("120fps", ((TextView) cell.findViewById(R.id.gallery_fps_text)).getText().toString());
        assertEquals("00:05", ((TextView) cell.findViewById(R.id.gallery_duration_text)).getText().toString());
        item("VID_0003.MP4").performClick();
        // Tapping a 120 fps video shows a message instead of the player, so the grid screen stays.
        assertEquals(activity.getString(R.string.streaming_video_120_fps), messageBox());
        assertTrue(screen() instanceof FragGalleryScreenNew);

        // Deleting the file behind the app's back makes the copy from the device fail.
        assertTrue(new File(device.sdFolder(), "IMG_0001.JPG").delete());
        longPress(item("IMG_0001.JPG"));
        activity.findViewById(R.id.transferFiles).performClick();
        // A failed transfer shows a toast, closes the progress dialog and leaves check mode.
        await(() -> activity.getString(R.string.galleryImageTransferError).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
        assertFalse((boolean) field(GalleryGridItemAdapter.class, "checkMode", grid().getAdapter()));

        // Deleting on the device a file that is already gone reports galleryImageSomeError in the
        // message box.
        assertTrue(new File(device.sdFolder(), "VID_0003.MP4").delete());
        longPress(item("VID_0003.MP4"));
        activity.findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmButton).performClick();
        await(() -> activity.getString(R.string.galleryImageSomeError).equals(messageBox()));

        ContentResolver resolver = activity.getContentResolver();
        // Two copies with distinct timestamp names are written through the media store into the
        // app's Documents folder, so the phone grid shows two items.
        for (String name : Arrays.asList("2024_05_01_10_15_00__IMG_0001.JPG", "2024_05_01_10_16_00__IMG_0001.JPG")) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/com.braravia.obsidian4K");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            // Each copy holds the bytes of the sample image.
            try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Files.getContentUri("external"), values))) {
                out.write(Files.readAllBytes(new File("stubs/sd/IMG_0001.JPG").toPath()));
            }
        }
        activity.findViewById(R.id.right_button_text).performClick();
        await(() -> shown().size() == 2);
        // The grid stays in check mode after the failed device delete, so a tap ticks the item.
        item(shown().get(0)).performClick();
        // Both files are ticked, so the trash below covers two files.
        item(shown().get(1)).performClick();
        // The last ticked file is deleted first: its failure must not keep the other from going.
        assertTrue(new File(phoneFolder, shown().get(1)).delete());
        // other is the first ticked file, and it must still be deleted after the error on the
        // second.
        File other = new File(phoneFolder, shown().get(0));
        activity.findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmButton).performClick();
        // Only the start of the toast is matched against galleryImageDeleteError.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(activity.getString(R.string.galleryImageDeleteError)));
        await(() -> !other.exists());
    }

    @Test
    public void gridKeepsItsScrollPlaceWhenAnImageIsOpenedAndClosed() throws Exception {
        // Adds IMG_0010 to IMG_0039 beside the three sample files, so the grid holds 33 items and
        // must scroll.
        for (int i = 10; i < 40; i++) {
            Files.copy(new File("stubs/sd/IMG_0001.JPG").toPath(), new File(device.sdFolder(), "IMG_00" + i + ".JPG").toPath());
        }
        launch();
        openMenu(5, FragGalleryScreenNew.class);
        await(() -> grid() != null && grid().getAdapter() != null && grid().getAdapter().getCount() == 33 && grid().getChildCount() > 0);
        // Selecting item 30 scrolls the grid and moves its first visible position above 0.
        grid().setSelection(30);
        await(() -> grid().getFirstVisiblePosition() > 0);
        int first = grid().getFirstVisiblePosition();
        item(shown().get(first)).performClick();
        await(() -> screen() instanceof FragGalleryImageViewScreen);
        activity.onBackPressed();
        await(() -> grid() != null && grid().getChildCount() > 0);
        // After back, the first visible position must match the one before the image was opened.
        assertEquals(first, grid().getFirstVisiblePosition());
    }

    private static String messageBox() {
        Dialog box = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is closed or has no message text, so await keeps
        // waiting.
        return box.isShowing() && box.findViewById(R.id.messageBoxText) != null
                ? ((TextView) box.findViewById(R.id.messageBoxText)).getText().toString() : null;
    }

    /** Touches the view, holds it past the long-press time and lets go. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // The touch lands at (5, 5) inside the view, and the looper passes the long-press timeout
        // before the up event, so the long-press callback runs.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView grid() {
        return activity.findViewById(R.id.gallery_gridView);
    }

    /** The names of the grid's items. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        if (grid() != null && grid().getAdapter() != null) {
            for (int i = 0; i < grid().getAdapter().getCount(); i++) {
                String path = ((GridItemData) grid().getAdapter().getItem(i)).getContentPath();
                // Only the part after the last slash is kept, for device URLs and phone paths
                // alike.
                names.add(path.substring(path.lastIndexOf('/') + 1));
            }
        }
        return names;
    }

    /** The thumbnail of the grid's cell that shows the file name. */
    private View item(String name) {
        for (int i = 0; i < grid().getChildCount(); i++) {
            // Child i shows adapter item firstVisiblePosition + i, so only cells on screen can be
            // found.
            GridItemData data = (GridItemData) grid().getAdapter().getItem(grid().getFirstVisiblePosition() + i);
            if (data.getContentPath().endsWith("/" + name)) {
                return grid().getChildAt(i).findViewById(R.id.gallery_grid_image_view);
            }
        }
        // Fails when the file is off screen or not in the grid.
        throw new AssertionError("no cell shows " + name);
    }
}
