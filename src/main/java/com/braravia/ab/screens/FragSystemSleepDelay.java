/*
 * Shows the camera's sleep delay setting as a list built from the extended settings. readExtended
 * requests those settings over WiFi, and if only BLE is up, over BLE. The WiFi reply comes back
 * through the socket task, and the BLE reply through bleReceiver and afterResponseChecking. Both
 * end in parseExtended, which stores the reply in the shared AppConfig.settingsData, parses it and
 * calls drawMenu. drawMenu rebuilds the list with SleepDelayData on the UI thread. The receiver is
 * paired across onResume and onPause, and the socket listener across onResume and onDestroyView.
 */
package com.braravia.ab.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.data.SleepDelayData;
import com.braravia.ab.settings.Parser;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.ab.views.BleWifiSocket;
import com.braravia.ab.views.BleWifiSocketInterface;
import com.braravia.ab.views.CustomMessageBox;
import com.braravia.ab.views.SettingsAdapterEventInterface;
import com.braravia.ab.views.SettingsItemAdapter;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.BleConnector;
import com.braravia.obsidian.BluetoothLeService;
import com.braravia.obsidian4K.R;

import java.util.ArrayList;

import org.json.JSONException;

public class FragSystemSleepDelay extends ParentFragment implements SettingsAdapterEventInterface, BleWifiSocketInterface {
    private final String TAG = ".SystemSleepDelay";
    /**
     * List shared with the adapter; SleepDelayData appends the rows here on each redraw.
     */
    private ArrayList<Item> menuItems = new ArrayList<>();
    private SettingsItemAdapter adapter;

