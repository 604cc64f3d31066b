/*
 * Shows two editable WiFi entries, SSID and password, with titles from the settingsWiFi string
 * array. drawMenu rebuilds the two rows on the UI thread whenever WiFi or BLE is connected. It is
 * called on view creation, on resume, on WiFi connect, on session open and after all settings are
 * read.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.item.model.EntrySubItem;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.ab.views.SettingsAdapterEventInterface;
import com.braravia.ab.views.SettingsItemAdapter;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;

import java.util.ArrayList;

public class FragSystemWiFi extends ParentFragment implements SettingsAdapterEventInterface {
    private final String TAG = ".SystemWiFi";
    private ArrayList<Item> menuItems = new ArrayList<>();
    private SettingsItemAdapter adapter;
    /**
     * Loaded in onCreateView, and drawMenu reads index 0 and 1, so the array needs at least two
     * entries.
     */
    private String[] titles;
    public FragSystemWiFi() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_layout_system_sub_screen, container, false);
        if (getActivity() != null) {
            titles = getResources().getStringArray(R.array.settingsWiFi);
            ListView listView = rootView.findViewById(android.R.id.list);
            adapter = new SettingsItemAdapter(getActivity(), menuItems);
            listView.setAdapter(adapter);

            // Called only after the adapter is set, since drawMenu notifies it.
            drawMenu();
        }

        return rootView;
    }

    private void drawMenu() {
        if (getActivity() == null) {
            return;
        }
        boolean readSettingsConnected = (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected());
        Log.w(TAG, "-- readsettings_connected:" + readSettingsConnected);
        if(readSettingsConnected) {
            getActivity().runOnUiThread(() -> {
                if (adapter != null) {
                    // drawMenu runs from several callbacks, so the list is cleared before the two
                    // rows are added again.
                    adapter.clear();
                }
                menuItems.add(new EntrySubItem().setItemTitle(titles[0])
                        .setItemType(ItemStates.ItemType.EDIT)
                        .setIconImage(R.drawable.ico_settings_wifi)
                        .setButtonValue(ObsidianModel.getInstance().stringSSID())
                        .setMsgId(MessageID.AMBA_SETTINGS_WIFI_SSID));
                menuItems.add(new EntrySubItem().setItemTitle(titles[1])
                        .setItemType(ItemStates.ItemType.EDIT)
                        .setIconImage(R.drawable.ico_settings_wifi)
                        .setButtonValue("********")
                        .setMsgId(MessageID.AMBA_SETTINGS_WIFI_PASSWORD));
                adapter.notifyDataSetChanged();
            });
        } else {
            Log.d(TAG, "error");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        drawMenu();
        Log.i(TAG, "xxxxxxx 1111111111");
    }


    @Override
    public void wifiConnectEvent() {
        super.wifiConnectEvent();
        Log.w(TAG, "[system wifi] wifiConnectEvent");
        drawMenu();
    }

    @Override
    public void onSessionStateChangedEvent() {
        super.onSessionStateChangedEvent();
        Log.w(TAG, "Session control event  : " + (SessionControl.isSessionOpened() ? "session just opened" : "session just closed"));
        if (SessionControl.isSessionOpened()) {
            // Only an opened session redraws; a closed one just logs.
            drawMenu();
        }
        Log.i(TAG, "xxxxxxx 33333333333");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void allSettingsAlreadyRead() {
        Log.i(TAG, "xxxxxxx 444444444");
        drawMenu();
    }

}
