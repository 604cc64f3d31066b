/*
 * Broadcast receiver that shows a long toast when the supplicant connection changes. It shows the
 * connected text when EXTRA_SUPPLICANT_CONNECTED is true and the disconnected text otherwise,
 * including when the extra is absent, since the default is false. Other actions are only logged.
 * The WifiManager given to setWifiManager is held for getWifiManager and is not read by onReceive.
 */
package com.garletra.wifi.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.braravia.obsidian4K.R;

import java.util.List;

public class WifiConnectReceiver extends BroadcastReceiver {
	static final String TAG = ".WifiConnectReceiver";
	private WifiManager mainWifi;
	List<ScanResult> wifiNetworkList;

	public void setWifiManager(WifiManager wm) {
		mainWifi = wm;
	}

	public WifiManager getWifiManager() {
		return mainWifi;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.w(TAG, "wifiReceiver action: " + action);
		if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
			if (intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false)) {
				Toast.makeText(context, context.getResources().getString(R.string.wifi_connected), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.wifi_disconnected), Toast.LENGTH_LONG).show();
			}
		}
	}
}
