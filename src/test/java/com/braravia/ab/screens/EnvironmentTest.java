package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import com.braravia.obsidian4K.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The job runs first on the stand-in's own data; the units test then changes the device's units. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnvironmentTest extends DeviceRun {

    @Test
    public void readsTheEnvironmentSendsWhatTheUserEditsAndFollowsTheDevice() throws Exception {
        launch();
        openMenu(1, FragEnvironmentScreen.class);
        await(() -> text(R.id.environmentHumidityValue).equals("45"));
        assertEquals("2.50", text(R.id.environmentWindSpeedValue));
        assertEquals("E", text(R.id.environmentWindDirectionValue));
        assertEquals("15.0 °C", text(R.id.environmentTemperatureValue));
        assertEquals("250 m", text(R.id.environmentAltitudeValue));

        edit(R.id.environmentHumidityButton, "60");
        await(() -> "60".equals(device.setting("humidity")));
        assertTrue(sent(2205, "60_2.50_90"));
        edit(R.id.environmentWindSpeedButton, "3.5");
        await(() -> "3.50".equals(device.setting("wind_vel")));

        activity.findViewById(R.id.environmentWindDirectionButton).performClick();
        AlertDialog direction = shownDialog();
        direction.getListView().performItemClick(direction.getListView().getChildAt(4), 4, 4);
        await(() -> "180".equals(device.setting("wind_dir")));

        activity.findViewById(R.id.environmentUseDataSwitch).performClick();
        await(() -> "off".equals(device.setting("blsc")));

        activity.findViewById(R.id.environmentAutoSyncSwitch).performClick();
        deviceGets(2205, "70_3.50_180");
        await(() -> text(R.id.environmentHumidityValue).equals("70"));
        activity.findViewById(R.id.environmentAutoSyncSwitch).performClick();
    }

    @Test
    public void standardUnitsAreShownAndEditsAreClampedToTheLimits() throws Exception {
        deviceGets(2177, "standard");
        launch();
        openMenu(1, FragEnvironmentScreen.class);
        await(() -> text(R.id.environmentWindSpeedUnits).equals("mph"));
        assertEquals("59.0 °F", text(R.id.environmentTemperatureValue));
        assertEquals("820 ft", text(R.id.environmentAltitudeValue));
        assertTrue(text(R.id.environmentPressureValue).endsWith("inHg"));

        edit(R.id.environmentWindSpeedButton, "150");
        await(() -> "44.26".equals(device.setting("wind_vel")));
        assertEquals("99.01", text(R.id.environmentWindSpeedValue));
        edit(R.id.environmentHumidityButton, "-5");
        await(() -> "0".equals(device.setting("humidity")));
        assertEquals("0", text(R.id.environmentHumidityValue));
    }
}
