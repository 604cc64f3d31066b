/*
 * Exercises the reticle style screen against the device's disp_reticle_type setting. As the
 * awaited values show, its first digit follows the colour picked on the seek bar and its last
 * digit the shape picked. Touch strokes are synthesised across the colour bar, and the reticle
 * drawn over the live view is identified by the resource it was created from. A 120fps video
 * quality must instead keep the style screen shut with a toast.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.braravia.ab.settings.adjustment.MoveReticle;
import com.braravia.obsidian4K.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

public class ReticleStyleTest extends DeviceRun {

    @Test
    public void reticleStyleSendsTheShapeAndTheColourPicked() throws Exception {
        launchAndAwaitSettings();
        openMenu(3, FragReticleStyleScreen.class);
        FancyCoverFlow shapes = activity.findViewById(R.id.fancyCoverFlowReticleShape);
        SeekBar colours = activity.findViewById(R.id.reticle_color_picker);
        assertEquals(View.VISIBLE, shapes.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pad_layout).getVisibility());
        await(() -> colours.getProgress() > 0);
        // Shape position 3 is sent as shape 4.
        shapes.setSelection(3);
        await(() -> device.setting("disp_reticle_type").endsWith("4"));
        // Dragging from the thumb to 45% of the width picks colour 4 and leaves the progress at
        // 50.
        drag(colours, colours.getProgress() / 100f, 0.45f);
        await(() -> "44".equals(device.setting("disp_reticle_type")));
        assertEquals(50, colours.getProgress());
        await(() -> shownReticle() == R.drawable.reticle4_color4);
    }

    @Test
    public void aVideoQualityOf120fpsKeepsTheStyleScreenShutWithAToast() throws Exception {
        deviceGets(2112, "1080p 120fps");
        try {
            launchAndAwaitSettings();
            FancyCoverFlow menu = deviceMenu();
            menu.setSelection(3);
            await(() -> menu.getSelectedView() != null);
            menu.performItemClick(menu.getSelectedView(), 3, 3);
            await(() -> activity.getString(R.string.streaming_not_supported).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(screen() instanceof FragStartScreen);
        } finally {
            // Puts back the 30fps reply for the tests that follow.
            deviceGets(2112, "1080p 30fps");
        }
    }

    @Test
    public void theColourBarsEndsPickItsFirstAndLastColours() throws Exception {
        launchAndAwaitSettings();
        openMenu(3, FragReticleStyleScreen.class);
        SeekBar colours = activity.findViewById(R.id.reticle_color_picker);
        await(() -> colours.getProgress() > 0);
        // 1.2 ends the stroke past the right edge and picks the last colour, 7. Then -0.2 ends
        // past the left edge and picks 1.
        drag(colours, colours.getProgress() / 100f, 1.2f);
        await(() -> device.setting("disp_reticle_type").startsWith("7"));
        drag(colours, colours.getProgress() / 100f, -0.2f);
        await(() -> device.setting("disp_reticle_type").startsWith("1"));
        assertEquals(7, colours.getProgress());
    }

    /** The drawable resource of the reticle shown over the live view. */
    private int shownReticle() {
        ViewGroup area = activity.findViewById(R.id.reticle_move_area);
        // The move area's last child is taken as the MoveReticle. Its private reticleImage
        // drawable is read, and Robolectric reports which resource it came from.
        return shadowOf((Drawable) field(MoveReticle.class, "reticleImage", area.getChildAt(area.getChildCount() - 1))).getCreatedFromResId();
    }

    /** Launches the app and waits until it has read the device's settings anew (it sets the clock after). */
    private void launchAndAwaitSettings() throws Exception {
        long clocks = clockSettings();
        launch();
        await(() -> clockSettings() > clocks);
    }

    /** A finger's stroke across the view, from one fraction of its width to another. */
    private static void drag(View view, float from, float to) {
        // All three events share one down time, 50 ms apart: the move goes to the midpoint and the
        // up lands on the target. Callers pass progress / 100 as the start fraction, which puts
        // the finger on the thumb.
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, view.getWidth() * (from + to) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
    }
}
