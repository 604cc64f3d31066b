/*
 * Shows the connected device's system settings as a list and refills it from whatever the device
 * reports. A read starts in readAllSettings. It asks for the full settings menu over the WiFi
 * socket when WiFi is up, and over BLE otherwise. WiFi replies arrive in a task's onPostExecute
 * and BLE replies arrive through bleReceiver; both are handed to parseSettings, which stores them
 * in the shared AppConfig.settingsData. For the thermal models it names, a second thermal request
 * follows, and that reply goes to parseThermal. Both paths end in drawMenu, which rebuilds the
 * static menuItems list behind the adapter.
 */
package com.braravia.ab.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.data.DataAndTimeMenuData;
import com.braravia.ab.screens.data.DisplayMenuData;
import com.braravia.ab.screens.data.NightVisionMenuData;
import com.braravia.ab.screens.data.PhotoVideoMenuData;
import com.braravia.ab.screens.data.SettingsMenuData;
import com.braravia.ab.screens.data.ThermalMenuData;
import com.braravia.ab.screens.data.TimeLapseMenuData;
import com.braravia.ab.settings.Parser;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.ab.views.BleWifiSocket;
import com.braravia.ab.views.BleWifiSocketInterface;
import com.braravia.ab.views.CustomDialog;
import com.braravia.ab.views.CustomMessageBox;
import com.braravia.ab.views.SettingsAdapterEvent;
import com.braravia.ab.views.SettingsAdapterEventInterface;
import com.braravia.ab.views.SettingsItemAdapter;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.BleWifiSocketTask;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.BleConnector;
import com.braravia.obsidian.BluetoothLeService;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

/**
 * The overridden callbacks wifiConnectEvent, onSessionStateChangedEvent, allSettingsAlreadyRead
 * and responseChecking each lead back into a settings or thermal read.
 */
public class FragSystemMenuScreen extends ParentFragment implements SettingsAdapterEventInterface, BleWifiSocketInterface {

    private final String TAG = ".SettingsScreen";

    static boolean DEBUG;
    /**
     * Overwritten by prepareConditions at the start of every settings read; in this class it is
     * only logged.
     */
    private static String atnModel;
    /**
     * Only printed by prepareConditions; no branch here reads it.
     */
    private final String monocularModelsList[] = {"XSIGHT", "THOR4", "OTS4T"};
    private final String nightVisionModelsList[] = {"XSIGHT", "BINOX4K"};
    /**
     * Static, so every instance of this fragment and each recreated view share one list; the
     * adapter wraps this same list, and drawMenu refills it.
     */
    private static ArrayList<Item> menuItems = new ArrayList<>();
    /**
     * These three are created in onCreateView only when the fragment is attached, so they can stay
     * null; later code checks for that.
     */
    private SettingsItemAdapter adapter;
    private SettingsAdapterEvent settingsAdapterEvent;
    private BleWifiSocket bleWifiSocket;

