/*
 * Shows the recoil-activated video settings screen as a list, filled from the camera's extended
 * settings. readExtended asks for those settings over WiFi or BLE. A WiFi reply arrives in the
 * socket task's onPostExecute. A BLE reply arrives through bleReceiver and afterResponseChecking.
 * Both paths store the reply in the shared AppConfig.settingsData, parse it and call drawMenu,
 * which rebuilds the list with RavMenuData on the UI thread. The receiver is registered in
 * onResume and removed in onPause, and the socket listener is set in onResume and cleared in
 * onDestroyView.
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

import com.braravia.ab.screens.data.RavMenuData;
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

public class FragSystemRecoilActivatedVideo extends ParentFragment implements SettingsAdapterEventInterface, BleWifiSocketInterface {
    private final String TAG = ".SystemSmartTrigger";
    /**
     * Backing list handed to the adapter; drawMenu refills it through RavMenuData and then
     * notifies the adapter.
     */
    private ArrayList<Item> menuItems = new ArrayList<>();
    private SettingsItemAdapter adapter;
    /**
     * Gets this fragment as its listener in onResume and drops it in onDestroyView, so
     * responseChecking is only routed here while the view exists.
     */
    private BleWifiSocket bleWifiSocket;

    public FragSystemRecoilActivatedVideo() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_layout_system_sub_screen, container, false);
        // Without an activity, adapter and bleWifiSocket stay null, and the later null checks on
        // them depend on this.
        if (getActivity() != null) {
            ListView listView = rootView.findViewById(android.R.id.list);
            adapter = new SettingsItemAdapter(getActivity(), menuItems);
            listView.setAdapter(adapter);
            bleWifiSocket = new BleWifiSocket();
        }
        return rootView;
    }

    private void drawMenu() {
        // Reading settings counts as possible when either link is up; with neither, nothing is
        // drawn and only an error is logged.
        boolean readSettingsConnected = (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected());
        Log.w(TAG, "-- readsettings_connected:" + readSettingsConnected);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            if (readSettingsConnected) {
                // drawMenu is also reached from the socket task callback and the broadcast
                // receiver, so the list work is posted to the UI thread.
                activity.runOnUiThread(() -> {
                    if (adapter != null) {
                        adapter.clear();
                    }

                    // Before the first extended read succeeds this is null, so the list is left
                    // cleared and empty rather than filled from stale data.
                    if (AppConfig.settingsData.getExtended() != null) {
                        new RavMenuData(activity).add(menuItems);
                        adapter.notifyDataSetChanged();
                        Log.e(TAG, "xxxxxxxxx"
                                + " , before " + AppConfig.settingsData.getExtended().getBeforeShotValue()
                                + ", after " + AppConfig.settingsData.getExtended().getAfterShotValue());
                    }
                });
            } else {
                Log.d(TAG, "error");
            }
        }
    }

    /**
     * Sends the "all settings menu" request with the extra-settings argument. WiFi is tried first,
     * so when both links are up only the socket path runs.
     */
    private void readExtended() {
        if (getActivity() != null) {
            final boolean readSettingsConnected = (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected());
            Log.w(TAG, "-- readsettings_connected:" + readSettingsConnected);

            if (readSettingsConnected) {
                if (ObsidianModel.getInstance().toWiFiConnected()) {
                    // The socket open and session start are queued before the settings request so
                    // that the request runs on an open session.
                    new SocketCore.AsyncOpenSocket(getActivity()).execute();
                    new SessionControl.AsyncStartSession(getActivity()).execute();
                    try {
                        new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT) {

                            @Override
                            protected void onPostExecute(String s) {
                                // Stores the raw reply globally before parsing, so drawMenu can
                                // read the before/after shot values from AppConfig.settingsData.
                                AppConfig.settingsData.setExtended(s);
                                new Parser(s).readSettings();
                                drawMenu();
                            }
                        }.setArgument(MessageID.PARAM_MENU_SETTINGS_EXTRA2).execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);
                    } catch (NullPointerException | IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                } else if (ObsidianModel.getInstance().isBLEConnected()) {
                    // The BLE call only sends. The reply is delivered later as an
                    // ACTION_BUFFER_COMPLETE broadcast and handled in bleReceiver.
                    if (BleConnector.getInstance() != null) {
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
        // Each resume starts a fresh read, so values changed elsewhere show once the reply comes
        // back.
        readExtended();
        if (getActivity() != null) {
            // The receiver is registered here and unregistered in onPause. Change both together,
            // or a second register or a missing unregister will follow.
            getActivity().registerReceiver(bleReceiver, BleConnector.makeGattUpdateIntentFilter());
            Log.i(TAG, "xxxxxxx 1111111111");
            if (bleWifiSocket != null)
                bleWifiSocket.setBleWiFiSocketListener(this);

        }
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
        Log.w(TAG, "[recoil activated] wifiConnectEvent");
        // Only redraws from the settings already stored; no new read is started here.
        drawMenu();
    }

    @Override
    public void onSessionStateChangedEvent() {
        super.onSessionStateChangedEvent();
        Log.w(TAG, "Session control event  : " + (SessionControl.isSessionOpened() ? "session just opened" : "session just closed"));
        // A closed session triggers nothing; only an opened one leads to a new read.
        if (SessionControl.isSessionOpened()) {
            readExtended();
        }
        Log.i(TAG, "xxxxxxx 33333333333");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            Log.i(TAG, "xxxxxxx 1111111111");
            if (bleWifiSocket != null)
                bleWifiSocket.setBleWiFiSocketListener(null);
        }
    }

    @Override
    public void allSettingsAlreadyRead() {
        Log.i(TAG, "xxxxxxx 444444444");
        readExtended();
    }

    /**
     * Same store, parse and redraw sequence as the WiFi callback, used for replies that come in
     * over BLE or the socket listener.
     */
    private void parseExtended(String res) {
        AppConfig.settingsData.setExtended(res);
        new Parser(res).readSettings();
        drawMenu();
    }

    /**
     * Handles one reply string. A negative DeviceNetwork.rvalValue shows an error box chosen by
     * code, for example SYSTEM_BUSY while recording. Otherwise the reply is checked for an
     * extended-settings payload and for a before/after shot write.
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
                // A JSONException from getParam skips the parse, and the checks below still run.
                if (DeviceNetwork.getParam(res).contains(MessageID.PARAM_MENU_SETTINGS_EXTRA2)) {
                    Log.e(TAG, "BLE readExt drawMenu");
                    parseExtended(res);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // After the camera confirms a change to the before-shot or after-shot value, the full
            // extended settings are read again so the list shows the stored value.
            if (DeviceNetwork.getMsgId(res) == MessageID.AMBA_SETTINGS_RECOIL_VIDEO_REC_BEFORE_SHOT || DeviceNetwork.getMsgId(res) == MessageID.AMBA_SETTINGS_RECOIL_VIDEO_REC_AFTER_SHOT) {//AMBA_SETTINGS_RECOIL_VIDEO_REC_BEFORE/AFTER_SHOT
                Log.e(TAG, "BLE after AMBA_SETTINGS_RECOIL_VIDEO_REC_BEFORE/AFTER_SHOT, readExt : " + DeviceNetwork.getMsgId(res));
                readExtended();
            }

            // Message id 3 is only logged; it changes no state.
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
     * Reacts to GATT broadcasts while registered between onResume and onPause.
     */
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e(TAG, "BroadcastReceiver, action = " + action);

            // Partial data is ignored; only a complete buffer is parsed.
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
                                // onSuccess runs first because afterResponseChecking reads
                                // DeviceNetwork.rvalValue, which it expects to hold this reply's
                                // result.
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
