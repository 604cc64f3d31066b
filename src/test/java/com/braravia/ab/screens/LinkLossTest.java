/*
 * Cuts and restores the phone's network several times. Each loss must close the device connection,
 * zero the session token and mark the model as off Wi-Fi, and each reconnect must make the app
 * read the device again. It then restarts the device so the app's old socket fails, and expects
 * the app to search again and show its no-connection view.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.braravia.amba.core.SessionControl;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;

import org.junit.Test;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import standin.Device;

public class LinkLossTest extends DeviceRun {

    @Test
    public void wifiLossAndSocketErrorClearTheLinkAndTheModel() throws Exception {
        launch();

        // -1 is passed in place of a connection type to take the network away.
        network(-1);
        await(() -> device.connections() == 0);
        assertEquals(0, SessionControl.getSessionToken());
        assertFalse(ObsidianModel.getInstance().toWiFiConnected());
        activity.findViewById(R.id.connect_your_device_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        network(ConnectivityManager.TYPE_WIFI);
        // Each full read of the device ends with a clock setting, so the second one after the one
        // from launch shows the link was rebuilt.
        await(() -> clockSettings() == 2);
        assertEquals("THOR4", text(R.id.connect_your_device_button));

        // A mobile network counts as a loss, just as no network does.
        network(ConnectivityManager.TYPE_MOBILE);
        await(() -> device.connections() == 0);
        assertEquals(0, SessionControl.getSessionToken());
        assertFalse(ObsidianModel.getInstance().toWiFiConnected());

        network(ConnectivityManager.TYPE_WIFI);
        await(() -> clockSettings() == 3);

        // The device restarts: the app's socket is dead, and the second exchange on it fails.
        device.stop();
        device = Device.start("stubs/device.json");
        FancyCoverFlow menu = deviceMenu();
        await(() -> menu.getSelectedView() != null);
        menu.performItemClick(menu.getSelectedView(), 0, 0);
        // A 257 request reaching the new device shows the app is searching for it again.
        await(() -> sent(257, ""));
        assertFalse(ObsidianModel.getInstance().toWiFiConnected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_no_connection).getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        await(() -> activity.findViewById(R.id.connect_your_device_button) != null);
        assertEquals(activity.getString(R.string.defaultConnected), text(R.id.connect_your_device_button));
    }
}
