/*
 * Launches the app and checks that it found the device: the connect button shows the model, the
 * action bar shows the phone's SSID, and the requests went out in a set order. It then opens the
 * right drawer, counts its seven entries, prints every visible text and saves the whole window as
 * a PNG.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.braravia.obsidian4K.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, as README's start command runs it: the app launched through its manifest's launcher
 * finds the device stand-in; prints the texts on screen and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends DeviceRun {

    @Test
    public void launcherFindsTheDeviceAndShowsItsSsidAndModel() throws Exception {
        launch();
        assertEquals("THOR4", text(R.id.connect_your_device_button));
        assertEquals(PhoneApplication.SSID, text(R.id.action_bar_device_name));
        // The joined requests must contain 6666, then 257, then a msg_id of 3, then camera_clock,
        // in that order.
        assertTrue(String.join(",", device.requests()).matches(".*6666.*257.*\"msg_id\":3.*camera_clock.*"));

        ((DrawerLayout) activity.findViewById(R.id.workflow_drawer_layout)).openDrawer(activity.findViewById(R.id.workflow_right_drawer));
        await(() -> true);
        assertEquals(7, ((ListView) activity.findViewById(R.id.workflow_right_drawer)).getAdapter().getCount());

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // Native graphics mode lets the decor view be drawn into a real bitmap the size of the
        // window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
