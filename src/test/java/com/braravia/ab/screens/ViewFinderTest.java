package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braravia.ab.viewfinder.StreamPlayer;
import com.braravia.obsidian4K.R;

import org.junit.Test;

public class ViewFinderTest extends DeviceRun {

    @Test
    public void viewfinderPlaysTheLiveStreamAndStopsItOnLeaving() throws Exception {
        launch();
        openMenu(4, FragViewFinderScreen.class);
        StreamPlayer player = (StreamPlayer) field(FragReticleZeroSetup.class, "streamPlayer", screen());
        await(player::isStreaming);
        assertTrue(sent(259, "none_force"));
        await(() -> !text(R.id.zero_vertical_angle_value).isEmpty());
        assertEquals("SE", text(R.id.adj_compass_divider));
        assertEquals("2 -0", text(R.id.zero_vertical_angle_value) + " " + text(R.id.zero_horizontal_angle_value));

        // After Back the test waits for 2097 and only then expects 260 to have been sent and the
        // player to have stopped streaming.
        activity.onBackPressed();
        await(() -> sent(2097, ""));
        assertTrue(sent(260, ""));
        assertFalse(player.isStreaming());
    }
}
