/*
 * Tests the environment screen: its BLE receiver, losing Wi-Fi, auto sync polling, reading and
 * editing humidity and wind, and standard units with clamped edits. Methods run in name order, so
 * the metric test runs on the device's first data. Only then does the last test switch the device
 * to standard units with message id 2177, a change that lasts for the rest of the class. pass
 * waits a span of real time while the main looper keeps running.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

/** The job runs first on the stand-in's own data; the units test then changes the device's units. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnvironmentTest extends DeviceRun {

    @Test
    public void aPauseAndResumeLeavesTheBleReceiverRegisteredOnce() throws Exception {
        launch();
        FragEnvironmentScreen environment = openMenu(1, FragEnvironmentScreen.class);
        // Stepping the fragment down to STARTED and back to RESUMED runs its pause and resume; the
        // receiver must then be registered once, not once per resume.
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(environment, Lifecycle.State.STARTED).commitNow();
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(environment, Lifecycle.State.RESUMED).commitNow();
        // The private bleReceiver field is read so the registered receivers can be compared with
        // it by identity.
        Object receiver = field(FragEnvironmentScreen.class, "bleReceiver", environment);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.example.bluetooth.le.ACTION_BUFFER_COMPLETE")).stream().filter(r -> r == receiver).count());
    }

    @Test
    public void aWifiLossOnTheScreenClearsTheLink() throws Exception {
        // The clock count is taken before launch, so the wait only ends on a clock setting from
        // this launch and not from an earlier test.
        long clocks = clockSettings();
        launch();
        await(() -> clockSettings() > clocks);
        openMenu(1, FragEnvironmentScreen.class);
        // -1 leaves no active network, and the link must then drop until the device counts no
        // connections.
        network(-1);
        await(() -> device.connections() == 0);
        assertFalse(ObsidianModel.getInstance().toWiFiConnected());
    }

    @Test
    public void autoSyncStopsWhenTheUserLeavesTheScreen() throws Exception {
        long clocks = clockSettings();
        launch();
        await(() -> clockSettings() > clocks);
        openMenu(1, FragEnvironmentScreen.class);
        int from = device.requests().size();
        activity.findViewById(R.id.environmentAutoSyncSwitch).performClick();
        // More than two polls of message id 3 with the environment menu param show that polling
        // has started after auto sync was switched on.
        await(() -> params(3, from).stream().filter("\"menu_environmental\""::equals).count() > 2);
        activity.onBackPressed();
        await(() -> screen() instanceof FragStartScreen);
        // The first 1.5 s let any request already under way finish; only requests after that are
        // counted.
        pass(1500);
        int left = device.requests().size();
        pass(2500);
        // In the next 2.5 s no environment poll may reach the device.
        assertFalse(params(3, left).contains("\"menu_environmental\""));
    }

    @Test
    public void readsTheEnvironmentSendsWhatTheUserEditsAndFollowsTheDevice() throws Exception {
        launch();
        openMenu(1, FragEnvironmentScreen.class);
        // Waiting on humidity first ensures the device's values have arrived before the other
        // fields are compared.
        await(() -> text(R.id.environmentHumidityValue).equals("45"));
        assertEquals("2.50", text(R.id.environmentWindSpeedValue));
        assertEquals("E", text(R.id.environmentWindDirectionValue));
        assertEquals("15.0 °C", text(R.id.environmentTemperatureValue));
        assertEquals("250 m", text(R.id.environmentAltitudeValue));

        edit(R.id.environmentHumidityButton, "60");
        await(() -> "60".equals(device.setting("humidity")));
        // The humidity edit goes out as one 2205 param joining humidity, wind speed and direction
        // with underscores, with east sent as 90.
        assertTrue(sent(2205, "60_2.50_90"));
        edit(R.id.environmentWindSpeedButton, "3.5");
        // The speed is stored with two decimals, so 3.5 becomes 3.50.
        await(() -> "3.50".equals(device.setting("wind_vel")));

        activity.findViewById(R.id.environmentWindDirectionButton).performClick();
        AlertDialog direction = shownDialog();
        // Position 4 of the direction list sets 180 on the device.
        direction.getListView().performItemClick(direction.getListView().getChildAt(4), 4, 4);
        await(() -> "180".equals(device.setting("wind_dir")));

        activity.findViewById(R.id.environmentUseDataSwitch).performClick();
        await(() -> "off".equals(device.setting("blsc")));

        activity.findViewById(R.id.environmentAutoSyncSwitch).performClick();
        // With auto sync on, a change by another client in the same 2205 layout must reach the
        // screen; auto sync is switched off again afterwards.
        deviceGets(2205, "70_3.50_180");
        await(() -> text(R.id.environmentHumidityValue).equals("70"));
        activity.findViewById(R.id.environmentAutoSyncSwitch).performClick();
    }

    @Test
    public void standardUnitsAreShownAndEditsAreClampedToTheLimits() throws Exception {
        deviceGets(2177, "standard");
        launch();
        openMenu(1, FragEnvironmentScreen.class);
        // Waiting on the mph label ensures the unit change has reached the screen: 15.0 °C shows
        // as 59.0 °F and 250 m as 820 ft.
        await(() -> text(R.id.environmentWindSpeedUnits).equals("mph"));
        assertEquals("59.0 °F", text(R.id.environmentTemperatureValue));
        assertEquals("820 ft", text(R.id.environmentAltitudeValue));
        assertTrue(text(R.id.environmentPressureValue).endsWith("inHg"));

        edit(R.id.environmentWindSpeedButton, "150");
        // 150 mph is clamped to 99.01 mph on screen, and the device stores 44.26, the same limit
        // in metres per second (44.26 × 2.237 ≈ 99.01).
        await(() -> "44.26".equals(device.setting("wind_vel")));
        assertEquals("99.01", text(R.id.environmentWindSpeedValue));
        edit(R.id.environmentHumidityButton, "-5");
        // Negative humidity is clamped to 0 both on the device and on screen.
        await(() -> "0".equals(device.setting("humidity")));
        assertEquals("0", text(R.id.environmentHumidityValue));
    }

    private static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // await keeps stepping the looper while real time passes, so delayed posts run during the
        // wait.
        await(() -> System.currentTimeMillis() > end);
    }
}
