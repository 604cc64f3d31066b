/*
 * Checks the profiles screen. Profiles are listed with their zero distances, the active one is
 * checked, and tapping another makes it active and sends its index. A second test blanks one
 * profile's distance under standard units, then restores the device data.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.braravia.obsidian4K.R;

import org.junit.Test;

public class ProfilesTest extends DeviceRun {

    @Test
    public void listsTheProfilesAndSwitchesTheActiveOne() throws Exception {
        launch();
        openMenu(2, FragProfilesZero.class);
        await(() -> text(R.id.shotCountValue).equals("124") && text(R.id.currentProfile).equals(".308 Win"));
        assertEquals(".308 Win (100 m)", text(R.id.profile1RadioButton));
        assertEquals("22LR (50 m)", text(R.id.profile6RadioButton));
        assertTrue(((RadioButton) activity.findViewById(R.id.profile1RadioButton)).isChecked());

        // The third radio button sends the zero-based index 2.
        activity.findViewById(R.id.profile3RadioButton).performClick();
        await(() -> text(R.id.currentProfile).equals("6.5 CM"));
        assertTrue(sent(2203, "\"param\":\"2\""));
    }

    @Test
    public void aProfileWithoutADistanceLeavesTheOthersListedInStandardUnits() throws Exception {
        // Index 5 is the sixth profile, the 22LR one listed as profile6.
        device.change(state -> state.getAsJsonArray("profiles").get(5).getAsJsonObject().addProperty("distance", ""));
        deviceGets(2177, "standard");
        try {
            long clocks = clockSettings();
            launch();
            await(() -> clockSettings() > clocks);
            openMenu(2, FragProfilesZero.class);
            await(() -> text(R.id.shotCountValue).equals("124") && text(R.id.profile1RadioButton).endsWith(" yd)"));
            assertEquals(".308 Win (109.36 yd)", text(R.id.profile1RadioButton));
        } finally {
            deviceGets(2177, "metric");
            device.change(state -> state.getAsJsonArray("profiles").get(5).getAsJsonObject().addProperty("distance", "50"));
        }
    }
}
