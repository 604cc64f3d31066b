package com.garletra.wifi.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * Turns the connectivity-change broadcast into WifiNetworkEvent calls, from the phone's active
 * network as NetworkUtil reports it:
 * Wi-Fi -> wifiConnectEvent; mobile data -> internetConnection(true), the phone reaching the
 * internet over a link that is not the device's Wi-Fi; none -> wifiDisconnectEvent and
 * internetConnection(false), plus wifiCloseEvent when the Wi-Fi radio is off.
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {
	static final String TAG = ".NetworkConnReceiver";

	/**
	 * Static, so the activity and its fragments share one listener and the last one set wins.
	 */
	private static WifiNetworkEvent wifiNetworkEvent;

	public NetworkConnectionReceiver() {
	}

	public void setOnChangeListener(WifiNetworkEvent listener) {
		NetworkConnectionReceiver.wifiNetworkEvent = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions this receiver may be registered for are ignored, so only connectivity
		// changes reach the listener.
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		String status = NetworkUtil.getConnectivityStatusString(context);
		Log.w(TAG, "connectivity changed: " + status);
		// Read the static field once, so the null check and every call below use the same listener
		// even if setOnChangeListener runs meanwhile.
		WifiNetworkEvent listener = NetworkConnectionReceiver.wifiNetworkEvent;
		if (listener == null) {
			Log.w(TAG, "no listener");
			return;
		}
		// Statuses are matched by NetworkUtil's exact text; any other string, a changed spelling
		// included, takes the disconnect branch.
		if ("Wifi enabled".equals(status)) {
			listener.wifiConnectEvent();
		} else if ("Mobile data enabled".equals(status)) {
			listener.internetConnection(true);
		} else {
			listener.wifiDisconnectEvent();
			listener.internetConnection(false);
			// wifiCloseEvent comes only after both disconnect calls, and only when hasWiFiData is
			// false.
			if (!NetworkUtil.hasWiFiData(context)) {
				listener.wifiCloseEvent();
			}
		}
	}
}
