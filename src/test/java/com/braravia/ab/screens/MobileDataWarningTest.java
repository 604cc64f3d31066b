/*
 * Starts the app on metered mobile data and checks three things: a warning dialog appears, its OK
 * button opens the data usage settings, and coming back on Wi-Fi hides the warning again.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.braravia.obsidian4K.R;

import org.junit.Test;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MobileDataWarningTest extends DeviceRun {

    @Test
    public void meteredMobileDataWarnsOnResumeOkOpensDataUsageAndDataOffDismissesIt() throws Exception {
        launch();
        // The warning is picked out among all shown dialogs by its message text, since other
        // dialogs can carry the same dialogText view.
        Dialog warning = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.dialogText) != null
                        && activity.getString(R.string.custom_dialog_message7).equals(((TextView) d.findViewById(R.id.dialogText)).getText().toString()))
                .findFirst().get();
        assertTrue(warning.isShowing());

        warning.findViewById(R.id.dialogConfirmButton).performClick();
        assertEquals(Settings.ACTION_DATA_USAGE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // In the settings the user turns mobile data off; the phone is left on the device's Wi-Fi.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Pausing and resuming the activity by reflection plays the return from the settings
        // screen, so the resume sees the Wi-Fi network set just above.
        reflector(ActivityReflector.class, activity).performPause();
        reflector(ActivityReflector.class, activity).performResume(false, "back from the settings");
        await(() -> true);
        assertFalse(warning.isShowing());
    }
}
