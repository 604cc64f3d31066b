package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.braravia.obsidian4K.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.Device;
import standin.IpApiServer;

/**
 * The start, as README's start command runs it: the device stand-in on this machine, the app
 * launched through its manifest's launcher; prints the texts on screen and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static Device device;
    private static HttpServer ipApi;

    @BeforeClass
    public static void startStandIns() throws Exception {
        device = Device.start("stubs/device.json");
        ipApi = IpApiServer.start(8089);
        System.setProperty("ipapi.url", "http://127.0.0.1:8089/");
    }

    @AfterClass
    public static void stopStandIns() {
        device.stop();
        ipApi.stop(0);
    }

    @Test
    public void launcherFindsTheDeviceAndShowsItsSsidAndModel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        PhoneApplication.await(() -> device.requests().stream().anyMatch(r -> r.contains("camera_clock")));
        assertEquals("THOR4", ((TextView) activity.findViewById(R.id.connect_your_device_button)).getText().toString());
        assertEquals(PhoneApplication.SSID, ((TextView) activity.findViewById(R.id.action_bar_device_name)).getText().toString());
        assertTrue(String.join(",", device.requests()).matches(".*6666.*257.*\"msg_id\":3.*camera_clock.*"));

        ((DrawerLayout) activity.findViewById(R.id.workflow_drawer_layout)).openDrawer(activity.findViewById(R.id.workflow_right_drawer));
        PhoneApplication.await(() -> true);
        assertEquals(7, ((ListView) activity.findViewById(R.id.workflow_right_drawer)).getAdapter().getCount());

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
