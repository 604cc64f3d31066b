/*
 * Checks that the connect button opens the device menu and that item 1 sends message id 2181 and
 * opens the environment screen.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceMenuTest extends DeviceRun {

    @Test
    public void connectButtonOpensTheModelsMenuAndATapChecksTheDeviceFirst() throws Exception {
        launch();
        openMenu(1, FragEnvironmentScreen.class);
        assertTrue(sent(2181, ""));
    }

    @Test
    public void aNewerFirmwareWhoseBuildHasFewerDigitsOpensTheMenu() throws Exception {
        device.setSetting("fw_ver", "001.002.10.12");
        launch();
        deviceMenu();
    }
}