    /**
     * Its listener is this fragment from onResume until onDestroyView, which routes socket replies
     * into responseChecking.
     */
    private BleWifiSocket bleWifiSocket;
    public FragSystemSleepDelay() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_layout_system_sub_screen, container, false);
        // With no activity attached, adapter and bleWifiSocket remain null, and the later code
        // guards against that.
        if (getActivity() != null) {
            ListView listView = rootView.findViewById(android.R.id.list);
            adapter = new SettingsItemAdapter(getActivity(), menuItems);
            listView.setAdapter(adapter);
            bleWifiSocket = new BleWifiSocket();
        }
        return rootView;
    }

    private void drawMenu() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // The connection check runs inside the activity guard, so with no activity the check
            // and its log line are skipped.
            boolean readSettingsConnected = (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected());
            Log.w(TAG, "-- readsettings_connected:" + readSettingsConnected);
            if(readSettingsConnected) {
                // Posted to the UI thread because the callers include the socket task and the
                // broadcast receiver.
                activity.runOnUiThread(() -> {
                    if (adapter != null) {
                        adapter.clear();
                    }

                    // While no extended reply has been stored, the list is cleared and stays
                    // empty.
                    if (AppConfig.settingsData.getExtended() != null) {
                        new SleepDelayData(activity).add(menuItems);
                        adapter.notifyDataSetChanged();
                        Log.e(TAG, "xxxxxxxxx"
                                + " , before " + AppConfig.settingsData.getExtended().getBeforeShotValue()
                                + ", after " + AppConfig.settingsData.getExtended().getAfterShotValue());
                    }
                });
            }
        }
    }

    /**
     * The reply is stored globally before parsing and drawing, since drawMenu takes its data from
     * AppConfig.settingsData, not from this string.
     */
    private void parseExtended(String res) {
        AppConfig.settingsData.setExtended(res);
        new Parser(res).readSettings();
        drawMenu();
    }

    /**
     * WiFi has priority: with both links up, the request goes over the socket and not over BLE.
     */
    private void readExtended() {
        if (getActivity() != null) {
            final boolean readSettingsConnected = (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected());
            Log.w(TAG, "-- readsettings_connected:" + readSettingsConnected);

            if (readSettingsConnected) {
                if (ObsidianModel.getInstance().toWiFiConnected()) {
                    // The socket open and session start are queued ahead of the settings request
                    // so that it runs on an open session.
                    new SocketCore.AsyncOpenSocket(getActivity()).execute();
                    new SessionControl.AsyncStartSession(getActivity()).execute();
                    try {
                        new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT) {

                            @Override
                            protected void onPostExecute(String s) {
                                parseExtended(s);
                            }
                        }.setArgument(MessageID.PARAM_MENU_SETTINGS_EXTRA2).execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);
                    } catch (NullPointerException | IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                } else if (ObsidianModel.getInstance().isBLEConnected()) {
                    if (BleConnector.getInstance() != null) {
                        // This only sends. The answer returns later as an ACTION_BUFFER_COMPLETE
                        // broadcast.
                        int result = BleConnector.getInstance().sendData(MessageID.AMBA_GET_ALL_SETTINGS_MENU, MessageID.PARAM_MENU_SETTINGS_EXTRA2);
                        Log.i(TAG, "sendDataBLE result " + BleConnector.getInstance().strResult(result));
                    }

                } else {
                    Log.e(TAG, "error");
                }
            } else {
                Log.e(TAG, "error");
            }


        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The read starts before the receiver below is registered.
        readExtended();

        if (getActivity() != null) {
            // This registration is undone in onPause, so the two calls must stay paired.
            getActivity().registerReceiver(bleReceiver, BleConnector.makeGattUpdateIntentFilter());
            Log.i(TAG, "xxxxxxx 1111111111");
        }

        // Unlike the receiver, this is set even when no activity is attached; it only needs
        // bleWifiSocket from onCreateView.
        if (bleWifiSocket != null)
            bleWifiSocket.setBleWiFiSocketListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(bleReceiver);
        }
    }

    @Override
    public void wifiConnectEvent() {
        super.wifiConnectEvent();
        Log.w(TAG, "[sleep delay] wifiConnectEvent");
        // Here a reconnect starts a full re-read rather than only redrawing stored data.
        readExtended();
    }

    @Override
    public void onSessionStateChangedEvent() {
        super.onSessionStateChangedEvent();
        Log.w(TAG, "Session control event  : " + (SessionControl.isSessionOpened() ? "session just opened" : "session just closed"));
        // Only an opened session starts a read; closing one does nothing besides logging.
        if (SessionControl.isSessionOpened()) {
            readExtended();
        }
        Log.i(TAG, "xxxxxxx 33333333333");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() != null) {
            if (getActivity() != null) {
                if (bleWifiSocket != null)
                    bleWifiSocket.setBleWiFiSocketListener(null);
            }
        }
    }

    @Override
    public void allSettingsAlreadyRead() {
        Log.i(TAG, "xxxxxxx 444444444");
        readExtended();
    }

    /**
     * Error codes from DeviceNetwork.rvalValue take priority: any negative value shows a message
     * and stops there. Otherwise an extended-settings payload is parsed, and a sleep time reply
     * starts a re-read.
     */
    private void afterResponseChecking(String res) {
        if (getActivity() == null) {
            return;
        }
        Log.e(TAG, "onPost, >>res" + res + ", rval123 :" + DeviceNetwork.rvalValue);
        Log.w(TAG, "(parent) before rval " + DeviceNetwork.rvalValue);

        if (DeviceNetwork.rvalValue < 0) {
            switch (DeviceNetwork.rvalValue) {
                case DeviceNetwork.SYSTEM_BUSY:// in record mode
                    new CustomMessageBox(getActivity(), getResources().getString(R.string.command_in_record_mode_unavailable)).show();
                    break;
                case DeviceNetwork.SESSION_WRONG_TOKEN:
                    DeviceNetwork.outOfSyncMessage(getActivity());
                    break;
                default:
                    new CustomMessageBox(getActivity(), DeviceNetwork.systemMessage).show();
                    break;
            }
        } else {
            Log.e(TAG, "BLE readExt" +
                    " MsgId: " + DeviceNetwork.getMsgId(res));
            try {
                Log.e(TAG, "BLE readExt" +
                        " Param: " + DeviceNetwork.getParam(res));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            try {
                // If getParam throws a JSONException, the parse is skipped and the message id
                // checks still run.
                if (DeviceNetwork.getParam(res).contains(MessageID.PARAM_MENU_SETTINGS_EXTRA2)) {
                    Log.e(TAG, "BLE readExt drawMenu");
                    parseExtended(res);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // A reply to a sleep time write is followed by a full re-read, so the list shows what
            // the camera stored.
            if (DeviceNetwork.getMsgId(res) == MessageID.AMBA_SETTINGS_SLEEP_TIME) {//sleep time
                Log.e(TAG, "BLE after SLEEP_TIME, readExt");
                readExtended();
            }

            // Message id 3 is logged only.
            if (String.valueOf(DeviceNetwork.getMsgId(res)).equals("3")) {//menu
                Log.e(TAG, "BLE readExt");
            }
        }
    }

    @Override
    public void responseChecking(String res) {
        afterResponseChecking(res);
    }

    /**
     * Active only between onResume and onPause.
     */
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e(TAG, "BroadcastReceiver, action = " + action);

            // Data chunks are ignored until the whole buffer is complete.
            if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.w(TAG, "BLE ACTION_DATA_AVAILABLE");

            } else if (BluetoothLeService.ACTION_BUFFER_COMPLETE.equals(action)) {
                Log.w(TAG, "BLE ACTION_BUFFER_COMPLETE");
                if (BleConnector.getInstance() != null) {
                    String answer = BleConnector.getInstance().getBuffer();

                    Log.i(TAG, "BLE prepare parsing " + answer);

                    if (answer != null) {
                        try {
                            if (getActivity() != null) {
                                // Runs before afterResponseChecking because that method reads the
                                // result code from DeviceNetwork.rvalValue.
                                DeviceNetwork.onSuccess(getActivity(), answer);
                                afterResponseChecking(answer);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    };
}
