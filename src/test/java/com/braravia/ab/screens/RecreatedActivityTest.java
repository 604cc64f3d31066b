package com.braravia.ab.screens;

import com.braravia.obsidian4K.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Finding the device after the activity was recreated, as on a rotation: apart from the other runs of the
 * job, since each counts what the device got in its own JVM.
 */
public class RecreatedActivityTest extends DeviceRun {

    @Test
    public void aRecreatedActivityShowsWhatTheNextFindReads() throws Exception {
        ActivityController<WorkflowActivity> screen = Robolectric.buildActivity(WorkflowActivity.class).setup();
        activity = screen.get();
        await(() -> "THOR4".equals(text(R.id.connect_your_device_button)));
        openMenu(0, FragSystemMenuScreen.class);

        // The name changes only after the first find, so the recreated activity can show it only
        // by finding the device again.
        deviceGets(2196, "THOR4_RENAMED");
        activity = screen.recreate().get();
        await(() -> "THOR4_RENAMED".equals(text(R.id.action_bar_device_name)));
    }
}
