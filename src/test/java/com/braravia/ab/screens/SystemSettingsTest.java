/*
 * Drives the system menu and its sub-screens through the list rows the adapter builds. It reads
 * titles and values, taps rows and answers the dialogs they open, then checks each change in the
 * device's settings or in the requests it got. Rows are built afresh from the adapter on each
 * lookup, so a row is looked up again after a change to read its new value. Further tests cover
 * what the device refuses, a socket that died behind the app, a returning link, a pause and
 * resume, and building the display section without photo and video data.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.data.DisplayMenuData;
import com.braravia.ab.settings.SettingsData;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.obsidian4K.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Device;

public class SystemSettingsTest extends DeviceRun {

    @Test
    public void systemMenuReadsShowsAndChangesTheSettings() throws Exception {
        launch();
        openMenu(0, FragSystemMenuScreen.class);
        await(() -> row("Firmware Version") != null);
        // Opening the menu must have sent a request with id 3 for menu and another for thermal.
        assertTrue(sent(3, "\"menu\"") && sent(3, "\"thermal\""));
        // Only visible section headers count, so hidden sections are left out.
        assertEquals(List.of("Thermal Vision", "Photo and Video", "Display", "Settings"), sections());
        assertEquals("Metric", value(row("Units")));
        assertEquals("Normal", value(row("Contrast")));
        // Switch and action rows show only their title, with no value text.
        assertEquals(List.of("Auto NUC"), texts(row("Auto NUC")));
        assertFalse(((SwitchCompat) row("Auto NUC").findViewById(R.id.menuSubItemSwitch)).isChecked());
        assertEquals(List.of("Format SD Card"), texts(row("Format SD Card")));

        pick("Units", "Standard");
        // The device stores the value in lowercase, while the row shows the choice's label.
        await(() -> "standard".equals(device.setting("setup_units")) && "Standard".equals(value(row("Units"))));

        ((SwitchCompat) row("Microphone").findViewById(R.id.menuSubItemSwitch)).performClick();
        await(() -> "off".equals(device.setting("cap_mic")));

        row("Format SD Card").findViewById(R.id.menuSubItemExpand).performClick();
        confirm();
        // Formatting empties the device's SD folder and sends a 4 request naming drive C:.
        await(() -> device.sdFolder().list().length == 0);
        assertTrue(sent(4, "\"C:\""));

        pick("Language", "Deutsch");
        await(() -> "german".equals(device.setting("lang")));
        // The language change asks for confirmation before the 2302 request goes out.
        confirm();
        await(() -> sent(2302, ""));
    }

    @Test
    public void subScreensSetTheClockWiFiRecoilVideoAndSleepDelay() throws Exception {
        launch();
        openMenu(0, FragSystemMenuScreen.class);
        await(() -> row("Firmware Version") != null);

        open("Date and Time", FragSystemDateTime.class, "Time");
        assertEquals("WiFi", value(row("Clock Source")));
        pick("Clock Source", "Manual");
        await(() -> "manual".equals(device.setting("setup_source_df_cf")) && "Manual".equals(value(row("Clock Source"))));
        // The clock count is taken before the pickers, so exactly two clock settings must follow,
        // one per dialog.
        long clocks = clockSettings();
        row("Date").findViewById(R.id.menuSubItemExpand).performClick();
        DatePickerDialog date = (DatePickerDialog) showing(DatePickerDialog.class);
        // DatePicker months count from 0, so month 2 is March and the device gets 2024-03-15.
        date.updateDate(2024, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> sent(2, "\"2024-03-15 "));
        row("Time").findViewById(R.id.menuSubItemExpand).performClick();
        TimePickerDialog time = (TimePickerDialog) showing(TimePickerDialog.class);
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog keeps the date just chosen, giving 2024-03-15 07:05:00.
        await(() -> sent(2, "\"2024-03-15 07:05:00\""));
        assertEquals(clocks + 2, clockSettings());
        activity.onBackPressed();

        open("Wi-Fi", FragSystemWiFi.class, "Wi-Fi Password");
        assertEquals("THOR4_123456", value(row("Wi-Fi Name")));
        // Only the part after the name's prefix is edited: typing 654321 gives the device
        // THOR4_654321.
        edit("Wi-Fi Name", "654321");
        confirm();
        await(() -> "THOR4_654321".equals(device.setting("ssid")) && sent(2302, ""));
        activity.onBackPressed();

        open("Recoil Activated Video", FragSystemRecoilActivatedVideo.class, "Seconds After Shot");
        // Opening this screen sent a 3 request for menu_2.
        assertTrue(sent(3, "\"menu_2\""));
        assertEquals("10 sec", value(row("Seconds After Shot")));
        ((SwitchCompat) row("Recoil Activated Video").findViewById(R.id.menuSubItemSwitch)).performClick();
        await(() -> "trig".equals(device.setting("video_md")));
        pick("Seconds After Shot", "30 sec");
        // Picking 30 sec stores 30, the number without its unit.
        await(() -> "30".equals(device.setting("video_md_after")) && "30 sec".equals(value(row("Seconds After Shot"))));
        activity.onBackPressed();

        open("Sleep Delay", FragSystemSleepDelay.class, "Hibernation Time");
        ((SwitchCompat) row("Sleep Delay").findViewById(R.id.menuSubItemSwitch)).performClick();
        await(() -> "off".equals(device.setting("sleep_delay")));
        pick("Hibernation Time", "10");
        await(() -> "10".equals(device.setting("hiber_time")) && "10".equals(value(row("Hibernation Time"))));
    }

    @Test
    public void theDevicesRefusalIsShownAndAShortPasswordIsNotSent() throws Exception {
        launch();
        openMenu(0, FragSystemMenuScreen.class);
        await(() -> row("Firmware Version") != null);

        // With the SD card reported missing, the device refuses the format and the app shows the
        // no-SD-card message.
        device.setSdCard(false);
        row("Format SD Card").findViewById(R.id.menuSubItemExpand).performClick();
        confirm();
        await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxText) != null);
        assertEquals(activity.getString(R.string.stream_no_sd_card),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxText)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.messageOkButton).performClick();
        device.setSdCard(true);

        open("Wi-Fi", FragSystemWiFi.class, "Wi-Fi Password");
        // A 7-character password is refused with a toast whose text is followed by 8, and nothing
        // is sent.
        edit("Wi-Fi Password", "short12");
        await(() -> ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.wifi_password_length_three) + " 8"));
        edit("Wi-Fi Password", "newpass123");
        confirm();
        await(() -> "newpass123".equals(device.setting("password")));
        // Exactly one password confirm dialog was ever shown, so the short password never reached
        // one.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.dialogText) != null
                && activity.getString(R.string.custom_dialog_question7).equals(((TextView) dialog.findViewById(R.id.dialogText)).getText().toString())).count());
    }

    @Test
    public void aSwitchWhoseDeviceCheckFailsGoesBackAndSendsNothing() throws Exception {
        launch();
        openMenu(0, FragSystemMenuScreen.class);
        await(() -> row("Microphone") != null);

        // The device restarts: the app's socket is dead, so the check before the send fails.
        device.stop();
        device = Device.start("stubs/device.json");
        SwitchCompat mic = row("Microphone").findViewById(R.id.menuSubItemSwitch);
        mic.performClick();
        // The 5-second deadline ends the wait when nothing is sent, which is the expected case.
        long end = System.currentTimeMillis() + 5000;
        await(() -> sent(2118, "") || System.currentTimeMillis() > end);
        // Still being checked after the tap means the switch was set back.
        assertTrue(mic.isChecked());
        assertFalse(sent(2118, ""));

        // The next check finds the socket dead, and the app finds the device again.
        mic.performClick();
        await(() -> sent(257, ""));
    }

    @Test
    public void theWiFiScreenShowsTheDevicesNameAgainWhenTheLinkReturns() throws Exception {
        launch();
        openMenu(0, FragSystemMenuScreen.class);
        await(() -> row("Firmware Version") != null);
        open("Wi-Fi", FragSystemWiFi.class, "Wi-Fi Password");

        // The new SSID is set before the link drops, so the reconnect reads it.
        deviceGets(2196, "THOR4_777777");
        network(-1);
        // All connections closing shows the drop took effect before the network returns.
        await(() -> device.connections() == 0);
        network(ConnectivityManager.TYPE_WIFI);
        await(() -> "THOR4_777777".equals(value(row("Wi-Fi Name"))));
    }

    @Test
    public void aPauseAndResumeLeaveTheSystemMenuOneBleReceiver() throws Exception {
        launch();
        openMenu(0, FragSystemMenuScreen.class);
        reflector(ActivityReflector.class, activity).performPause();
        reflector(ActivityReflector.class, activity).performResume(false, "back from another app");
        await(() -> true);
        // Exactly one receiver for the buffer action means the resume did not register a second
        // one.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(
                new Intent("com.example.bluetooth.le.ACTION_BUFFER_COMPLETE")).size());
    }

    @Test
    public void theDisplaySectionNeedsNoPhotoAndVideoData() {
        FragmentActivity context = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The shared settingsData is swapped for one holding only display and settings JSON, then
        // put back so later tests see the old one.
        SettingsData read = AppConfig.settingsData;
        AppConfig.settingsData = new SettingsData();
        AppConfig.settingsData.setDisplay("{\"param\":[{\"disp_bright\":\"3\"}]}");
        AppConfig.settingsData.setSettings("{\"param\":[{\"lang\":\"english\"}]}");
        ArrayList<Item> items = new ArrayList<>();
        new DisplayMenuData(context, View.VISIBLE).add(items);
        AppConfig.settingsData = read;
        // The display section builds 4 items from this data alone.
        assertEquals(4, items.size());
    }

    private ListView list() {
        // Takes the list of the screen showing now, so each lookup follows the current fragment.
        return screen().getView().findViewById(android.R.id.list);
    }

    private List<String> sections() {
        List<String> titles = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null builds a fresh row view for each position, including rows not on
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.menuItemTitleText);
            if (title != null && row.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row with this title as the list draws it, or null while there is none. */
    private View row(String title) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the first row whose sub-item text equals the title exactly.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.menuSubItemText);
            if (text != null && title.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The texts a row shows. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The loop condition also guards the cast, so leaf views end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String value(View row) {
        // A row without a value text view makes this throw a NullPointerException.
        return ((TextView) row.findViewById(R.id.menuSubItemValueText)).getText().toString();
    }

    private void open(String title, Class<? extends Fragment> screen, String lastRow) throws Exception {
        row(title).findViewById(R.id.menuSubItemExpand).performClick();
        // Waiting for the last row as well makes sure the new screen's list has been filled, not
        // just shown.
        await(() -> screen.isInstance(screen()) && screen().getView() != null && row(lastRow) != null);
    }

    /** Taps the row, then the choice in the list that the device check lets open. */
    private void pick(String title, String choice) throws Exception {
        row(title).findViewById(R.id.menuItemButton).performClick();
        ListView choices = shownDialog().getListView();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Choices are matched by the adapter item's toString, so the text must equal it
            // exactly.
            if (choice.equals(choices.getAdapter().getItem(i).toString())) {
                choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
                return;
            }
        }
        throw new AssertionError(choice + " is not offered");
    }

    /** Taps the row, types text into the dialog that opens and applies it. */
    private void edit(String title, String text) throws Exception {
        row(title).findViewById(R.id.menuItemButton).performClick();
        AlertDialog alert = shownDialog();
        find(alert.getWindow().getDecorView(), EditText.class).setText(text);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Dialog showing(Class<? extends Dialog> type) throws Exception {
        // Only the newest dialog is checked, so an older one of the same type does not count.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the app's confirm dialog and taps its OK button. */
    private static void confirm() throws Exception {
        // The confirm button tells the app's confirm dialog apart from other dialogs.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmButton).performClick();
    }
}