    public FragSystemMenuScreen() {
        Log.w(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_layout_system_menu, container, false);

        if (getActivity() != null) {

            ListView listView = rootView.findViewById(android.R.id.list);
            settingsAdapterEvent = new SettingsAdapterEvent();
            bleWifiSocket = new BleWifiSocket();
            // The adapter is built on menuItems itself, so items the menu builders append become
            // visible after notifyDataSetChanged.
            adapter = new SettingsItemAdapter(getActivity(), menuItems);
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        ALog.e(TAG, "--onResume1111111");
        super.onResume();

        if (getActivity() != null) {
            // Registered on every resume and unregistered on every pause.
            getActivity().registerReceiver(bleReceiver, BleConnector.makeGattUpdateIntentFilter());

            // Re-reads on every resume so the list matches the device after the user returns to
            // this screen.
            readAllSettings();
        }

        // Attached here on each resume and detached in onDestroyView, so socket events only reach
        // a live view.
        if (bleWifiSocket != null) {
            bleWifiSocket.setBleWiFiSocketListener(this);

        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "--onPause");

        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(bleReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        ALog.e(TAG, "--onDestroyView1111111");
        super.onDestroyView();

        if (getActivity() != null) {
            if (bleWifiSocket != null) {
                bleWifiSocket.setBleWiFiSocketListener(null);
            }
        }
    }

    @Override
    public void wifiConnectEvent() {
        super.wifiConnectEvent();
        Log.i(TAG, "The WiFi Network has been changed");
        readAllSettings();
    }

    @Override
    public void onSessionStateChangedEvent() {
        Log.w(TAG, "Session control event  : " + (SessionControl.isSessionOpened() ? "just opened" : "jsut closed"));
        // Only an opened session triggers a read; a closed session leaves the current menu as it
        // is.
        if (SessionControl.isSessionOpened()) {
            readAllSettings();
        }
    }

    @Override
    public void allSettingsAlreadyRead() {
        Log.w(TAG, "---------------[read thermal]");
        // Goes straight to the thermal request, without reading the main settings again.
        readThermal();
    }

    private void readAllSettings() {
        if (getActivity() != null) {
            boolean readsettings_connected;
            // Either link counts as connected, but WiFi is checked first below, so BLE is used
            // only when WiFi is down.
            if (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected()) {
                readsettings_connected = true;
            } else {
                readsettings_connected = false;
            }
            Log.w(TAG, "---1 readsettings_connected:" + readsettings_connected + ", WiFi: " + ObsidianModel.getInstance().toWiFiConnected() + ", BLE: " + ObsidianModel.getInstance().isBLEConnected());
            prepareConditions();

            if (readsettings_connected) {
                if (ObsidianModel.getInstance().toWiFiConnected()) {

                    // The socket is opened on the serial executor, so the session start and the
                    // settings task queued right after it run once the open has finished.
                    new SocketCore.AsyncOpenSocket(getActivity()).execute();

                    Log.w(TAG, "async start session");
                    new SessionControl.AsyncStartSession(getActivity()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                    try {
                        // onPostExecute gets the raw reply and runs parseSettings with it.
                        new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                            @Override
                            protected void onPostExecute(String res) {

                                parseSettings(res);
                            }
                        }.execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);
                        ALog.w(TAG, "after execute get all settings");
                    } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (ObsidianModel.getInstance().isBLEConnected() && BleConnector.getInstance() != null) {
                        // The returned code only reports the send and is turned into text for the
                        // log; the reply itself is handled later by bleReceiver on
                        // ACTION_BUFFER_COMPLETE.
                        int result = BleConnector.getInstance().sendData(MessageID.AMBA_GET_ALL_SETTINGS_MENU);
                        BleConnector.getInstance().strResult(result);
                        Log.i(TAG, "sendDataBLE result " + BleConnector.getInstance().strResult(result));
                    }
                }
            } else {
                Log.e(TAG, "Unable to read settings: not Obsidian connection");
            }
        }
    }

    private void parseSettings(String res) {
        if (getActivity() != null) {

            // The same raw reply is passed to each of the four section setters before Parser reads
            // it.
            AppConfig.settingsData.setNightVision(res);
            AppConfig.settingsData.setDisplay(res);
            AppConfig.settingsData.setPhotoVideo(res);
            AppConfig.settingsData.setSettings(res);

            Parser parser = new Parser(res);
            parser.readSettings();

            // True only when the reported date clock source equals
            // Parser.default_date_clock_source; in that mode the app's stored date and time are
            // cleared and DeviceNetwork.setObsidianDateTime is called.
            AppConfig.datetimeSourceWiFiMode = AppConfig.settingsData.getSettings().getDateClockSource().equals(Parser.default_date_clock_source);
            isOtsSpotter();

            Log.w(TAG, "parser -> datetime source Wifi " + AppConfig.datetimeSourceWiFiMode);

            if (AppConfig.datetimeSourceWiFiMode) {
                AppConfig.app_system_date = null;
                AppConfig.app_system_time = null;
                DeviceNetwork.setObsidianDateTime(getActivity());
            }

            if (settingsAdapterEvent != null) {
                settingsAdapterEvent.setOnEventSettingsRead();
            }

            // These are exact, case-sensitive matches. For a model of "THOR4", readThermal runs,
            // and the menu is drawn only after the thermal reply reaches parseThermal. For
            // "XSIGHT", the menu is drawn at once with no thermal section read.
            if (ObsidianModel.getInstance().getModel().equals("THOR4") || ObsidianModel.getInstance().getModel().equals("BINOX4T") || ObsidianModel.getInstance().getModel().equals("OTS4T") || ObsidianModel.getInstance().getModel().equals("thor") || ObsidianModel.getInstance().getModel().equals("binoxt")) {
                readThermal();
            } else {
                drawMenu();
            }
            Log.e(TAG, "Listener (afterNetworkEvent) from .SettingsScreen");

        }
    }

    private void parseThermal(String res) {
        // Stores the thermal reply, parses it, then draws the menu; both the WiFi and BLE thermal
        // paths end here.
        AppConfig.settingsData.setThermal(res);
        Log.e("", "-> thermal parser");
        Parser parser = new Parser(res);
        parser.readSettings();
        drawMenu();
    }

    private void readThermal() {
        if (getActivity() != null) {
            boolean readsettings_connected;
            if (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected()) {
                readsettings_connected = true;
            } else {
                readsettings_connected = false;
            }
            Log.w(TAG, "-- readsettings_THERMAL_connected:" + readsettings_connected + ", WiFi: " + ObsidianModel.getInstance().toWiFiConnected() + ", BLE: " + ObsidianModel.getInstance().isBLEConnected());
            if (readsettings_connected) {

                if (ObsidianModel.getInstance().toWiFiConnected()) {
                    // Unlike readAllSettings, both tasks here use plain execute() with no explicit
                    // executor.
                    new SocketCore.AsyncOpenSocket(getActivity()).execute();
                    new SessionControl.AsyncStartSession(getActivity()).execute();

                    try {
                        // Connects to DeviceNetwork.IP_HOST and IP_PORT directly and sends the
                        // get-all request with PARAM_MENU_THERMAL as its argument.
                        new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT) {
                            @Override
                            protected void onPostExecute(String res) {

                                parseThermal(res);
                            }
                        }.setArgument(MessageID.PARAM_MENU_THERMAL).execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);
                        ALog.w(TAG, "after execute get all settings");
                    } catch (NullPointerException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The BLE thermal reply comes back through bleReceiver, which recognises it by
                    // the text "type_sensor" and routes it to parseThermal.
                    int result = BleConnector.getInstance().sendData(MessageID.AMBA_GET_ALL_SETTINGS_MENU, MessageID.PARAM_MENU_THERMAL);
                    Log.i(TAG, "sendDataBLE result " + BleConnector.getInstance().strResult(result));
                }
            } else {
                Log.e(TAG, "Unable to read settings: no Obsidian connection");
            }
        }
    }

