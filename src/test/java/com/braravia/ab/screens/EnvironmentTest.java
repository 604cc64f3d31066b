package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braravia.obsidian4K.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.Socket;

/** The job runs first on the stand-in's own data; the units test then changes the device's units. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnvironmentTest extends DeviceRun {

    @Test
    public void readsTheEnvironmentSendsWhatTheUserEditsAndFollowsTheDevice() throws Exception {
        launch();
        openMenu(1, FragEnvironmentScreen.class);
        await(() -> text(R.id.environmentHumidityValue).equals("45"));
        assertEquals("2.50", text(R.id.environmentWindSpeedValue));
        assertEquals("E", text(R.id.environmentWindDirectionValue));
        assertEquals("15.0 °C", text(R.id.environmentTemperatureValue));
        assertEquals("250 m", text(R.id.environmentAltitudeValue));

        edit(R.id.environmentHumidityButton, "60");
        await(() -> "60".equals(device.setting("humidity")));
        assertTrue(sent(2205, "60_2.50_90"));
        edit(R.id.environmentWindSpeedButton, "3.5");
        await(() -> "3.50".equals(device.setting("wind_vel")));

        activity.findViewById(R.id.environmentWindDirectionButton).performClick();
        AlertDialog direction = shownDialog();
        direction.getListView().performItemClick(direction.getListView().getChildAt(4), 4, 4);
        await(() -> "180".equals(device.setting("wind_dir")));

        activity.findViewById(R.id.environmentUseDataSwitch).performClick();
        await(() -> "off".equals(device.setting("blsc")));

        activity.findViewById(R.id.environmentAutoSyncSwitch).performClick();
        deviceGets(2205, "70_3.50_180");
        await(() -> text(R.id.environmentHumidityValue).equals("70"));
        activity.findViewById(R.id.environmentAutoSyncSwitch).performClick();
    }

    @Test
    public void standardUnitsAreShownAndEditsAreClampedToTheLimits() throws Exception {
        deviceGets(2177, "standard");
        launch();
        openMenu(1, FragEnvironmentScreen.class);
        await(() -> text(R.id.environmentWindSpeedUnits).equals("mph"));
        assertEquals("59.0 °F", text(R.id.environmentTemperatureValue));
        assertEquals("820 ft", text(R.id.environmentAltitudeValue));
        assertTrue(text(R.id.environmentPressureValue).endsWith("inHg"));

        edit(R.id.environmentWindSpeedButton, "150");
        await(() -> "44.26".equals(device.setting("wind_vel")));
        assertEquals("99.01", text(R.id.environmentWindSpeedValue));
        edit(R.id.environmentHumidityButton, "-5");
        await(() -> "0".equals(device.setting("humidity")));
        assertEquals("0", text(R.id.environmentHumidityValue));
    }

    /** What the device's own menu would do: another client changes its state. */
    private static void deviceGets(int msgId, String param) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 7878)) {
            OutputStream out = socket.getOutputStream();
            out.write(("{\"msg_id\":" + msgId + ",\"param\":\"" + param + "\"}").getBytes());
            out.flush();
            socket.getInputStream().read(new byte[256]);
        }
    }

    private void edit(int row, String value) throws InterruptedException {
        activity.findViewById(row).performClick();
        AlertDialog dialog = shownDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private AlertDialog shownDialog() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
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
}
