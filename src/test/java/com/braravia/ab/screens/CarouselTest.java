/*
 * Drives the start screen's device menu carousel on a THOR4 device and checks its six items and
 * the title that follows the selection. The second test changes the model to BINOX4K and then
 * pauses and resumes the activity. After that, a selection past the new four-item menu's end must
 * land on its last item.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.reflector.Reflector.reflector;

import com.braravia.obsidian4K.R;

import org.junit.Test;
import org.robolectric.shadows.ActivityReflector;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

public class CarouselTest extends DeviceRun {

    @Test
    public void startScreenShowsTheModelsItemsAndATapSelectsOne() throws Exception {
        launch();
        FancyCoverFlow menu = deviceMenu();
        assertEquals(6, menu.getAdapter().getCount());
        // The title is read only once a selected view exists, so the first check sees the
        // carousel's settled state.
        await(() -> menu.getSelectedView() != null);
        assertEquals(activity.getString(R.string.titleSystemMenu), text(R.id.system_menu_title));

        menu.setSelection(3);
        // Awaiting a condition that is already true just drains the main looper, so the selection
        // listener can update the title.
        await(() -> true);
        assertEquals(activity.getString(R.string.titleReticleStyle), text(R.id.system_menu_title));
    }

    @Test
    public void aSelectionBeyondTheMenuOfTheNextModelFoundFallsBackToItsLastItem() throws Exception {
        launch();
        FancyCoverFlow menu = deviceMenu();
        menu.setSelection(5);
        await(() -> true);
        // The user leaves the app, the phone joins a BINOX4K (four items), and the app finds it on return.
        device.setModel("BINOX4K");
        try {
            // Pausing and resuming the activity as on a return from the Wi-Fi settings makes the
            // app find the device again with its new model.
            reflector(ActivityReflector.class, activity).performPause();
            reflector(ActivityReflector.class, activity).performResume(false, "back from the Wi-Fi settings");
            await(() -> menu.getAdapter().getCount() == 4 && menu.getSelectedView() != null);
            // Index 5 no longer exists in a four-item menu, and titleGallery is what the last item
            // shows here.
            assertEquals(activity.getString(R.string.titleGallery), text(R.id.system_menu_title));
        } finally {
            // Restores the model even when an assertion fails, since the device is shared by the
            // whole class.
            device.setModel("THOR4");
        }
    }
}