    private void prepareConditions() {
        // Caches the current model in the static field and logs whether it appears in
        // AppConfig.supportModelsList; nothing else is decided here.
        atnModel = ObsidianModel.getInstance().getModel();
        Log.i(TAG, "prepareConditions(), atnModel: " + atnModel);
        Log.i(TAG, "prepareConditions(), monocularModelsList: " + Arrays.toString(monocularModelsList));
        Log.i(TAG, "prepareConditions(), generation4Connected: " + Arrays.asList(AppConfig.supportModelsList).contains(atnModel));
    }


    private void drawMenu() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {

            // Posted to the UI thread so the list and adapter are only changed there, whichever
            // path reached drawMenu.
            activity.runOnUiThread(() -> {
                if (adapter != null) {
                    // Clearing happens first, so each draw rebuilds the whole list instead of
                    // appending to the last one.
                    adapter.clear();

                    // Must run before the builders, because each builder receives its visibility
                    // flag as a constructor argument.
                    isEnable();
                    Log.w(TAG, "draw_menu#7");
                    // The order of these calls sets the order of the sections in the list: time
                    // lapse, date and time, thermal, night vision, photo and video, display, then
                    // settings.
                    new TimeLapseMenuData(activity, AppConfig.VISIBLE_TIME_LAPSE).add(menuItems);
                    Log.w(TAG, "draw_menu#6");
                    new DataAndTimeMenuData(activity, AppConfig.VISIBLE_DATA_AND_TIME).add(menuItems);
                    Log.w(TAG, "draw_menu#1");
                    new ThermalMenuData(activity, AppConfig.VISIBLE_THERMAL_VISION).add(menuItems);
                    Log.w(TAG, "draw_menu#2");
                    new NightVisionMenuData(activity, AppConfig.VISIBLE_NIGHT_VISION).add(menuItems);
                    Log.w(TAG, "draw_menu#3");
                    new PhotoVideoMenuData(activity, AppConfig.VISIBLE_PHOTO_VIDEO).add(menuItems);
                    Log.w(TAG, "draw_menu#4");
                    new DisplayMenuData(activity, AppConfig.VISIBLE_DISPLAY).add(menuItems);
                    Log.w(TAG, "draw_menu#5");
                    // Unlike the others, this builder takes the list in its constructor and
                    // appends with a no-argument add().
                    new SettingsMenuData(activity, AppConfig.VISIBLE_SETTINGS, menuItems).add();

                    // One refresh after all sections are appended.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Writes the global section visibility flags that drawMenu passes to the builders. Time lapse
     * and date/time are hidden, and thermal, display, photo/video and settings are shown.
     */
    public void isEnable() {

        AppConfig.VISIBLE_TIME_LAPSE = View.GONE;
        AppConfig.VISIBLE_DATA_AND_TIME = View.GONE;
        AppConfig.VISIBLE_THERMAL_VISION = View.VISIBLE;
        // Night vision gets a different value when the device region is RegionType.de, and
        // View.VISIBLE for any other region.
        AppConfig.VISIBLE_NIGHT_VISION = ObsidianModel.getInstance().getRegion() == AppConfig.RegionType.de ? 2 : View.VISIBLE;
        AppConfig.VISIBLE_DISPLAY = View.VISIBLE;
        AppConfig.VISIBLE_PHOTO_VIDEO = View.VISIBLE;
        AppConfig.VISIBLE_SETTINGS = View.VISIBLE;
    }

    /**
     * Registered in onResume and unregistered in onPause, so BLE replies are only handled while
     * the fragment is resumed.
     */
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e(TAG, "BroadcastReceiver, action = " + action);

            // Partial data is only logged; all the work waits for ACTION_BUFFER_COMPLETE, when the
            // whole reply is buffered.
            if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.w(TAG, "BLE ACTION_DATA_AVAILABLE");
            } else if (BluetoothLeService.ACTION_BUFFER_COMPLETE.equals(action)) {
                Log.w(TAG, "BLE ACTION_BUFFER_COMPLETE");
                if (BleConnector.getInstance() != null) {
                    String value = BleConnector.getInstance().getBuffer();
                    Log.i(TAG, "BLE prepare parsing " + value);

                    if (value != null) {
                        int errorStatus = BleConnector.getInstance().getErrorStatus();

                        // A timeout or incomplete status shows a toast, and any other status shows
                        // nothing. In every case the buffer is still parsed below.
                        switch (errorStatus) {
                            case BluetoothLeService.BLE_REPLY_TIMEOUT:
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), BluetoothLeService.bleResultToString(BluetoothLeService.BLE_REPLY_TIMEOUT), Toast.LENGTH_LONG).show();
                                    Log.i(TAG, BluetoothLeService.bleResultToString(BluetoothLeService.BLE_REPLY_TIMEOUT));
                                }
                                break;
                            case BluetoothLeService.BLE_REPLY_INCOMPLETE:
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), BluetoothLeService.bleResultToString(BluetoothLeService.BLE_REPLY_INCOMPLETE), Toast.LENGTH_LONG).show();
                                    Log.i(TAG, BluetoothLeService.bleResultToString(BluetoothLeService.BLE_REPLY_INCOMPLETE));
                                }
                                break;
                        }

