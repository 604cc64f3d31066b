package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.braravia.ab.viewfinder.StreamPlayer;
import com.braravia.obsidian4K.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class ViewFinderTest extends DeviceRun {

    @Test
    public void viewfinderPlaysTheLiveStreamAndStopsItOnLeaving() throws Exception {
        launch();
        openMenu(4, FragViewFinderScreen.class);
        Field sp = FragReticleZeroSetup.class.getDeclaredField("sp");
        sp.setAccessible(true);
        StreamPlayer player = (StreamPlayer) sp.get(screen());
        awaitPassingTime(player::isStreaming);
        assertTrue(sent(259, "none_force"));
        awaitPassingTime(() -> text(R.id.adj_compass_divider).equals("SE"));
        assertEquals("2 -0", text(R.id.zero_vertical_angle_value) + " " + text(R.id.zero_horizontal_angle_value));

        activity.onBackPressed();
        awaitPassingTime(() -> sent(2097, ""));
        assertTrue(sent(260, ""));
        assertFalse(player.isStreaming());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Like await, but the main looper's clock moves on with the real time, as the app's delayed posts need. */
    private static void awaitPassingTime(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the device got " + device.requests());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
