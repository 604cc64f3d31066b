package com.braravia.ab.screens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.braravia.obsidian4K.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import standin.Device;
import standin.IpApiServer;

/**
 * Runs the app as a user would on the phone of PhoneApplication, against the device stand-in and
 * the ip-api stand-in on this machine. Surefire gives each test class a fresh JVM, since the app
 * keeps its link in static fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public abstract class DeviceRun {

    protected static Device device;
    private static HttpServer ipApi;

    protected WorkflowActivity activity;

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

    /** Launches the app through the manifest's launcher; waits until it has found the device and set its clock. */
    protected WorkflowActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = (WorkflowActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(WorkflowActivity.class), launch).setup().get();
        await(() -> sent(2, "camera_clock"));
        return activity;
    }

    /** Taps the connect button, then the device menu's item at position; waits for the screen it opens. */
    protected <T extends Fragment> T openMenu(int position, Class<T> screen) throws Exception {
        activity.findViewById(R.id.connect_your_device_button).performClick();
        await(() -> activity.findViewById(R.id.fancyCoverFlow) != null
                && ((FancyCoverFlow) activity.findViewById(R.id.fancyCoverFlow)).getAdapter() != null);
        FancyCoverFlow menu = activity.findViewById(R.id.fancyCoverFlow);
        menu.setSelection(position);
        await(() -> menu.getSelectedView() != null);
        menu.performItemClick(menu.getSelectedView(), position, position);
        await(() -> screen.isInstance(screen()));
        return screen.cast(screen());
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.workflow_content_frame);
    }

    /** Whether the device got a request with this message id whose text holds part. */
    protected static boolean sent(int msgId, String part) {
        return device.requests().stream().anyMatch(r -> r.contains("\"msg_id\":" + msgId + ",") || r.endsWith("\"msg_id\":" + msgId + "}")
                ? r.contains(part) : false);
    }

    /** Runs the main looper until done holds, as the app's background tasks post their results. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the device got " + device.requests());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
