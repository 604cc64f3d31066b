package com.braravia.ab.screens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.braravia.obsidian4K.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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

    /**
     * Started once per test class and shared by its tests; a setting changed on it carries into
     * later tests unless it is put back.
     */
    protected static Device device;
    private static HttpServer ipApi;

    protected WorkflowActivity activity;
    private ActivityController<? extends WorkflowActivity> launched;

    @BeforeClass
    public static void startStandIns() throws Exception {
        device = Device.start("stubs/device.json");
        ipApi = IpApiServer.start(8089);
        // This URL must name the same port the server above listens on.
        System.setProperty("ipapi.url", "http://127.0.0.1:8089/");
    }

    @AfterClass
    public static void stopStandIns() {
        device.stop();
        // A delay of 0 stops the server without waiting for open exchanges.
        ipApi.stop(0);
    }

    /** The user leaves the app after each test, so that no screen of it still polls the device in the next. */
    @After
    public void leaveTheApp() {
        // launched stays null in a test that never calls launch.
        if (launched != null) {
            launched.close();
        }
    }

    /** Launches the app through the manifest's launcher; waits until it has found the device and set its clock. */
    protected WorkflowActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Going through the launcher intent tests whichever activity the manifest launches;
        // asSubclass fails the test if that class is not a WorkflowActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launched = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(WorkflowActivity.class), launch).setup();
        activity = launched.get();
        // Startup counts as done once the device has received a message 2 request carrying
        // camera_clock.
        await(() -> sent(2, "camera_clock"));
        return activity;
    }

    /** Taps the connect button, then the device menu's item at position; waits for the screen it opens. */
    protected <T extends Fragment> T openMenu(int position, Class<T> screen) throws Exception {
        FancyCoverFlow menu = deviceMenu();
        menu.setSelection(position);
        // performItemClick needs the selected view, which exists only after the carousel has laid
        // out the new selection.
        await(() -> menu.getSelectedView() != null);
        menu.performItemClick(menu.getSelectedView(), position, position);
        await(() -> screen.isInstance(screen()));
        return screen.cast(screen());
    }

    /** Taps the connect button; waits for the device menu's carousel. */
    protected FancyCoverFlow deviceMenu() throws Exception {
        activity.findViewById(R.id.connect_your_device_button).performClick();
        await(() -> activity.findViewById(R.id.fancyCoverFlow) != null
                && ((FancyCoverFlow) activity.findViewById(R.id.fancyCoverFlow)).getAdapter() != null);
        return activity.findViewById(R.id.fancyCoverFlow);
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.workflow_content_frame);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row, types value into the dialog that opens and applies it. */
    protected void edit(int row, String value) throws InterruptedException {
        activity.findViewById(row).performClick();
        AlertDialog dialog = shownDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for a dialog other than the latest one so far to show. */
    protected static AlertDialog shownDialog() throws InterruptedException {
        // Captured before waiting, so a dialog left from an earlier step is not taken for the new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The first view of this type in the tree under view, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, the view itself first; the first match in child order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The value of a private field of an app object. */
    protected static Object field(Class<?> owner, String name, Object of) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** What the device's own menu would do: another client changes its state. */
    protected static void deviceGets(int msgId, String param) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 7878)) {
            OutputStream out = socket.getOutputStream();
            // param is placed between quotes as it is, so it must not hold a quote or a backslash.
            out.write(("{\"msg_id\":" + msgId + ",\"param\":\"" + param + "\"}").getBytes());
            out.flush();
            // Waiting for the reply means the device has handled the change before the test goes
            // on; the reply itself is not checked.
            socket.getInputStream().read(new byte[256]);
        }
    }

    /** Whether the device got a request with this message id whose text holds part. */
    protected static boolean sent(int msgId, String part) {
        return requests(msgId, 0).anyMatch(r -> r.contains(part));
    }

    /** The params of the requests with this message id from the from-th request on, as sent. */
    protected static List<String> params(int msgId, int from) {
        // 8 is the length of "param": with its quotes. The value runs to just before the closing
        // brace, so {"msg_id":2,"param":"x"} gives "x" with its quotes kept. A request with no
        // param gives "".
        return requests(msgId, from).map(r -> r.contains("\"param\":") ? r.substring(r.indexOf("\"param\":") + 8, r.length() - 1) : "")
                .collect(Collectors.toList());
    }

    private static Stream<String> requests(int msgId, int from) {
        // from must not exceed the number of requests so far, or subList throws.
        List<String> requests = device.requests();
        return requests.subList(from, requests.size()).stream()
                .filter(r -> r.contains("\"msg_id\":" + msgId + ",") || r.endsWith("\"msg_id\":" + msgId + "}"));
    }

    /** How often the device has been sent the phone's clock. */
    protected static long clockSettings() {
        return device.requests().stream().filter(r -> r.contains("camera_clock")).count();
    }

    /** The phone's active network becomes Wi-Fi, mobile data or none (-1), as the system broadcasts it. */
    protected void network(int type) throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // type is a ConnectivityManager.TYPE_ constant; -1 clears the active network.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        if (type >= 0) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            // Any type other than TYPE_WIFI is given a cellular transport.
            shadowOf(capabilities).addTransportType(type == ConnectivityManager.TYPE_WIFI
                    ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            // Capabilities are attached to the active network that was just set.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        }
        // The app reacts to this broadcast, not to the changed network state alone.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> true);
    }

    /**
     * Runs the main looper until done holds, as the app's background tasks post their results; its clock moves
     * on with the real time, as the app's delayed posts need.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // After 20 seconds the test fails, listing every request the device got, to show how far
        // the app went.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the device got " + device.requests());
            }
            // Advancing the looper by 20 ms and sleeping 20 ms keeps its clock in step with real
            // time while background threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle runs whatever the last step posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
