/*
 * Builds a WifiConfiguration from a scan result's capabilities text and asks WifiManager to add
 * and enable it, then turns the radio on. Classification reuses NetworkUtil.getWiFiSecuredType, so
 * the same WPA2-before-WPA order applies.
 */
package com.garletra.wifi.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Instance variant of NetworkUtil.connectToWifi that also sets the status, ciphers and protocol
 * for networks classified as open.
 */
public class WifiUtil {

	public void connectToWifi(String networkSSID, String networkPassword, String capabilities, Context context) {
		String securityMode = NetworkUtil.getWiFiSecuredType(capabilities);
		Log.w(".WifiUtil", "secured mode: "+securityMode);
		Log.w(".WifiUtil", "network SSID: " + networkSSID);
		WifiConfiguration wifiConfig = new WifiConfiguration();
		// Open networks get no key but list RSN with TKIP and CCMP ciphers, and the configuration
		// is marked enabled before it is added.
		if (securityMode.equals(NetworkUtil.KEY_OPEN)) {
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.SSID = "\"" + networkSSID + "\"";

			wifiConfig.status = WifiConfiguration.Status.ENABLED;
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		} else {
			// Here securityMode is WEP, WPA or WPA2, since getWiFiSecuredType returns only those
			// besides OPEN. A quoted key is read as a passphrase, not hex.
			wifiConfig.SSID =  "\"" + networkSSID + "\"";
			if (securityMode.equals(NetworkUtil.KEY_WEP)) {
				wifiConfig.wepKeys[0] = "\"" + networkPassword + "\"";
				wifiConfig.wepTxKeyIndex = 0;
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			} else if (securityMode.equals(NetworkUtil.KEY_WPA) || securityMode.equals(NetworkUtil.KEY_WPA2)) {
				wifiConfig.preSharedKey = "\""+ networkPassword + "\"";
			}
		}

		int netId = 0;
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null) {
			netId = mWifiManager.addNetwork(wifiConfig);
		}
		if (mWifiManager != null) {
			// attemptConnect true disables other configured networks so that this one is joined.
			mWifiManager.enableNetwork(netId, true);
			mWifiManager.setWifiEnabled(true);
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			wifiInfo.getIpAddress();
		}
	}
}
