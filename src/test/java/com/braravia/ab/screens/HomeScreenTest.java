/*
 * Drives the home screen after launch: exactly one time-banner dialog, the one with a shop button,
 * appears and is cancelled, and the radar banner slider under it is then checked page by page.
 * Tapping the radar page starts an activity for the radar link, and tapping the media library page
 * moves to the gallery screen. The stored settings are then reloaded to confirm the time banner
 * was turned off. Returning home must show no second time banner but one radar-link dialog.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.obsidian4K.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreenTest extends DeviceRun {

    @Test
    public void radarBannerOpensTheRadarLinkAndTheGalleryTheTimeBannerShowsOnceAndTheRadarBannerNext() throws Exception {
        launch();
        assertEquals(1, timeBanners());
        // Cancels every time-banner dialog before the slider is read.
        ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.button_shop) != null)
                .forEach(d -> d.findViewById(R.id.cancel).performClick());
        // The slider's first child's first child holds one view per banner page, and the casts
        // follow that nesting.
        ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.radar_banner_slider)).getChildAt(0)).getChildAt(0);
        assertEquals(2, pages.getChildCount());
        assertEquals(activity.getString(R.string.radar_banner_media_library_title), title(pages.getChildAt(0)));
        assertEquals(activity.getString(R.string.radar_banner_radar_title), title(pages.getChildAt(1)));

        // The radar page is tapped first because tapping the library page leaves the home screen.
        pages.getChildAt(1).findViewById(R.id.iv_auto_image_slider).performClick();
        assertEquals(activity.getString(R.string.radar_banner_url), shadowOf(activity).getNextStartedActivity().getDataString());

        pages.getChildAt(0).findViewById(R.id.iv_auto_image_slider).performClick();
        await(() -> screen() instanceof FragGalleryScreenNew);

        // The app starts anew from the stored settings; back on the home screen the time banner stays away
        // and the radar banner shows once.
        SettingsStorage.loadSettings();
        assertFalse(SettingsStorage.getSettings().getBannerVisible());
        activity.getOnBackPressedDispatcher().onBackPressed();
        await(() -> screen() instanceof FragSelectActionScreen && screen().isResumed());
        // getShownDialogs keeps every dialog shown during the test, so a count still at 1 means no
        // new time banner appeared.
        assertEquals(1, timeBanners());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.radar_link) != null).count());
    }

    private static long timeBanners() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.button_shop) != null).count();
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.image_library_title)).getText().toString();
    }
}