                        // The text "type_sensor" marks the thermal reply, which goes to
                        // parseThermal. Any other buffer goes to parseSettings, which may in turn
                        // ask for thermal data.
                        if (BleConnector.getInstance().getBuffer().contains("type_sensor")) {
                            parseThermal(BleConnector.getInstance().getBuffer());
                        } else {
                            parseSettings(BleConnector.getInstance().getBuffer());
                        }

                        // A JSONException from either call is logged and skips the response check.
                        try {
                            DeviceNetwork.onSuccess(getActivity(), value);
                            afterResponseChecking(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles a device reply. A negative DeviceNetwork.rvalValue is an error shown to the user,
     * and anything else counts as a success.
     */
    private void afterResponseChecking(String res) {

        if (getActivity() != null) {
            Log.e(TAG, "onPost, >>res" + res + ", rval123 :" + DeviceNetwork.rvalValue);
            Log.w(TAG, "(parent) before rval " + DeviceNetwork.rvalValue);
            if (DeviceNetwork.rvalValue < 0) {
                switch (DeviceNetwork.rvalValue) {
                    // A busy device gets a "recording unavailable" box, and a wrong session token
                    // gets the out-of-sync message.
                    case DeviceNetwork.SYSTEM_BUSY:
                        if (getActivity() != null) {
                            new CustomMessageBox(getActivity(), getActivity().getResources().getString(R.string.custom_message_recording_unavailable)).show();
                        }
                        break;
                    case DeviceNetwork.SESSION_WRONG_TOKEN:
                        DeviceNetwork.outOfSyncMessage(getActivity());
                        break;
                    default:
                        // Any other negative value shows the text held in
                        // DeviceNetwork.systemMessage.
                        new CustomMessageBox(getActivity(), DeviceNetwork.systemMessage).show();
                }
            } else {
                // After a language change, the user is asked whether to reboot. OK sends
                // AMBA_REBOOT through BleWifiSocketTask and closes the dialog, while cancelling
                // sends nothing.
                if (DeviceNetwork.getMsgId(res) == MessageID.AMBA_SETTINGS_LANGUAGE) {
                    ALog.w(TAG, "Do you need a reboot?");
                    CustomDialog dialog = new CustomDialog(getActivity(), getActivity().getResources().getString(R.string.custom_dialog_question5));
                    dialog.getOkButton().setOnClickListener(view -> {

                        new BleWifiSocketTask(getActivity(), true, MessageID.AMBA_REBOOT);
                        dialog.dismiss();
                    });

                    dialog.show();
                }

                // Any successful command except the menu read triggers a fresh read, so the list
                // shows the changed value. Leaving out the menu read's own reply stops
                // readAllSettings from calling itself again and again.
                if (DeviceNetwork.getMsgId(res) != MessageID.AMBA_GET_ALL_SETTINGS_MENU) {
                    readAllSettings();
                }
            }
        }
    }

    @Override
    public void responseChecking(String str) {
        // Entry point for replies reported through the socket listener; it runs the same checks as
        // a BLE reply.
        afterResponseChecking(str);
    }

    private void isOtsSpotter() {
        // True when the lens mode now in the settings appears in
        // AppConfig.notSupportRAVByLens_Obsidian2; this is recomputed on every settings parse.
        AppConfig.isOtsSpotter = Arrays.asList(AppConfig.notSupportRAVByLens_Obsidian2).contains(AppConfig.settingsData.getSettings().getNewLensMode());
    }

}
