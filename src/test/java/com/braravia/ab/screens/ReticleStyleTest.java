package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.braravia.ab.settings.adjustment.MoveReticle;
import com.braravia.obsidian4K.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        awaitPassingTime(() -> colours.getProgress() > 0);
        shapes.setSelection(3);
        awaitPassingTime(() -> device.setting("disp_reticle_type").endsWith("4"));
        drag(colours, colours.getProgress() / 100f, 0.45f);
        awaitPassingTime(() -> "44".equals(device.setting("disp_reticle_type")));
        assertEquals(50, colours.getProgress());
        awaitPassingTime(() -> shownReticle() == R.drawable.reticle4_color4);
    }

    @Test
    public void aVideoQualityOf120fpsKeepsTheStyleScreenShutWithAToast() throws Exception {
        setDeviceVideoQuality("1080p 120fps");
        try {
            launchAndAwaitSettings();
            activity.findViewById(R.id.connect_your_device_button).performClick();
            await(() -> activity.findViewById(R.id.fancyCoverFlow) != null
                    && ((FancyCoverFlow) activity.findViewById(R.id.fancyCoverFlow)).getAdapter() != null);
            FancyCoverFlow menu = activity.findViewById(R.id.fancyCoverFlow);
            menu.setSelection(3);
            await(() -> menu.getSelectedView() != null);
            menu.performItemClick(menu.getSelectedView(), 3, 3);
            await(() -> activity.getString(R.string.streaming_not_supported).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(screen() instanceof FragStartScreen);
        } finally {
            setDeviceVideoQuality("1080p 30fps");
        }
    }

    @Test
    public void theColourBarsEndsPickItsFirstAndLastColours() throws Exception {
        launchAndAwaitSettings();
        openMenu(3, FragReticleStyleScreen.class);
        SeekBar colours = activity.findViewById(R.id.reticle_color_picker);
        awaitPassingTime(() -> colours.getProgress() > 0);
        drag(colours, colours.getProgress() / 100f, 1.2f);
        awaitPassingTime(() -> device.setting("disp_reticle_type").startsWith("7"));
        drag(colours, colours.getProgress() / 100f, -0.2f);
        awaitPassingTime(() -> device.setting("disp_reticle_type").startsWith("1"));
        assertEquals(7, colours.getProgress());
    }

    /** The drawable resource of the reticle shown over the live view. */
    private int shownReticle() {
        ViewGroup area = activity.findViewById(R.id.reticle_move_area);
        try {
            Field image = MoveReticle.class.getDeclaredField("reticleImage");
            image.setAccessible(true);
            return shadowOf((Drawable) image.get(area.getChildAt(area.getChildCount() - 1))).getCreatedFromResId();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app and waits until it has read the device's settings anew (it sets the clock after). */
    private void launchAndAwaitSettings() throws Exception {
        long clocks = device.requests().stream().filter(r -> r.contains("camera_clock")).count();
        launch();
        awaitPassingTime(() -> device.requests().stream().filter(r -> r.contains("camera_clock")).count() > clocks);
    }

    /** Changes the video quality as the device's own menu would, through a connection of its own. */
    private static void setDeviceVideoQuality(String quality) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", 7878)) {
            socket.getOutputStream().write(("{\"msg_id\":2112,\"param\":\"" + quality + "\"}").getBytes(StandardCharsets.US_ASCII));
            socket.getInputStream().read(new byte[256]);
        }
    }

    /** A finger's stroke across the view, from one fraction of its width to another. */
    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, view.getWidth() * (from + to) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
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
